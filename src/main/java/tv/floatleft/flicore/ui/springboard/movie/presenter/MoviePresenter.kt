/*
 * Presenter for a movie springboard that drives a MovieView and a BaseMovieSpringboardScreen. When
 * the view attaches it shows the given Video at once, then asks the interactor for a fuller copy
 * and for extras. Picking content loads a resume position, checks login and the premium flag, and
 * then shows a locked dialog, asks for login or plays, with a resume-or-restart prompt when a
 * position is saved. Each account action checks login and connectivity first, then subscribes to a
 * PlaybackProvider stream on the io scheduler and reports the result on the main thread. attach
 * must run first, because every screen call is null-guarded and silently does nothing without a
 * screen.
 */
package tv.floatleft.flicore.ui.springboard.movie.presenter

import android.content.Context
import android.widget.Toast
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.event.PlaybackEvent
import tv.floatleft.flicore.auth.AuthService
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.playback2.PlaybackProvider
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.dialogs.showNetworkErrorDialog
import tv.floatleft.flicore.ui.dialogs.showDialog
import tv.floatleft.flicore.ui.dialogs.showResumeConfirmDialog
import tv.floatleft.flicore.ui.mvp.Attachable
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets
import tv.floatleft.flicore.ui.springboard.movie.BaseMovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.movie.interactor.IMovieSpringboardInteractor
import tv.floatleft.flicore.ui.springboard.movie.view.MovieView

class MoviePresenter(
  ctx: Context, private val movieSpringboardInteractor: IMovieSpringboardInteractor, private var content: Video,
  private val repository: PlaybackProvider?
) : BasePresenter<MovieView>(ctx), Attachable<BaseMovieSpringboardScreen?>,
  MovieSpringboardContract {

  private val ctx: Context = ctx

  /**
   * Set only by attach; while it is null, login, dialogs, navigation and playback are all skipped.
   */
  var screen: BaseMovieSpringboardScreen? = null

  var session: AuthService? = null
  /**
   * Overwritten by each loadResumePosition callback and read later by resumeOrPlay and
   * onResumeOrRestartDecision.
   */
  private var resumePosition: Long = 0

  override fun onViewAttached(view: MovieView) {
    super.onViewAttached(view)
    // The passed content is drawn before any loading, so the screen is filled while the two
    // interactor requests are in flight.
    view.showMovie(content)

    // If data is null, content keeps its constructor value and the trailer is still shown from it,
    // so a failed load leaves a working screen.
    movieSpringboardInteractor.loadMovie(content) { error, data ->
      if (data != null) {
        content = data
      }
      view.showTrailer(content)
    }

    // Extras are shown only when data is non-null; otherwise the view is left without them.
    movieSpringboardInteractor.loadMetadata { error, data ->
      if (data != null) {
        view.showExtras(data)
      }
    }
  }

  override fun attach(binding: BaseMovieSpringboardScreen?) {
    screen = binding
  }

  override fun detach(binding: BaseMovieSpringboardScreen?) {
  }

  override fun showContent() {
    selectContent(content)
  }

  override fun loadNextContent() {
    // A Video with no parent makes this a no-op.
    content.parent?.let { selectContent(it) }
  }

  private fun selectContent(video: Video) {
    // Stored before the async load so the callback and the later resume or restart choice all act
    // on the same Video, even if content changes meanwhile.
    selectedContent = video

    movieSpringboardInteractor.loadResumePosition(selectedContent) { err, data ->
      resumePosition = data

      if (selectedContent.videoInfo.requiresAuth) {
        // A null screen or session counts as logged out and leads to the login branch.
        if (screen?.getSession()?.isLoggedIn == true) {
          // Logged-in users get the content-locked dialog for premium content; every other
          // logged-in case plays.
          if (selectedContent.premium) {
            val current = screen
            if (current != null) {
              val activity = current.activity
              val dialog = DialogPresets.contentErrorDialog(activity)
                .setTitle(activity?.resources?.getString(R.string.content_locked_title))
                .setMessage(activity?.resources?.getString(R.string.content_locked_msg))
                .setPositiveText(activity?.resources?.getString(R.string.error_ok))
              // If the navigator result is not a MovieSpringboardScreen, the safe cast gives null
              // and dismissing does nothing more.
              dialog.dismissAction = {
                (screen?.navigator?.a() as? MovieSpringboardScreen)?.dismissErrorDialog()
              }
              current.showDialog(dialog)
            }
          } else {
            resumeOrPlay()
          }
        } else {
          screen?.login()
        }
      } else {
        resumeOrPlay()
      }
    }
  }

  /**
   * A missing screen or session reads as false.
   */
  override fun isLoggedIn(): Boolean = screen?.getSession()?.isLoggedIn ?: false

  override fun navigateToAccount() {
    screen?.navigator?.d(AccountScreen())
  }

  override fun addFavorite() {
    if (!isLoggedIn()) {
      navigateToAccount()
    } else {
      val activity = screen?.getBaseActivity()
      // A null activity is handled like lost connectivity, so the network error dialog is the
      // fallback in both cases.
      if (activity == null || !DeviceInfo.isConnected(activity)) screen?.showNetworkErrorDialog(null)
      else {
        // subscribeOn moves the work to the io scheduler and observeOn delivers callbacks on the
        // main thread, where Toast and view calls belong; a null repository or stream skips the
        // whole call.
        repository?.watchEpisodes()
          ?.observeOn(AndroidSchedulers.mainThread())
          ?.subscribeOn(Schedulers.io())
          ?.subscribe(object : Observer<Video> {
            override fun onError(e: Throwable?) {
              Toast.makeText(
                context, R.string.add_favorite_error,
                android.widget.Toast.LENGTH_SHORT
              ).show()
            }

            // Emitted items are ignored; only the terminal events give feedback.
            override fun onNext(t: Video?) {
            }

            override fun onCompleted() {
              // Redraws the trailer area from the current content; nothing is reloaded here.
              view?.showTrailer(content)
            }
          })
      }
    }
  }

  override fun removeFavorite() {
    if (!isLoggedIn()) {
      navigateToAccount()
    } else {
      val activity = screen?.getBaseActivity()
      if (activity == null || !DeviceInfo.isConnected(activity)) screen?.showNetworkErrorDialog(null)
      else {
        repository?.watchNextEpisode()
          ?.observeOn(AndroidSchedulers.mainThread())
          ?.subscribeOn(Schedulers.io())
          ?.subscribe(object : Observer<Video> {
            override fun onError(e: Throwable?) {
              Toast.makeText(
                context, R.string.remove_favorites_error,
                android.widget.Toast.LENGTH_SHORT
              ).show()
            }

            override fun onNext(t: Video?) {
            }

            override fun onCompleted() {
              view?.showTrailer(content)
            }
          })
      }
    }
  }

  override fun reportContent(reason: String) {
    if (!isLoggedIn()) {
      navigateToAccount()
    } else {
      val activity = screen?.getBaseActivity()
      if (activity == null || !DeviceInfo.isConnected(activity)) screen?.showNetworkErrorDialog(null)
      else {
        // Same login, connectivity and threading pattern, but the toasts use the screen's activity
        // and fixed English text instead of string resources.
        repository?.watchLastEpisode()
          ?.observeOn(AndroidSchedulers.mainThread())
          ?.subscribeOn(Schedulers.io())
          ?.subscribe(object : Observer<Video> {
            override fun onError(e: Throwable?) {
              Toast.makeText(
                screen?.getBaseActivity(),
                "Error when sending report. Please try again.",
                android.widget.Toast.LENGTH_SHORT
              ).show()
            }

            override fun onNext(t: Video?) {
            }

            override fun onCompleted() {
              Toast.makeText(
                screen?.getBaseActivity(), "Report Sent. Thank you.",
                android.widget.Toast.LENGTH_SHORT
              ).show()
            }
          })

      }
    }
  }

  override fun subscribeToChannel() {
    if (!isLoggedIn()) {
      navigateToAccount()
    } else {
      val activity = screen?.getBaseActivity()
      if (activity == null || !DeviceInfo.isConnected(activity)) screen?.showNetworkErrorDialog(null)
      else {
        // The snapshot keeps the completion refresh on the Video this action started with, even if
        // loadMovie replaces content before the stream finishes.
        val movie = content
        // Example: hasDuration true uses isWatched with the unsubscribed messages; false or a null
        // playbackState uses isFavorite with the subscribed messages.
        if (movie.playbackState?.hasDuration == true) {
          repository?.isWatched()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(object : Observer<Boolean> {
              override fun onError(e: Throwable) {
                Toast.makeText(
                  context,
                  R.string.unsubscribed_from_channel_error,
                  android.widget.Toast.LENGTH_SHORT
                ).show()
              }

              override fun onNext(t: Boolean?) {

              }

              override fun onCompleted() {
                Toast.makeText(
                  context, R.string.unsubscribed_from_channel,
                  android.widget.Toast.LENGTH_SHORT
                ).show()
                view?.showTrailer(movie)
              }
            })
        } else {
          repository?.isFavorite()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(object : Observer<Boolean> {
              override fun onError(e: Throwable) {
                Toast.makeText(
                  context, R.string.subscribed_to_channel_error,
                  android.widget.Toast.LENGTH_SHORT
                ).show()
              }

              override fun onNext(t: Boolean?) {
              }

              override fun onCompleted() {
                Toast.makeText(
                  context, R.string.subscribed_to_channel,
                  android.widget.Toast.LENGTH_SHORT
                ).show()
                view?.showTrailer(movie)
              }
            })
        }
      }
    }
  }

  override fun toggleChannelNotification() {
    if (!isLoggedIn()) {
      navigateToAccount()
    } else {
      val activity = screen?.getBaseActivity()
      if (activity == null || !DeviceInfo.isConnected(activity)) screen?.showNetworkErrorDialog(null)
      else {
        val movie = content
        // isPaused true uses isInWatchlist with the remove messages; false or a null playbackState
        // uses isDownloaded with the add messages.
        if (movie.playbackState?.isPaused == true) {
          repository?.isInWatchlist()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(object : Observer<Boolean> {
              override fun onError(e: Throwable) {
                Toast.makeText(
                  context, R.string.remove_favorites_error,
                  android.widget.Toast.LENGTH_SHORT
                ).show()
              }

              override fun onNext(t: Boolean?) {

              }

              override fun onCompleted() {
                Toast.makeText(
                  context, R.string.remove_favorites_success,
                  android.widget.Toast.LENGTH_SHORT
                ).show()
                view?.showTrailer(movie)
              }
            })
        } else {
          repository?.isDownloaded()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(object : Observer<Boolean> {
              override fun onError(e: Throwable?) {
                Toast.makeText(
                  context, R.string.add_favorite_error,
                  android.widget.Toast.LENGTH_SHORT
                ).show()
              }

              override fun onNext(t: Boolean?) {
              }

              override fun onCompleted() {
                Toast.makeText(
                  context, R.string.add_favorite_success,
                  android.widget.Toast.LENGTH_SHORT
                ).show()
                view?.showTrailer(movie)
              }
            })
        }
      }
    }
  }

  /**
   * Assigned only in selectContent; resumeOrPlay and onResumeOrRestartDecision are reached only
   * through that method's callback, so they never read it before it is set.
   */
  private lateinit var selectedContent: Video

  private fun resumeOrPlay() {
    // Only a strictly positive position counts, so zero or a negative value plays from the start
    // with no prompt.
    if (resumePosition > 0) {
      screen?.showResumeConfirmDialog(
        ::onResumeOrRestartDecision,
        null
      )
    } else {
      screen?.playVideo(selectedContent)
    }
  }

  private fun onResumeOrRestartDecision(resume: Boolean) {
    // Example: with resumePosition 12000, resume plays from 12000 and restart plays from 0.
    screen?.playVideo(
      selectedContent,
      if (resume) {
        resumePosition
      } else {
        0
      }
    )
    // Sent after playback starts and only on this dialog path, so plays without a saved position
    // record no Resume or Restart action here.
    Analytics.playbackTracker.sendAction(
      if (resume) PlaybackEvent.PlaybackType.Resume else PlaybackEvent.PlaybackType.Restart
    )
  }
}

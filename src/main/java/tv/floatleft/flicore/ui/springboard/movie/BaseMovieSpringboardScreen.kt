/*
 * Sets up a movie springboard screen: it picks an interactor by the name of the calling screen and
 * builds a MoviePresenter on it lazily. When the screen subscribes, that presenter is bound to the
 * view's movie content view. The analytics navigation path is set when the view is created,
 * reported on resume, and replaced before playback. createView must run before onSubscribe,
 * because attachView reads view.movieContentView.
 */
package tv.floatleft.flicore.ui.springboard.movie

import android.content.Context
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.event.ContentLoadEvent
import tv.floatleft.flicore.config.getAuth
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.BaseScreen
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.mvp.attachDetach
import tv.floatleft.flicore.ui.devicelinking.DeviceLinkingScreen
import tv.floatleft.flicore.ui.iap.PaywallScreen
import tv.floatleft.flicore.ui.springboard.movie.interactor.ContentInteractor
import tv.floatleft.flicore.ui.springboard.movie.interactor.IMovieSpringboardInteractor
import tv.floatleft.flicore.ui.springboard.movie.interactor.MovieSpringboardInteractor
import tv.floatleft.flicore.ui.springboard.movie.interactor.PlaybackInteractor
import tv.floatleft.flicore.ui.springboard.movie.presenter.MoviePresenter
import tv.floatleft.flicore.ui.video.VideoPlayerScreen

abstract class BaseMovieSpringboardScreen(protected val content: Video,
                                          protected val fromScreen: String) : BaseScreen<MovieSpringboardView>() {
  companion object {
    const val TAG = "BaseMovieSpringboardScreen"
  }

  protected val movieSpringboardInteractor by lazy {
    getSpringboardInteractorForScreen()
  }

  private val movieContentPresenter by lazy {
    MoviePresenter(activity, movieSpringboardInteractor, content, getScreenState()?.dispatcher).apply {
      this.session = getSession()
    }
  }

  /**
   * "GridScreen" gives MovieSpringboardInteractor, "SearchScreen" gives PlaybackInteractor, and
   * any other name, including "", gives ContentInteractor. Every branch throws if the screen
   * state, its repository or the session user is null.
   */
  private fun getSpringboardInteractorForScreen(): IMovieSpringboardInteractor =
    when (fromScreen) {
      "GridScreen" -> MovieSpringboardInteractor(getScreenState()?.repository!!, getSessionUser()!!)
      "SearchScreen" -> PlaybackInteractor(getScreenState()?.repository!!, getSessionUser()!!)
      else -> ContentInteractor(getScreenState()?.repository!!, getSessionUser()!!)
    }

  override fun createView(context: Context?): MovieSpringboardView {
    // If the current path already contains "All", the title and path are left unchanged.
    if (!Analytics.navigationTracker.path.contains("All")) {
      Analytics.navigationTracker.setTitle("Movies - ${content.category.title} - ${content.title}")
          .setPath("/${content.category.title}/Movies/${content.title}")
    }
    // The position is reported 1-based: index 0 is sent as 1, and a null index is also sent as 1.
    Analytics.track(ContentLoadEvent(false, content.category.title, content.title, content.category.indexOfContent(content)?.plus(1) ?: 1))
    return MovieSpringboardView(context!!, content)
  }

  override fun onResume(context: Context?) {
    super.onResume(context)
    // Coming back from playback: step the navigation path back up
    if (Analytics.navigationTracker.currentSegment().endsWith("play")) {
      Analytics.navigationTracker.popPath()
    }

    // A null session counts as logged out.
    val loggedIn = getSession()?.isLoggedIn ?: false
    // This changes the shared content object: a logged-in user always gets premium false, and a
    // logged-out user keeps the existing value.
    content.premium = !loggedIn && content.premium
    // The content is attached as user only for this one track call and is cleared straight after
    // it.
    Analytics.navigationTracker.user = content
    Analytics.navigationTracker.track()
    Analytics.navigationTracker.user = null
  }

  override fun onSubscribe(context: Context?) {
    super.onSubscribe(context)
    getBaseActivity()?.setTitle(content.category.title)

    attachDetach(this, movieContentPresenter)
    // The first access here builds the presenter and, through it, the interactor.
    movieContentPresenter.attachView(view.movieContentView)

  }

  /**
   * This is an empty hook that subclasses can override.
   */
  open fun dismissErrorDialog() {
  }

  /**
   * Paywall blocking is checked first, then device linking, and the account screen is the
   * fallback.
   */
  open fun login() {
    if (getAuth().paywallBlocked) {
      navigator?.d(PaywallScreen())
    } else if (getAuth().deviceLinking) {
      navigator?.d(DeviceLinkingScreen())
    } else {
      navigator?.d(AccountScreen())
    }
  }

  open fun playVideo(content: Video, dispatchTime: Long = 0) {
    Analytics.navigationTracker.user = content
    // The path becomes "/category/title/play", so onResume pops the "play" segment when this
    // screen comes back.
    Analytics.navigationTracker.setPath("/${content.category.title}/${content.title}").appendPath("/play").track()
    navigator?.d(VideoPlayerScreen(content, dispatchTime))
  }

  /**
   * Both goToSelectedMoreContentSpringboard overloads do nothing by default.
   */
  open fun goToSelectedMoreContentSpringboard(content: Video) {

  }

  open fun goToSelectedMoreContentSpringboard(content: Show) {

  }
}

/*
 * Shows a movie overlay inside a container and decides what a play request leads to. renderData
 * stores the container and movie, attaches a MoviePresenter, builds a MovieOverlayView with this
 * object as its listener, and adds the overlay. The overlay's clicks come back as onRefresh, which
 * removes the overlay, or onEpisodeUpdated, which checks auth and premium status before handing
 * playback to the MoviePresenter. The interactor and MoviePresenter are created lazily on first
 * use, so renderData must run first.
 */
package tv.floatleft.flicore.ui.springboard.movie.overlay

import android.view.ViewGroup
import com.tortarix.magellan.Navigator
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.config.getAuth
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.Guide
import tv.floatleft.flicore.data.domain.MediaItem
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.ItemRenderer
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.mvp.attachDetach
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets
import tv.floatleft.flicore.ui.custom.transition.noAnimationTransition
import tv.floatleft.flicore.ui.iap.PaywallScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.movie.interactor.ContentInteractor
import tv.floatleft.flicore.ui.springboard.movie.interactor.IMovieSpringboardInteractor
import tv.floatleft.flicore.ui.video.VideoPlayerScreen

/**
 * Renders the movie overlay into a container and handles its content callbacks.
 */
class MovieSpringboardPresenter(
        val parentScreen: FliApplication?, val context: MainActivity?,
        private val navigator: Navigator?) : ItemRenderer, ContentCallbacks {

    /**
     * Kept from renderData so that onRefresh can remove the overlay from the same container later.
     */
    private var container: ViewGroup? = null
    /**
     * Must be set by renderData before movieSpringboardPresenter is first read, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var movie: MediaItem
    private var overlay: MovieOverlayView? = null

    var isShowing: Boolean = false

    /**
     * Built on first access. The `!!` throws if parentScreen or its contentRepository is null at
     * that moment.
     */
    private val movieSpringboardInteractor: IMovieSpringboardInteractor by lazy {
        ContentInteractor(parentScreen?.repository, parentScreen?.contentRepository!!)
    }

    /**
     * Built once, with whichever movie is set at first access. Later renders reach it only through
     * bindView.
     */
    private val movieSpringboardPresenter: MoviePresenter by lazy {
        MoviePresenter(context, movie, parentScreen?.repository, movieSpringboardInteractor)
    }

    /**
     * Handles onRefresh from MovieOverlayView
     */
    override fun onRefresh() {
        // Although it is named renderLayout, this removes the overlay rather than drawing it, so a
        // click on the overlay root closes it.
        renderLayout(container)
    }

    /**
     * Removes the overlay from the given container.
     */
    override fun renderLayout(container: ViewGroup?) {
        // Clears the showing flag even when the container is null and nothing is removed.
        isShowing = false
        container?.removeView(overlay)
    }

    /**
     * Renders the layout in a viewgroup
     */
    override fun renderData(container: ViewGroup?, data: Content?) {
        // Order matters here: container and movie are assigned before the lazy presenter is first
        // touched on the next lines.
        isShowing = true
        this.container = container
        this.movie = data as MediaItem
        attachDetach(this, movieSpringboardPresenter)
        // Passing this presenter as the listener routes the overlay's play and trailer clicks into
        // onEpisodeUpdated.
        overlay = MovieOverlayView(container?.context, movie, this)
        overlay?.let {
            movieSpringboardPresenter.bindView(it, movie)
        }
        // If the container is null, no overlay is added, although isShowing is already true.
        container?.addView(overlay)
    }

    /**
     * Tracks the play event and opens the video player.
     */
    fun playMovie(content: MediaItem, resumePosition: Long = 0) {
        // For a title of "Up", the tracked path is "/Up/play".
        val path = "/" + content.title + "/play"
        Analytics.navigationTracker.setPath(path).track()
        navigator?.let {
            // Nothing happens when the navigator is null.
            it.noAnimationTransition().d(VideoPlayerScreen(content, resumePosition))
        }
    }

    /**
     * Called when play is requested for a movie or its trailer.
     * Content that requires auth needs a logged-in user, and premium content is refused with a dialog.
     */
    override fun onEpisodeUpdated(content: MediaItem, resumePosition: Int) {
        // Playback goes to checkResume when auth is not required, or when the user is logged in
        // and the item is not premium. A premium item for a logged-in user shows a locked dialog.
        // A user who is not logged in goes to the paywall or the account screen. If the presenter
        // has no springboard, auth-required content is ignored.
        val presenter = movieSpringboardPresenter
        if (content.videoInfo.requiresAuth) {
            presenter.springboard?.let { springboard ->
                if (springboard.parentScreen?.authService?.isLoggedIn == true) {
                    if (content.premium) {
                        // Show error dialog for this content, can't view it
                        springboard.context?.run {
                            val dialog = DialogPresets.contentErrorDialog(this)
                                    .setTitle(resources?.getString(AppResources.StringRes.content_locked_title))
                                    .setMessage(resources?.getString(AppResources.StringRes.content_locked_msg))
                                    .setPositiveText(resources?.getString(AppResources.StringRes.error_ok))
                            // Dismissing the dialog goes through the springboard's navigator
                            // rather than this presenter.
                            dialog.dismissAction = DismissErrorAction(springboard)
                            showDialog(dialog)
                        }
                    } else {
                        presenter.checkResume(content)
                    }
                } else {
                    // Not logged in: send the user to the paywall or the account screen
                    if (getAuth().paywallBlocked) {
                        // The paywallBlocked setting chooses the paywall over the account screen.
                        springboard.navigator?.d(PaywallScreen())
                    } else {
                        springboard.navigator?.d(AccountScreen())
                    }
                }
            }
        } else {
            presenter.checkResume(content)
        }
    }

    /**
     * These handlers are required by ContentCallbacks but do nothing for a movie.
     */
    override fun onItemSelected(viewAll: ViewAll) {}

    override fun onFolderSelected(category: Category) {}

    /**
     * Season choice is delegated to the shared helper, the same way MovieOverlayView handles it.
     */
    override fun onSeasonSelected(season: Int, name: String) {
        ContentCallbacks.SeasonHelper.showSeason(
                season, name)
    }

    override fun onRangeSelected(step: Int, last: Int) {}

    override fun onPlaylistSelected(guide: Guide) {}

    override fun onEpisodeChanged(content: MediaItem, position: Int) {}

    override fun onOptionSelected(series: Show) {}

    /**
     * Casts the result of the navigator's a() to MovieSpringboardScreen. Only if the cast succeeds
     * does it dismiss that screen's error dialog.
     */
    private class DismissErrorAction(private val springboard: MovieSpringboardPresenter) : () -> Unit {
        override fun invoke() {
            (springboard.navigator?.a() as? MovieSpringboardScreen)?.dismissErrorDialog()
        }
    }

    /**
     * Turns a Boolean callback into a no-argument action that always passes true.
     */
    private class TrueCallbackAction(private val callback: (Boolean) -> Unit) : () -> Unit {
        override fun invoke() {
            callback(true)
        }
    }

    /**
     * Turns a Boolean callback into a no-argument action that always passes false.
     */
    private class FalseCallbackAction(private val callback: (Boolean) -> Unit) : () -> Unit {
        override fun invoke() {
            callback(false)
        }
    }
}

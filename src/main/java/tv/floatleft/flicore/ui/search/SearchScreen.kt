/*
 * Drives the search screen: each time it is shown it binds a SearchPresenter to the view's search
 * widget, and it routes taps on results to a video player, a springboard screen, an account screen
 * or, on tablets, an overlay controller drawn over this view. Before playback it asks the
 * presenter's resume repository for a saved position, and a positive one goes through a
 * resume-or-restart dialog first. selectedContent, series and resumePosition carry the chosen item
 * from a click to later dialog callbacks, so those handlers depend on a click having set them.
 * Favourite toggling reuses selectedContent and then refreshes the search view.
 */
package tv.floatleft.flicore.ui.search

import android.content.Context
import android.support.annotation.Keep
import com.tortarix.magellan.Screen
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.event.PlaybackEvent
import tv.floatleft.flicore.config.getNavigation
import tv.floatleft.flicore.config.getSearch
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.MediaItem
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.ui.LayoutFlag
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.dialogs.showFavoriteDialog
import tv.floatleft.flicore.ui.dialogs.showResumeConfirmDialog
import tv.floatleft.flicore.ui.navigationmenu.NavigationMenuMarker
import tv.floatleft.flicore.ui.navigationmenu.MenuScreen
import tv.floatleft.flicore.ui.search.presenter.SearchPresenter
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.movie.overlay.MovieSpringboardPresenter as MovieOverlayController
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.view2.SeriesSpringboardView as SeriesOverlayController
import tv.floatleft.flicore.ui.video.VideoPlayerScreen

@Keep
open class SearchScreen : Screen<SearchScreenView>(), NavigationMenuMarker {
    /**
     * Item whose resume or favourite dialog is pending; onResumeOrRestartDecision and
     * toggleFavorite read it later.
     */
    private var selectedContent: MediaItem? = null
    private var movie: MediaItem? = null
    private var series: Show? = null
    /**
     * Saved position for selectedContent, with a missing value stored as 0; zero skips the resume
     * dialog and starts from the beginning.
     */
    var resumePosition: Long = 0

    /**
     * Built on first use, after the activity and screen state exist; the screen passes itself so
     * the presenter can call back into it.
     */
    private val searchPresenter by lazy {
        SearchPresenter(getBaseActivity(), getSessionUser(), getScreenState()?.repository, this)
    }

    private val seriesOverlayController: SeriesOverlayController by lazy {
        SeriesOverlayController(getScreenState(), getBaseActivity(), navigator)
    }

    private val movieOverlayController: MovieOverlayController by lazy {
        MovieOverlayController(getScreenState(), getBaseActivity(), navigator)
    }

    /**
     * Read from config once per screen instance and cleared after the first onShow, so the
     * keyboard only opens automatically on the first showing.
     */
    private var showKeyboardInitially = getSearch().showKeyboardInitially

    override fun createView(context: Context) = SearchScreenView(context)

    override fun onShow(context: Context) {
        super.onShow(context)
        getBaseActivity()?.setTitle(activity.resources.getString(R.string.search))
        searchPresenter.attachView(view.searchView)
        Analytics.navigationTracker.setPath("/Search").setTitle("Search").track()
        if (showKeyboardInitially) {
            view.searchView.showKeyboard()
            showKeyboardInitially = false
        }

        // Loads default results only when config asks for them and the presenter isn't already
        // loading, so coming back to the screen doesn't start a second query.
        if (getSearch().autoPopulate && !searchPresenter.loading) {
            searchPresenter.searchDefault()
        }
    }

    override fun onResume(context: Context) {
        super.onResume(context)
        // On tablets, re-shows a series overlay whose controller is still attached, using the
        // series stored by onSeriesCellClicked.
        if (seriesOverlayController.attached && DeviceInfo.isTablet(activity)) {
            getBaseActivity()?.screenOverlayPresenter?.show(view, series!!, seriesOverlayController)
        }

        // Broadcasts the login state; a missing session counts as logged out.
        EventBus.post(LayoutFlag(getSession()?.isLoggedIn ?: false))
    }

    override fun onHide(context: Context) {
        super.onHide(context)
        // Clears the content that openVideoScreenOrAccountScreen put on the tracker.
        Analytics.navigationTracker.user = null
        view.searchView.hideKeyboard()
    }

    open fun showMenu() {
        (activity as? MainActivity)?.navigationMenuPresenter?.openMenu()
    }

    fun onMediaItemCellClicked(content: MediaItem, position: Int) {
        // Config picks direct playback (with a resume lookup) over the springboard/overlay path.
        if(getNavigation().contentSelection.goToVideoPlayer) {
            // Runs when the lookup returns; for example 120000 stores that position and shows the
            // dialog, while null or 0 stores 0 and opens playback at once.
            val callback: (Any?, Long?) -> Unit = { _, resumePosition ->
                selectedContent = content
                this@SearchScreen.resumePosition = resumePosition ?: 0L

                when {
                    this@SearchScreen.resumePosition > 0L -> showResumeConfirmDialog({ resume -> onResumeOrRestartDecision(resume) }, null)
                    else -> openVideoScreenOrAccountScreen(content, this@SearchScreen.resumePosition)
                }
            }
            searchPresenter.resumeRepository?.fetchResumePosition(content.contentId, SearchPresenter.SearchResultCallback(callback))
        } else {
            // Tablets show the movie overlay over this view; phones push a full springboard
            // screen.
            if (DeviceInfo.isTablet(activity)) {
                movie = content
                getBaseActivity()?.screenOverlayPresenter?.show(view, content, movieOverlayController)
            } else {
                navigator.d(MovieSpringboardScreen(content))
            }
        }
    }

    fun onResumeOrRestartDecision(resume: Boolean) {
        // Resume passes the stored position; restart yields null, which the elvis turns into 0.
        openVideoScreenOrAccountScreen(selectedContent, (if (resume) resumePosition else null) ?: 0L)

        Analytics.playbackTracker.sendAction((if (resume) PlaybackEvent.PlaybackType.Resume else PlaybackEvent.PlaybackType.Restart))
    }

    fun openVideoScreenOrAccountScreen(content: MediaItem?, resumePosition: Long) {
        content?.originScreen = "Search"
        Analytics.navigationTracker.user = content
        // content is forced non-null here, so a caller must supply a selected item.
        openScreenOrAccountScreen(content, VideoPlayerScreen(content!!, resumePosition))
    }

    fun openScreenOrAccountScreen(content: MediaItem?, screenToNavigate: Screen<*>) {
        // Content flagged requiresAuth goes to AccountScreen unless the session is logged in; a
        // missing session counts as not logged in, and content without videoInfo never needs auth.
        val screen = when {
            content?.videoInfo?.requiresAuth == true && getSession()?.isLoggedIn != true ->
                AccountScreen()
            else -> screenToNavigate
        }
        if (screen is VideoPlayerScreen) {
            Analytics.navigationTracker.setPath("/${content?.category?.title}/${content?.title}/play").setTitle(content?.title ?: "").track()
        }

        when {
            // With the navigation menu enabled, a screen whose simple class name is GuideScreen is
            // opened through the activity's menu selection rather than pushed; the match is by
            // name, so renaming that class changes which path it takes.
            getNavigation().navigationMenu.enabled -> when (screen.javaClass.simpleName) {
                "GuideScreen" -> {
                    getBaseActivity()?.onOptionSelected(MenuScreen.GuideScreen)
                }
                else -> navigator?.d(screen)
            }
            else -> navigator?.d(screen)
        }
    }

    fun onSeriesCellClicked(series: Show) {
        this.series = series
        if (DeviceInfo.isTablet(activity)) {
            getBaseActivity()?.screenOverlayPresenter?.show(view, series!!, seriesOverlayController)
        } else {
            navigator.d(SeriesSpringboardScreen(series, false))
        }
    }

    /**
     * Only the "favorites" prompt mode acts, and only for a logged-in session with non-empty
     * results; both indices are assumed to address the results currently shown, and the casts
     * assume a Category holding MediaItems.
     */
    fun onMenuKey(categoryIndex: Int, itemIndex: Int) {
        when(getNavigation().menuKeyPrompt.display) {
            "favorites" -> {
                val session = getSession() ?: return
                if (session.isLoggedIn) {
                    val searchPresenter = searchPresenter
                    if (searchPresenter.results.isNotEmpty()) {
                        val category = searchPresenter.results[categoryIndex] as Category
                        val item = category.content[itemIndex] as MediaItem
                        // Goes back into a screen through the presenter's screen reference.
                        searchPresenter.screen.displayFavoritesPrompt(item)
                    }
                }
            }
        }
    }

    fun displayFavoritesPrompt(content: MediaItem) {
        selectedContent = content

        // The dialog gets the item's current flag, and its boolean answer goes to toggleFavorite.
        showFavoriteDialog(content, content.isFavorite) {
            toggleFavorite(it)
        }
    }

    private fun toggleFavorite(enabled: Boolean) {
        // Cancel (false) changes nothing; confirm flips the item's current flag.
        if (!enabled) return
        when (selectedContent?.isFavorite) {
            true -> removeFavoriteContent()
            else -> addFavoriteContent()
        }
    }

    private fun addFavoriteContent() {
        // The local flag and the view change before the request finishes. The result only goes to
        // the observer. The provider's isDownloaded()/isInWatchlist() add and remove the favourite,
        // as on the movie springboard.
        selectedContent?.isFavorite = true
        // subscribeOn moves the request to the io scheduler and observeOn delivers results on the
        // main thread, whatever order the two are written in.
        getScreenState()?.dispatcher?.isDownloaded()?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(SearchPresenter.ErrorPrintingObserver())
        view?.searchView?.updateContentState(selectedContent)
    }

    private fun removeFavoriteContent() {
        // Same order as addFavoriteContent: local flag, request, then view refresh.
        selectedContent?.isFavorite = false
        getScreenState()?.dispatcher?.isInWatchlist()?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(SearchPresenter.ErrorPrintingObserverAlt())
        view?.searchView?.updateContentState(selectedContent)
    }

    companion object {
        const val TAG = "SearchScreen"
    }
}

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
import tv.floatleft.flicore.analytics.tracking.sendAction
import tv.floatleft.flicore.config.appConfig
import tv.floatleft.flicore.config.searchConfig
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.MediaItem
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.ui.LayoutFlag
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.BaseActivity
import tv.floatleft.flicore.ui.base.dialogs.baseActivity
import tv.floatleft.flicore.ui.base.dialogs.screenState
import tv.floatleft.flicore.ui.base.dialogs.session
import tv.floatleft.flicore.ui.base.dialogs.showFavoriteDialog
import tv.floatleft.flicore.ui.base.dialogs.showResumeConfirmDialog
import tv.floatleft.flicore.ui.navigationmenu.NavigationMenuMarker
import tv.floatleft.flicore.ui.navigationmenu.NavigationScreen
import tv.floatleft.flicore.ui.search.presenter.SearchPresenter
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.movie.overlay.MovieOverlayController
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.overlay.SeriesOverlayController
import tv.floatleft.flicore.ui.video.VideoPlayerScreen

@Keep
open class SearchScreen : Screen<SearchScreenView>(), NavigationMenuMarker {
    private var selectedContent: MediaItem? = null
    private var movie: MediaItem? = null
    private var series: Show? = null
    var resumePosition: Long = 0

    private val searchPresenter by lazy {
        SearchPresenter(baseActivity, screenState?.session, screenState?.repository, this)
    }

    private val seriesOverlayController: SeriesOverlayController by lazy {
        SeriesOverlayController(screenState, baseActivity, navigator)
    }

    private val movieOverlayController: MovieOverlayController by lazy {
        MovieOverlayController(screenState, baseActivity, navigator)
    }

    /**
     * Cleared after the first onShow, so the keyboard opens only on the first show of this screen
     * instance, not each time it returns to view.
     */
    private var showKeyboardInitially = searchConfig.showKeyboard

    override fun createView(context: Context) = SearchScreenView(context)

    override fun onShow(context: Context) {
        super.onShow(context)
        baseActivity?.setTitle(activity.resources.getString(R.string.search))
        searchPresenter.attachView(view.searchView)
        Analytics.navigationTracker.path("/Search").title("Search").track()
        if (showKeyboardInitially) {
            view.searchView.showKeyboard()
            showKeyboardInitially = false
        }

        // Skipped while a search is already loading, so showing the screen again does not start a
        // second default request.
        if (searchConfig.searchOnShow && !searchPresenter.loading) {
            searchPresenter.searchDefault()
        }
    }

    override fun onResume(context: Context) {
        super.onResume(context)
        // Rebinds the series overlay after resume on tablets if it was attached, using the last
        // clicked series.
        if (seriesOverlayController.attached && DeviceInfo.isTablet(activity)) {
            baseActivity?.overlayHolder?.bind(view, series, seriesOverlayController)
        }

        // A missing session is posted as logged out.
        EventBus.post(LayoutFlag(session?.isLoggedIn ?: false))
    }

    override fun onHide(context: Context) {
        super.onHide(context)
        // Cleared on hide; set again when a video is opened.
        Analytics.navigationTracker.user = null
        view.searchView.hideKeyboard()
    }

    override fun showMenu() {
        (activity as? BaseActivity)?.navigationMenuPresenter?.openMenu()
    }

    fun onMediaItemCellClicked(content: MediaItem, position: Int) {
        if(appConfig.playback.isSignedInForFreePlayback) {
            val callback: (Throwable?, Long?) -> Unit = { _, resumePosition ->
                selectedContent = content
                this@SearchScreen.resumePosition = resumePosition ?: 0L

                when {
                    // A null resume position counts as 0, so the video starts from the beginning
                    // without a prompt. Only a positive position asks whether to resume. The error
                    // argument is ignored.
                    this@SearchScreen.resumePosition > 0L -> showResumeConfirmDialog(this@SearchScreen, { resume -> onResumeOrRestartDecision(resume) }, null)
                    else -> openVideoScreenOrAccountScreen(content, this@SearchScreen.resumePosition)
                }
            }
            searchPresenter.resumeRepository?.fetchResumePosition(content.contentId, SearchPresenter.SearchResultCallback(callback))
        } else {
            if (DeviceInfo.isTablet(activity)) {
                movie = content
                baseActivity?.overlayHolder?.bind(view, content, movieOverlayController)
            } else {
                navigator.d(MovieSpringboardScreen(content))
            }
        }
    }

    fun onResumeOrRestartDecision(resume: Boolean) {
        // Restart passes 0; resume passes the position stored by the fetch callback.
        openVideoScreenOrAccountScreen(selectedContent, (if (resume) resumePosition else null) ?: 0L)

        Analytics.playbackTracker.sendAction((if (resume) PlaybackEvent.PlaybackType.Resume else PlaybackEvent.PlaybackType.Restart))
    }

    fun openVideoScreenOrAccountScreen(content: MediaItem?, resumePosition: Long) {
        content?.originScreen = "Home"
        Analytics.navigationTracker.user = content
        // content must be non-null here, or the !! throws. onResumeOrRestartDecision relies on
        // selectedContent being set by the fetch callback first.
        openScreenOrAccountScreen(content, VideoPlayerScreen(content!!, resumePosition))
    }

    fun openScreenOrAccountScreen(content: MediaItem?, screenToNavigate: Screen<*>) {
        val screen = when {
            // Content marked requiresAuth goes to AccountScreen unless the session is logged in. A
            // missing session counts as logged out. Missing videoInfo means no auth is needed.
            content?.videoInfo?.requiresAuth == true && session?.isLoggedIn != true ->
                AccountScreen()
            else -> screenToNavigate
        }
        // Play is tracked only when the video screen is the destination, not when redirected to
        // AccountScreen. Example: category "Drama", title "Pilot" gives "/Drama/Pilot/play".
        if (screen is VideoPlayerScreen) {
            Analytics.navigationTracker.path("/${content?.category?.title}/${content?.title}/play").title(content?.title ?: "").track()
        }

        when {
            // Matched by simple class name. A GuideScreen is routed through the activity's screen
            // selection instead of navigator.
            appConfig.ui.canCrossScreenToGuide -> when (screen.javaClass.simpleName) {
                "GuideScreen" -> {
                    baseActivity?.onScreenSelected(NavigationScreen.GuideScreen)
                }
                else -> navigator?.d(screen)
            }
            else -> navigator?.d(screen)
        }
    }

    fun onSeriesCellClicked(series: Show) {
        this.series = series
        if (DeviceInfo.isTablet(activity)) {
            baseActivity?.overlayHolder?.bind(view, series, seriesOverlayController)
        } else {
            navigator.d(SeriesSpringboardScreen(series, false))
        }
    }

    fun onMenuKey(categoryIndex: Int, itemIndex: Int) {
        when(appConfig.menuKey.action) {
            "favorites" -> {
                val session = session ?: return
                if (session.isLoggedIn) {
                    val searchPresenter = searchPresenter
                    // categoryIndex and itemIndex must be in range, and entries must be Category
                    // holding MediaItem, otherwise this throws.
                    if (searchPresenter.results.isNotEmpty()) {
                        val category = searchPresenter.results[categoryIndex] as Category
                        val item = category.content[itemIndex] as MediaItem
                        searchPresenter.screen.displayFavoritesPrompt(item)
                    }
                }
            }
        }
    }

    fun displayFavoritesPrompt(content: MediaItem) {
        selectedContent = content

        showFavoriteDialog(this, content, content.isFavorite) {
            toggleFavorite(it)
        }
    }

    private fun toggleFavorite(enabled: Boolean) {
        // The new state comes from the item's current flag, not from the dialog argument.
        when (selectedContent?.isFavorite) {
            true -> removeFavoriteContent()
            else -> addFavoriteContent()
        }
    }

    private fun addFavoriteContent() {
        // The local flag and the view change before the request finishes. The result only goes to
        // the observer.
        selectedContent?.isFavorite = true
        // Work runs on the io scheduler; results are delivered on the main thread.
        searchPresenter.searchRepository?.addFavorite()?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(SearchPresenter.ErrorPrintingObserver())
        view?.searchView?.updateContentState(selectedContent)
    }

    private fun removeFavoriteContent() {
        selectedContent?.isFavorite = false
        searchPresenter.searchRepository?.removeFavorite()?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(SearchPresenter.ErrorPrintingObserverAlt())
        view?.searchView?.updateContentState(selectedContent)
    }

    companion object {
        const val TAG = "SearchScreen"
    }
}

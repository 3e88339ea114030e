package tv.floatleft.flicore.ui.home

import android.content.Context
import android.support.annotation.Keep
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import com.tortarix.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.PlaybackRequest
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.BaseScreen
import tv.floatleft.flicore.ui.dialogs.autoUnsubscribe
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getRepository
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.dialogs.showFavoriteDialog
import tv.floatleft.flicore.ui.dialogs.showNetworkErrorDialog
import tv.floatleft.flicore.ui.dialogs.showResumeConfirmDialog
import tv.floatleft.flicore.ui.dialogs.showServiceErrorDialog
import tv.floatleft.flicore.ui.guide.GuideScreen
import tv.floatleft.flicore.ui.home.presenter.BasePresenter
import tv.floatleft.flicore.ui.home.presenter.HomeView as HomeInteractor
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.video.VideoPlayerScreen

/**
 * The root screen: the home rows from the content repository (featured, live and normal rows),
 * the first ten loaded at once and the next five as the list scrolls; a selection plays, opens a
 * springboard or the guide; a pending deep link opens the screen it resolves to.
 */
@Keep
open class HomeScreen : BaseScreen<HomeView>() {
    companion object {
        const val TAG = "HomeScreen"
    }

    var homeInteractor: HomeInteractor? = null
    var categories: List<Category>? = null
    private var liveStatus: Content? = null
    lateinit var selectedContent: Video
    var resumePosition: Long = 0
    private var loadingContent = false

    override fun createView(context: Context?): HomeView = HomeView(context!!)

    override fun onSubscribe(context: Context?) {
        getBaseActivity()?.title = context?.resources?.getString(R.string.home)
        // The main navigation menu again (a brand's home puts its own in its place).
        getBaseActivity()?.refreshNavigationMenu()
        homeInteractor = BasePresenter(getRepository()!!, getSessionUser()!!, categories)
        if (!isContentLoaded()) {
            requestContentData(context)
        } else {
            _displayAllCategoriesContent()
        }
    }

    override fun onUnsubscribe(context: Context?) {
        getBaseActivity()?.loadingDialogShown = false
        loadingContent = false
    }

    /** Loaded once some category holds items. */
    fun isContentLoaded(): Boolean = categories?.any { it.content.isNotEmpty() } ?: false

    /** The category list, then the first page of their items; a failure shows the error dialog. */
    open fun requestContentData(context: Context? = null) {
        getBaseActivity()?.loadingDialogShown = true
        autoUnsubscribe {
            homeInteractor?.fetchItems { error, loaded ->
                categories = loaded
                if (error != null) {
                    getBaseActivity()?.loadingDialogShown = false
                    showAndTrackServiceError()
                } else {
                    autoUnsubscribe {
                        homeInteractor?.loadInitialPage(loaded) { pageError, _ ->
                            if (pageError != null) {
                                getBaseActivity()?.loadingDialogShown = false
                                showAndTrackServiceError()
                            } else {
                                _displayAllCategoriesContent()
                            }
                        }
                    }
                }
            }
        }
    }

    fun _displayAllCategoriesContent() {
        getBaseActivity()?.loadingDialogShown = false
        categories?.let { view?.setCategories(it) }
        tryDeepLink()
    }

    /** Opens the screen the repository resolves from the activity's deep link, then clears it. */
    private fun tryDeepLink() {
        val activity = getBaseActivity() ?: return
        if (!FLIConfig.getInstance().deepLinkingEnabled) return
        val uri = activity.intent?.data ?: return
        if (uri.scheme?.toLowerCase() == activity.getString(R.string.deepLinkHost).toLowerCase()) {
            homeInteractor?.resolveDeepLink(PlaybackRequest(uri, true))?.screen?.let { navigator.d(it) }
        }
        activity.intent.data = null
    }

    /** Network trouble shows the network dialog, anything else the service dialog. */
    open fun showAndTrackServiceError() {
        if (activity != null && DeviceInfo.isConnected(activity)) showServiceErrorDialog() else showNetworkErrorDialog()
    }

    open fun onLoadContentAt(index: Int) {
        if (loadingContent) return
        loadingContent = true
        getBaseActivity()?.loadingDialogShown = true
        autoUnsubscribe {
            homeInteractor?.loadMorePages(index) { error, _ ->
                loadingContent = false
                getBaseActivity()?.loadingDialogShown = false
                if (error == null) view?.rowAdapter?.notifyItemRangeChanged(index, 5)
            }
        }
    }

    fun setLiveStatus(content: Content?) {
        liveStatus = content
        view?.rowAdapter?.notifyDataSetChanged()
    }

    open fun onVideoSelected(content: Video, position: Int) {
        resumePosition = 0
        openScreenOrAccountScreen(content, VideoPlayerScreen(content, resumePosition))
    }

    /** Plays (asking to resume when a position is stored) or opens the movie springboard. */
    open fun onContentSelected(content: Video, position: Int) {
        if (FLIConfig.getInstance().navigation.contentSelection.goToVideoPlayer) {
            homeInteractor?.getResumePosition(content) { _, stored ->
                selectedContent = content
                resumePosition = stored
                if (resumePosition > 0) {
                    showResumeConfirmDialog(::onResumeOrRestartDecision)
                } else {
                    openScreenOrAccountScreen(content, VideoPlayerScreen(content, resumePosition))
                }
            }
        } else {
            navigator.d(MovieSpringboardScreen(content, TAG))
        }
    }

    open fun onSeriesSelected(series: Show) {
        navigator.d(SeriesSpringboardScreen(series, true))
    }

    open fun onGuideSelected(guide: Channel) {
        openScreenOrAccountScreen(guide, GuideScreen(guide))
    }

    fun onResumeOrRestartDecision(resume: Boolean) {
        openScreenOrAccountScreen(selectedContent, VideoPlayerScreen(selectedContent, if (resume) resumePosition else 0L))
    }

    /** Content that needs a login sends a logged-out user to the account screen instead. */
    fun openScreenOrAccountScreen(content: Content, screen: Screen<*>) {
        val needsLogin = (content as? Video)?.videoInfo?.requiresAuth == true && getSession()?.isLoggedIn != true
        navigator.d(if (needsLogin) AccountScreen() else screen)
    }

    /** Menu key on a cell: the favourites prompt for a logged-in user when the config enables it. */
    open fun onMenuKey(row: Int, column: Int) {
        if (FLIConfig.getInstance().navigation.favoritesPrompt && getSession()?.isLoggedIn == true) {
            (categories?.getOrNull(row)?.content?.getOrNull(column) as? Video)?.let {
                selectedContent = it
                displayFavoritesPrompt()
            }
        }
    }

    fun displayFavoritesPrompt() {
        showFavoriteDialog(selectedContent, selectedContent.isFavorite) { add ->
            if (add) {
                selectedContent.isFavorite = !selectedContent.isFavorite
                view?.rowAdapter?.notifyDataSetChanged()
            }
        }
    }

    /** MENU on a focused cell goes to onMenuKey; elsewhere it opens the options unless the menu is on. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_MENU) return false
        val rows = view?.findViewById<RecyclerView>(R.id.rowList)
        val row = rows?.focusedChild
        val cells = row?.findViewById<RecyclerView>(R.id.rowContent)
        val cell = cells?.focusedChild
        if (row != null && cell != null) {
            onMenuKey(rows.getChildAdapterPosition(row), cells.getChildAdapterPosition(cell))
        } else if (!FLIConfig.getInstance().navigation.navigationMenu.enabled) {
            navigator.d(OptionsScreen())
        }
        return true
    }
}

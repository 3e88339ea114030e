package tv.floatleft.flicore.ui.secondhomescreen

import android.content.Context
import android.support.annotation.Keep
import android.view.KeyEvent
import tv.floatleft.flicore.event.Screen
import rx.Subscription
import tv.floatleft.flicore.AppEventBus
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.analytics.errors.ErrorSource
import tv.floatleft.flicore.analytics.events.ActionEvent
import tv.floatleft.flicore.analytics.events.CategoriesLoadEvent
import tv.floatleft.flicore.analytics.events.FocusEvent
import tv.floatleft.flicore.analytics.events.PlayerEvent
import tv.floatleft.flicore.analytics.tracking.trackPlayerAction
import tv.floatleft.flicore.config.AppSettings
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.DeepLink
import tv.floatleft.flicore.data.domain.Guide
import tv.floatleft.flicore.data.domain.Series
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.LoginStateEvent
import tv.floatleft.flicore.ui.ViewEventListener
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.BaseScreen
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.base.errors.NoCategoriesException
import tv.floatleft.flicore.ui.base.errors.NoContentException
import tv.floatleft.flicore.ui.base.extensions.addSubscription
import tv.floatleft.flicore.ui.base.extensions.baseActivity
import tv.floatleft.flicore.ui.base.extensions.brand
import tv.floatleft.flicore.ui.base.extensions.navigationEvents
import tv.floatleft.flicore.ui.base.extensions.networkManager
import tv.floatleft.flicore.ui.base.extensions.repository
import tv.floatleft.flicore.ui.base.extensions.session
import tv.floatleft.flicore.ui.base.extensions.showFavoritesPrompt
import tv.floatleft.flicore.ui.base.extensions.showNetworkError
import tv.floatleft.flicore.ui.base.extensions.showResumePrompt
import tv.floatleft.flicore.ui.base.extensions.showServiceError
import tv.floatleft.flicore.ui.content.GridScreen
import tv.floatleft.flicore.ui.guide.GuideScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.navigationmenu.NavigationItem
import tv.floatleft.flicore.ui.navigationmenu.NavigationMenuMarker
import tv.floatleft.flicore.ui.secondhomescreen.interactor.SecondHomeContract
import tv.floatleft.flicore.ui.secondhomescreen.interactor.SecondHomePresenter
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.movie.overlay.MovieSpringboardPresenter
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.presenter.SeriesSpringboardPresenter
import tv.floatleft.flicore.ui.video.VideoPlayerScreen
import tv.floatleft.flicore.ui.viewall.ViewAllScreen
import tv.floatleft.flicore.util.DeviceUtils

@Keep
open class SecondHomeScreen(
    private var content: Content? = null,
    private var fromScreen: String? = "") : BaseScreen<SecondHomeView>(), ViewEventListener, NavigationMenuMarker {

    private var favoritesRowIndex: Int? = -1

    var homeInteractor: SecondHomeContract? = null
    var categories: List<Category>? = null
    var category: Category? = null
    private var loadingContent = false
    private var series: Series? = null
    private var movie: Content? = null
    private lateinit var seriesOverlayController: SeriesSpringboardPresenter
    private lateinit var movieOverlayController: MovieSpringboardPresenter
    lateinit var selectedContent: Content
    var resumePosition: Long = 0

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = false

    /**
     * Throws if the context is null.
     */
    override fun createView(context: Context?) = SecondHomeView(context!!, this)

    override fun onResume(context: Context?) {
        super.onResume(context)
        baseActivity?.navigationMenuPresenter?.profile = content
        val entries = arrayListOf<Map.Entry<String, FLIConfigModel.OptionItem>>()
        FLIConfig.model().navigationMenu().options()?.items()?.let {
            entries.addAll(it.entries)
        }
        // Menu options are passed to loadOptions in ascending order() order.
        entries.sortBy { it.value.order() }
        homeInteractor?.loadOptions(content, entries) {
            baseActivity?.updateOptions(it)
        }
        // The overlays are only re-shown when the controllers existed before this resume
        val overlaysInitialized = this::seriesOverlayController.isInitialized || this::movieOverlayController.isInitialized
        // Both controllers are rebuilt on every resume, so the isInitialized check above must run
        // before these assignments or it would always be true.
        seriesOverlayController = SeriesSpringboardPresenter(networkManager, baseActivity, navigator)
        movieOverlayController = MovieSpringboardPresenter(networkManager, baseActivity, navigator)
        Analytics.tracker().homeView().send()
        // Overlays are re-shown only on large screens and only when a series or movie was selected
        // before.
        if (overlaysInitialized) {
            if (DeviceUtils.isLargeScreen(activity)) {
                when {
                    series != null -> baseActivity?.springboardOverlay?.show(view, series!!, seriesOverlayController)
                    movie != null -> baseActivity?.springboardOverlay?.show(view, movie!!, movieOverlayController)
                    else -> { /* Do nothing */
                    }
                }
            }
        }
        // Login state is posted on every resume; a missing session counts as logged out.
        AppEventBus.post(LoginStateEvent(session?.isLoggedIn() ?: false))
    }

    open fun showMenu() {
        (activity as? MainActivity)?.navigationMenuPresenter?.openMenu()
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        baseActivity?.setTitle(context?.resources?.getString(R.string.home))
        // A new interactor is built on every subscribe and is seeded with the categories kept from
        // the last load.
        homeInteractor = SecondHomePresenter(repository!!, brand!!, categories)
        // A full load runs only when nothing usable is cached; otherwise the cached categories are
        // either refreshed or shown as they are.
        if (!isContentLoaded()) {
            requestContentData(context)
        } else if (FLIConfig.features().refreshCategories().isEnabled()) {
            baseActivity?.showErrorState(false)
            baseActivity?.showLoading(true)
            addSubscription {
                // The refresh reuses the cached categories and handles errors the same way as the
                // first load.
                homeInteractor?.loadCategoriesContent(categories) { error, _ ->
                    if (error != null) {
                        if (FLIConfig.model().isNoCategoriesPromptEnabled()
                                && (error is NoCategoriesException || error is NoContentException)) {
                            showNoCategoriesPrompt()
                        } else {
                            showAndTrackServiceError()
                        }
                        baseActivity?.showLoading(false)
                    } else {
                        _displayAllCategoriesContent()
                        Analytics.track(CategoriesLoadEvent(false))
                    }
                }
            }
        } else {
            _displayAllCategoriesContent()
        }
        view
    }

    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)
        baseActivity?.showLoading(false)
        loadingContent = false
    }

    /**
     * Null or empty categories count as not loaded, as do categories that all have no items; [A
     * with 0 items, B with 3] counts as loaded.
     */
    fun isContentLoaded(): Boolean {
        val categories = categories ?: return false
        return categories.isNotEmpty() && categories.any { it.items.isNotEmpty() }
    }

    open fun requestContentData(context: Context? = null) {
        baseActivity?.showLoading(true)
        addSubscription {
            // Loading runs in three dependent steps, initialize, loadCategories and
            // loadCategoriesContent, and each starts only after the previous one succeeds.
            homeInteractor?.initialize { error, _ ->
                if (error != null) {
                    baseActivity?.showLoading(false)
                    showAndTrackServiceError()
                } else {
                    if (context != null) {
                        homeInteractor
                    }
                    addSubscription {
                        homeInteractor?.loadCategories(content?.id) { categoriesError, loadedCategories ->
                            this.categories = loadedCategories
                            // The logo is shown before the error check, so it appears even when
                            // categories fail to load.
                            displayBrandLogo()
                            if (categoriesError != null) {
                                if (FLIConfig.model().isNoCategoriesPromptEnabled()
                                        && (categoriesError is NoCategoriesException
                                                || categoriesError is NoContentException)) {
                                    showNoCategoriesPrompt()
                                } else {
                                    showAndTrackServiceError()
                                }
                                baseActivity?.showLoading(false)
                            } else {
                                val favoritesCategory = loadedCategories?.find { it.isFavorites }
                                // With no favorites category, indexOf(null) gives -1; it is null
                                // only if loadedCategories is null.
                                favoritesRowIndex = loadedCategories?.indexOf(favoritesCategory)
                                addSubscription {
                                    homeInteractor?.loadCategoriesContent(loadedCategories) { contentError, _ ->
                                        if (contentError != null) {
                                            if (FLIConfig.model().isNoCategoriesPromptEnabled()
                                                    && (contentError is NoCategoriesException
                                                            || contentError is NoContentException)) {
                                                showNoCategoriesPrompt()
                                            } else {
                                                showAndTrackServiceError()
                                            }
                                            baseActivity?.showLoading(false)
                                        } else {
                                            _displayAllCategoriesContent()
                                            Analytics.track(CategoriesLoadEvent(false))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun _displayAllCategoriesContent() {
        baseActivity?.showLoading(false)
        categories?.let {
            // A category is dropped only when it has no items and showEmptyCategories is off.
            val categoriesWithContent = it.filter { f -> !(!FLIConfig.features().showEmptyCategories().isEnabled() && f.items.isEmpty()) }
            view.showCategories(categoriesWithContent)
        }
        // Deep links are resolved only after the categories are on screen.
        tryDeepLink()
    }

    private fun tryDeepLink() {
        if (AppSettings.getInstance().isDeepLinkingEnabled()) {
            val activity = baseActivity ?: return
            // A pending deep link from app state takes priority over whatever data the intent
            // already carried.
            activity.appState.pendingDeepLink?.let { uri ->
                activity.intent.data = uri
            }
            val uri = activity.intent?.data ?: return
            // The scheme is compared case-insensitively with the deepLinkHost string; an empty or
            // missing scheme skips navigation but still clears the link below.
            uri.scheme?.takeIf { it.isNotEmpty() }?.let { scheme ->
                if (scheme.toLowerCase() == activity.resources.getString(R.string.deepLinkHost).toLowerCase()) {
                    homeInteractor?.resolveDeepLink(DeepLink(uri, true))?.let {
                        it.targetScreen?.let {
                            navigator.d(it)
                            val deepLink = activity.intent.dataString ?: ""
                            Analytics.track(ActionEvent("DeepLinks", "DeepLink", deepLink))
                        }
                    }
                }
            }
            // The link is cleared whether or not it matched, so it is handled at most once and is
            // not replayed when categories are shown again.
            activity.intent.data = null
            activity.appState.pendingDeepLink = null
        }
    }

    fun setLiveStatus(content: Content?) {
        view.updateLiveStatus()
    }

    fun displayBrandLogo() {
        val assets = brand?.assets()
        assets?.logoUrl?.let { baseActivity?.showLogo(it) }
    }

    override fun displayLogo(logoUrl: String) {
        view.displayLogo(logoUrl)
    }

    fun showNoCategoriesPrompt() {
        view.showNoCategoriesPrompt()
    }

    /**
     * With no network manager, no error is shown at all; only service errors are tracked, network
     * errors are not.
     */
    open fun showAndTrackServiceError() {
        networkManager?.let {
            if (it.isNetworkAvailable()) {
                showServiceError(navigationEvents)
                Analytics.errorTracker().trackError(ErrorSource.CATEGORY_HIERARCHY)
                Analytics.track(CategoriesLoadEvent(true))
            } else {
                showNetworkError(navigationEvents)
            }
        }
    }

    /**
     * The menu key is consumed even when the navigation menu is enabled and nothing opens;
     * unhandled keys return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                if (!FLIConfig.model().navigationMenu().isEnabled()) {
                    navigator.d(OptionsScreen())
                }
            }

            KeyEvent.KEYCODE_BACK -> {
                activity.onBackPressed()
            }

            else -> return false
        }
        return true
    }

    /**
     * The list position is ignored; playback uses the resume position stored by the last
     * onContentSelected.
     */
    override fun onVideoSelected(content: Content, position: Int) {
        openVideoScreenOrAccountScreen(content, resumePosition)
    }

    override fun onContentSelected(content: Content, position: Int) {
        if (FLIConfig.model().directPlay().isEnabled()) {
            homeInteractor?.loadResumePosition(content, { _, position: Long? ->
                this.selectedContent = content
                resumePosition = position ?: 0L
                // The resume prompt appears only for a positive stored position; a null position
                // counts as 0 and plays from the start.
                if (resumePosition > 0) {
                    showResumePrompt(::onResumeOrRestartDecision, null)
                } else {
                    openVideoScreenOrAccountScreen(content, resumePosition)
                }
            })
        } else {
            if (DeviceUtils.isLargeScreen(activity)) {
                // Remembered so onResume can reopen the movie overlay on large screens.
                movie = content
                baseActivity?.springboardOverlay?.show(view, content, movieOverlayController)
            } else {
                navigator.d(MovieSpringboardScreen(content))
            }
        }
    }

    override fun onSeriesSelected(series: Series) {
        // Stored before branching so onResume can reopen the overlay; when both series and movie
        // are set, the series overlay is shown.
        this.series = series

        if (DeviceUtils.isLargeScreen(activity)) {
            baseActivity?.springboardOverlay?.show(view, series, seriesOverlayController)
        } else {
            navigator.d(SeriesSpringboardScreen(series, true))
        }
    }

    override fun onGuideSelected(guide: Guide) {
        Analytics.tracker().lastSelectedContent = guide
        openScreenOrAccountScreen(guide, GuideScreen(guide))
    }

    override fun onViewAllSelected(viewAll: ViewAll) {
        navigator.d(ViewAllScreen(viewAll))
    }

    override fun onVideoFocused(content: Content, position: Int) {
        Analytics.track(
                FocusEvent(
                        FocusEvent.Target.Item(
                                content.category.name,
                                content.name,
                                position),
                        "home"))
    }

    override fun onContentFocused(content: Content, position: Int) {
        Analytics.track(
                FocusEvent(
                        FocusEvent.Target.Item(
                                content.category.name,
                                content.name,
                                position),
                        "home"))
    }

    override fun onSeriesFocused(series: Series, position: Int) {
        Analytics.track(
                FocusEvent(
                        FocusEvent.Target.Item(
                                series.category.name,
                                series.name,
                                position),
                        "home"))
    }

    override fun onLoadContentAt(index: Int) {
        // loadingContent blocks overlapping page loads; it is cleared in the load callback and in
        // onUnsubscribe, so an unsubscribe mid-load lets the next request through.
        if (!loadingContent) {
            baseActivity?.showLoading(true)
            loadContentAtSubscription(index)?.let { subscription ->
                addSubscription {
                    subscription
                }
            }
        }
    }

    private fun loadContentAtSubscription(index: Int): Subscription? {
        // Set before the request starts so a second onLoadContentAt arriving before the callback
        // is ignored.
        loadingContent = true
        return homeInteractor?.loadContentAt(index) { error, _ ->
            loadingContent = false
            baseActivity?.showLoading(false)
            if (error == null) {
                // Only a successful load refreshes rows; five rows starting at index are redrawn,
                // e.g. index 3 redraws rows 3 to 7.
                view.categoriesAdapter?.notifyItemRangeChanged(index, 5)
            }
        }
    }

    fun onResumeOrRestartDecision(resume: Boolean) {
        // Restart always passes 0; resume passes the stored position.
        openVideoScreenOrAccountScreen(selectedContent, resumePosition.takeIf { resume } ?: 0L)
        trackPlayerAction(Analytics.actionTracker(), if (resume) PlayerEvent.Action.Resume else PlayerEvent.Action.Restart)
    }

    fun openVideoScreenOrAccountScreen(content: Content, resumePosition: Long) {
        val tracker = Analytics.tracker()
        content.setSource("Home")
        tracker.lastSelectedContent = content
        openScreenOrAccountScreen(
            content,
            VideoPlayerScreen(
                content,
                resumePosition
            )
        )
    }

    fun openScreenOrAccountScreen(content: Content, screenToNavigate: Screen<*>) {
        var accountScreen: Screen<*> = screenToNavigate

        // Content that requires login sends a logged-out user, or one with no session, to
        // AccountScreen instead of the target.
        if (content.entitlement.requiresLogin) {
            if (session?.isLoggedIn() != true) {
                accountScreen = AccountScreen()
            }
        }

        // A play screen view is tracked only when the player is really opened; category "Movies"
        // with content "Up" gives "/Movies/Up/play".
        if (accountScreen is VideoPlayerScreen) {
            Analytics.tracker()
                .screenView(String.format("/%s/%s/play", content.category.name, content.name))
                .contentId(content.name)
                .send()
        }

        if (FLIConfig.model().navigationMenu().isEnabled()) {
            // With the navigation menu enabled, the guide is opened through its menu item, matched
            // by simple class name, rather than pushed directly.
            if (accountScreen.javaClass.simpleName != "GuideScreen") {
                navigator?.d(accountScreen)
            } else {
                baseActivity?.navigateTo(NavigationItem.GuideScreen)
            }
        } else {
            navigator?.d(accountScreen)
        }
    }

    fun onCategorySelected(category: Category) {
        navigator?.d(GridScreen(category))
    }

    override fun onMenuKey(categoryPosition: Int, rowPosition: Int) {
        // The favorites prompt appears only when the menu key action is "favorites" and the user
        // is logged in.
        if (FLIConfig.model().menuKey().action() == "favorites") {
            session?.let { session ->
                if (session.isLoggedIn()) {
                    (categories?.getOrNull(categoryPosition)?.items?.getOrNull(rowPosition) as? Content)?.let {
                        selectedContent = it
                        displayFavoritesPrompt()
                    }
                }
            }
        }
    }

    fun displayFavoritesPrompt() {
        showFavoritesPrompt(selectedContent, selectedContent.isFavorite, ::toggleFavorite)
    }

    /**
     * A false decision changes nothing; true flips the current favorite state.
     */
    private fun toggleFavorite(favoriteDecision: Boolean) {
        if (favoriteDecision) {
            if (selectedContent.isFavorite) {
                removeFavoriteContent()
            } else {
                addFavoriteContent()
            }
        }
    }

    private fun addFavoriteContent() {
        selectedContent.isFavorite = true
        // If no category is marked as favorites, an empty Category stands in as the parent, and
        // updateItems below finds no target.
        val favoritesCategory = categories?.find { it.isFavorites } ?: Category()
        categories?.forEach { it1 ->
            it1.items.find { item -> item.id == selectedContent.id }?.let { it.isFavorite = true }
        }
        val favoritesCategoryContent = categories?.find { it.isFavorites }?.items?.toMutableList() ?: mutableListOf()
        // Measured before the add: the first favorite triggers a full redisplay, because an empty
        // favorites row may have been filtered out and refreshFavorites alone cannot bring it
        // back.
        val wasEmpty = favoritesCategoryContent.isEmpty()

        // Items are matched by id, so a repeated add never creates a second entry or a second
        // onFavoriteAdded call.
        if (favoritesCategoryContent.find { it.id == selectedContent.id } == null) {
            // A duplicate is stored so the favorites row gets its own copy whose parentCategory
            // points at the favorites category.
            favoritesCategoryContent.add(selectedContent.duplicate().apply {
                parentCategory = favoritesCategory
            })
            categories?.find { it.isFavorites }?.updateItems(favoritesCategoryContent.toList())
            homeInteractor?.onFavoriteAdded()
        }
        if (wasEmpty) {
            _displayAllCategoriesContent()
        } else {
            view.refreshFavorites()
        }
    }

    private fun removeFavoriteContent() {
        selectedContent.isFavorite = false
        categories?.forEach { item->
            item.items.find { it1 -> it1.id == selectedContent.id }?.let { it.isFavorite = false }
        }
        val favoritesCategoryContent = categories?.find { it.isFavorites }?.items?.toMutableList() ?: mutableListOf()
        val contentToRemove = favoritesCategoryContent.find { it.id == selectedContent.id }
        favoritesCategoryContent.remove(contentToRemove)
        categories?.find { it.isFavorites }?.updateItems(favoritesCategoryContent.toList())
        homeInteractor?.onFavoriteRemoved()
        // When the last favorite is removed, everything is redisplayed so the row disappears if
        // empty categories are hidden.
        if (favoritesCategoryContent.isEmpty()) {
            _displayAllCategoriesContent()
        } else {
            view.refreshFavorites()
        }
    }

    companion object {
        const val TAG = "HomeScreen"
    }
}

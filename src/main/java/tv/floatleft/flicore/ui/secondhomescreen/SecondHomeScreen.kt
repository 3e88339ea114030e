/*
 * Drives a home screen of category rows. On subscribe it authenticates, loads the category list
 * and then each category's content through the SecondHomeContract presenter, and hands the rows to
 * SecondHomeView; a failed load shows a prompt or an error dialog instead. The view reports
 * selection, focus, menu-key and paging events back through ViewEventListener. Selections are
 * routed to a player, springboard, overlay, guide or account screen, and focus changes go to
 * Analytics. The categories list is shared state: loads replace it and the favourites actions edit
 * it in place before redrawing, and each full redraw also resolves a pending deep link from the
 * activity intent.
 */
package tv.floatleft.flicore.ui.secondhomescreen

import android.content.Context
import android.support.annotation.Keep
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import com.tortarix.magellan.Screen
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.config.getNavigation
import tv.floatleft.flicore.config.getTheme
import tv.floatleft.flicore.event.AppOpenEvent
import tv.floatleft.flicore.event.DeepLinkEvent
import tv.floatleft.flicore.event.NavigationEvent
import tv.floatleft.flicore.event.PlaybackEvent
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.DeepLink
import tv.floatleft.flicore.data.domain.Guide
import tv.floatleft.flicore.data.domain.Series
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.tracking.model.HierarchyError
import tv.floatleft.flicore.ui.LayoutFlag
import tv.floatleft.flicore.ui.ViewEventListener
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.BaseScreen
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.playback.EmptyCategoryError as NoCategoriesException
import tv.floatleft.flicore.ui.playback.NoCategoryContentError as NoContentException
import tv.floatleft.flicore.ui.dialogs.autoUnsubscribe
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getRepository
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.dialogs.showFavoriteDialog
import tv.floatleft.flicore.ui.dialogs.showNetworkErrorDialog
import tv.floatleft.flicore.ui.dialogs.showResumeConfirmDialog
import tv.floatleft.flicore.ui.dialogs.showServiceErrorDialog
import tv.floatleft.flicore.ui.content.GridScreen
import tv.floatleft.flicore.ui.guide.GuideScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.navigationmenu.MenuScreen
import tv.floatleft.flicore.ui.navigationmenu.NavigationMenuMarker
import tv.floatleft.flicore.ui.secondhomescreen.interactor.SecondHomeContract
import tv.floatleft.flicore.ui.secondhomescreen.interactor.SecondHomePresenter
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.movie.overlay.MovieSpringboardPresenter
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.view2.SeriesSpringboardView as SeriesOverlayController
import tv.floatleft.flicore.ui.video.VideoPlayerScreen
import tv.floatleft.flicore.ui.viewall.ViewAllScreen

/**
 * The constructor's content becomes the navigation menu profile, and its contentId scopes the
 * category list request.
 */
@Keep
open class SecondHomeScreen(
    private var content: Content? = null,
    private var fromScreen: String? = "") : BaseScreen<SecondHomeView>(), ViewEventListener, NavigationMenuMarker {

    private var favoritesRowIndex: Int? = -1

    /**
     * Replaced by a new SecondHomePresenter on every onSubscribe, so callbacks from an earlier
     * subscription are tied to the old instance.
     */
    var homeInteractor: SecondHomeContract? = null
    /**
     * Null until the first category list load, which also assigns it on error. The favourites
     * actions edit the content of its entries in place.
     */
    var categories: List<Category>? = null
    var category: Category? = null
    /**
     * Guards onLoadContentAt so that only one category page request runs at a time. onUnsubscribe
     * clears it so that an abandoned request cannot block later pages.
     */
    private var loadingContent = false
    /**
     * At most one of series and movie is set at a time, because each selection handler clears the
     * other.
     */
    private var series: Series? = null
    private var movie: Content? = null
    /**
     * Both controllers are assigned together on every onResume, so if either is initialized the
     * other is too.
     */
    private lateinit var seriesOverlayController: SeriesOverlayController
    private lateinit var movieOverlayController: MovieSpringboardPresenter
    /**
     * Set by onContentSelected or onMenuKey. It must be set before onResumeOrRestartDecision or
     * the favourites dialog read it.
     */
    lateinit var selectedContent: Content
    var resumePosition: Long = 0

    /**
     * Key-up events are never consumed here.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = false

    /**
     * Throws if the framework passes a null context.
     */
    override fun createView(context: Context?) = SecondHomeView(context!!, this)

    override fun onResume(context: Context?) {
        super.onResume(context)
        getBaseActivity()?.navigationMenuPresenter?.profile = content
        // The menu items map is copied into a list of entries so that the presenter can filter it;
        // the config map itself is not touched.
        val entries = arrayListOf<MutableMap.MutableEntry<String, FLIConfigModel.MenuItem>>()
        getNavigation().navigationMenu.secondNavigationMenuItems.items.let {
            entries.addAll(it.toMutableMap().entries)
        }
        // Menu options are passed to loadFilteredOptions in config order.
        homeInteractor?.loadFilteredOptions(content as? Video, entries) {
            it?.let { getBaseActivity()?.setNavigationOptions(it) }
        }
        // The overlays are only re-shown when the controllers existed before this resume
        val overlaysInitialized = this::seriesOverlayController.isInitialized || this::movieOverlayController.isInitialized
        // An overlay the user closed (neither controller still shows one) is forgotten.
        if (overlaysInitialized && !seriesOverlayController.attached && !movieOverlayController.isShowing) {
            series = null
            movie = null
        }
        // New controllers are built on every resume, so any overlay shown later is bound to the
        // current screen state and activity.
        seriesOverlayController = SeriesOverlayController(getScreenState(), getBaseActivity(), navigator)
        movieOverlayController = MovieSpringboardPresenter(getScreenState(), getBaseActivity(), navigator)
        Analytics.navigationTracker.reset().track()
        if (overlaysInitialized) {
            // On a tablet a remembered series takes precedence over a remembered movie; on phones
            // nothing is reopened, because those selections went through navigator.d instead.
            if (DeviceInfo.isTablet(activity)) {
                when {
                    series != null -> getBaseActivity()?.screenOverlayPresenter?.show(view, series!!, seriesOverlayController)
                    movie != null -> getBaseActivity()?.screenOverlayPresenter?.show(view, movie!!, movieOverlayController)
                    else -> { /* Do nothing */
                    }
                }
            }
        }
        // Posts the login state to the layout; a missing session counts as logged out.
        EventBus.post(LayoutFlag(getSession()?.isLoggedIn ?: false))
    }

    /**
     * Only opens the menu when the host activity is a MainActivity.
     */
    open fun showMenu() {
        (activity as? MainActivity)?.navigationMenuPresenter?.openMenu()
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        getBaseActivity()?.setTitle(context?.resources?.getString(R.string.home))
        // The repository and session user are force-unwrapped, so subscribing without them throws.
        // Cached categories are handed to the presenter.
        homeInteractor = SecondHomePresenter(getRepository()!!, getSessionUser()!!, categories)
        // Three paths: without loaded content the full authenticate-and-load chain runs; with
        // content and the theme's home refresh flag the existing categories' content is reloaded;
        // otherwise the cached rows are shown at once.
        if (!isContentLoaded()) {
            requestContentData(context)
        } else if (getTheme().refresh.home) {
            // The splash overlay is dropped and the loading dialog is shown while the cached
            // categories are refreshed.
            getBaseActivity()?.splashOverlayShown = false
            getBaseActivity()?.loadingDialogShown = true
            autoUnsubscribe {
                homeInteractor?.loadCategories(categories) { error, _ ->
                    if (error != null) {
                        // Empty-content errors become the in-screen prompt only when the
                        // navigation config allows empty content; every other error gets the
                        // connectivity-aware error dialog.
                        if (getNavigation().allowEmptyContent
                                && (error is NoCategoriesException || error is NoContentException)) {
                            showNoCategoriesPrompt()
                        } else {
                            showAndTrackServiceError()
                        }
                        getBaseActivity()?.loadingDialogShown = false
                    } else {
                        // AppOpenEvent(false) marks a successful open; showAndTrackServiceError
                        // sends AppOpenEvent(true) on failure while online.
                        _displayAllCategoriesContent()
                        Analytics.track(AppOpenEvent(false))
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
        // Clears the loading dialog, because a request cut off by autoUnsubscribe will not reach
        // its own callback to do so.
        getBaseActivity()?.loadingDialogShown = false
        loadingContent = false
    }

    /**
     * False for a null list, an empty list, or a list whose categories all have empty content; for
     * example, two categories that both hold no items give false and trigger a full reload.
     */
    fun isContentLoaded(): Boolean {
        val categories = categories ?: return false
        return categories.isNotEmpty() && categories.any { it.content.isNotEmpty() }
    }

    /**
     * Runs three nested requests in order (authenticate, category list, category content), each
     * only after the previous one succeeds. Every failure hides the loading dialog and shows an
     * error.
     */
    open fun requestContentData(context: Context? = null) {
        getBaseActivity()?.loadingDialogShown = true
        autoUnsubscribe {
            homeInteractor?.authenticate { error, _ ->
                if (error != null) {
                    getBaseActivity()?.loadingDialogShown = false
                    showAndTrackServiceError()
                } else {
                    if (context != null) {
                        homeInteractor
                    }
                    autoUnsubscribe {
                        // The category list is stored even when an error is reported, and the
                        // brand logo is requested before the error is checked.
                        homeInteractor?.loadCategoryList(content?.contentId) { categoriesError, loadedCategories ->
                            this.categories = loadedCategories
                            displayBrandLogo()
                            if (categoriesError != null) {
                                if (getNavigation().allowEmptyContent
                                        && (categoriesError is NoCategoriesException
                                                || categoriesError is NoContentException)) {
                                    showNoCategoriesPrompt()
                                } else {
                                    showAndTrackServiceError()
                                }
                                getBaseActivity()?.loadingDialogShown = false
                            } else {
                                val favoritesCategory = loadedCategories?.find { it.isFavorites }
                                // Null when no list arrived; -1 when no category is marked as
                                // favourites.
                                favoritesRowIndex = loadedCategories?.indexOf(favoritesCategory)
                                autoUnsubscribe {
                                    homeInteractor?.loadCategories(loadedCategories) { contentError, _ ->
                                        if (contentError != null) {
                                            if (getNavigation().allowEmptyContent
                                                    && (contentError is NoCategoriesException
                                                            || contentError is NoContentException)) {
                                                showNoCategoriesPrompt()
                                            } else {
                                                showAndTrackServiceError()
                                            }
                                            getBaseActivity()?.loadingDialogShown = false
                                        } else {
                                            _displayAllCategoriesContent()
                                            Analytics.track(AppOpenEvent(false))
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

    /**
     * Every successful load path and the favourites changes end here: the dialog is hidden, the
     * filtered rows are handed to the view, and only then is a deep link tried, so the home rows
     * exist beneath any screen it opens.
     */
    fun _displayAllCategoriesContent() {
        getBaseActivity()?.loadingDialogShown = false
        shownCategories()?.let { view.setCategories(it) }
        tryDeepLink()
    }

    /**
     * Keeps a category when empty rows are allowed or when it has content; for example, with
     * showEmptyRows false an empty favourites row is left out. onMenuKey uses the same filter so
     * that its positions match the rows shown.
     */
    private fun shownCategories() = categories?.filter { f -> !(!getTheme().limit.showEmptyRows && f.content.isEmpty()) }

    private fun tryDeepLink() {
        // Nothing happens, and the intent keeps its data, when deep linking is disabled in the
        // config.
        if (FLIConfig.getInstance().deepLinkingEnabled) {
            val activity = getBaseActivity() ?: return
            // The deep link arrives as the intent's data (MobileActivity keeps the newest intent).
            val uri = activity.intent?.data ?: return
            uri.scheme?.takeIf { it.isNotEmpty() }?.let { scheme ->
                if (scheme.toLowerCase() == activity.resources.getString(R.string.deepLinkHost).toLowerCase()) {
                    homeInteractor?.resolveDeepLink(DeepLink(uri, true))?.let {
                        it.screen?.let {
                            navigator.d(it)
                            val deepLink = activity.intent.dataString ?: ""
                            Analytics.track(DeepLinkEvent("DeepLinks", "DeepLink", deepLink))
                        }
                    }
                }
            }
            // The intent data is cleared once the link has been checked, whether or not it
            // matched, so later calls to _displayAllCategoriesContent do not handle the same link
            // again.
            activity.intent.data = null
        }
    }

    /**
     * Redraws every row through notifyDataSetChanged, whatever content is passed.
     */
    fun setLiveStatus(content: Content?) {
        view.categoryAdapter?.notifyDataSetChanged()
    }

    fun displayBrandLogo() {
        // The brand's icon is the "channelIcon" setting, taken from the last category list load.
        val assets = getSessionUser()?.fetchSettings()
        autoUnsubscribe {
            // Settings are fetched on the IO scheduler and applied on the main thread. Only a
            // non-empty channelIcon value replaces the toolbar logo, and errors are printed.
            assets?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())
                    ?.subscribe({ settings -> settings["channelIcon"]?.takeIf { it.isNotEmpty() }?.let { getBaseActivity()?.setToolbarLogo(it) } }, { it.printStackTrace() })
        }
    }

    override fun displayLogo(logoUrl: String) {
        getBaseActivity()?.setToolbarLogo(logoUrl)
    }

    fun showNoCategoriesPrompt() {
        view.showNoCategoriesPrompt()
    }

    /**
     * Nothing is shown when there is no screen state. When the device is online the service dialog
     * is shown and both the hierarchy error and a failed app open are tracked; when offline only
     * the network dialog is shown, with no tracking.
     */
    open fun showAndTrackServiceError() {
        getScreenState()?.let {
            if (DeviceInfo.isConnected(it)) {
                showServiceErrorDialog()
                Analytics.errorTracker.trackError(HierarchyError.CATEGORY_HIERARCHY)
                Analytics.track(AppOpenEvent(true))
            } else {
                showNetworkErrorDialog()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                // On a focused cell the key goes to onMenuKey (the favourites prompt).
                val row = view?.findViewById<RecyclerView>(R.id.rowList)?.focusedChild
                val cell = (row?.findViewById<RecyclerView>(R.id.rowContent) ?: row?.findViewById(R.id.featuredRowContent))?.focusedChild
                // Both positions are adapter positions taken from the parent RecyclerViews, so
                // they index the same filtered list that shownCategories returns.
                if (row != null && cell != null) return true.also { onMenuKey((row.parent as RecyclerView).getChildAdapterPosition(row), (cell.parent as RecyclerView).getChildAdapterPosition(cell)) }
                // Without a focused cell, OptionsScreen is passed to navigator.d only when the
                // navigation menu is disabled. The menu key is consumed in either case.
                if (!getNavigation().navigationMenu.enabled) {
                    navigator.d(OptionsScreen())
                }
            }

            KeyEvent.KEYCODE_BACK -> {
                // Back is delegated to the activity and reported as handled.
                activity.onBackPressed()
            }

            else -> return false
        }
        return true
    }

    /**
     * The list position is ignored; playback starts from the beginning, not from the resume
     * position kept by an earlier onContentSelected.
     */
    override fun onVideoSelected(content: Content, position: Int) {
        resumePosition = 0
        openVideoScreenOrAccountScreen(content, resumePosition)
    }

    override fun onContentSelected(content: Content, position: Int) {
        // In player mode the content must be a Video, because it is cast before the resume
        // position is fetched. The callback's position shadows the list position.
        if (getNavigation().contentSelection.goToVideoPlayer) {
            homeInteractor?.getResumePosition(content as Video, { _, position: Long? ->
                this.selectedContent = content
                // A missing position counts as 0. Any positive value asks the user to resume or
                // restart, while 0 starts the player at once.
                resumePosition = position ?: 0L
                if (resumePosition > 0) {
                    showResumeConfirmDialog(::onResumeOrRestartDecision, null)
                } else {
                    openVideoScreenOrAccountScreen(content, resumePosition)
                }
            })
        } else {
            if (DeviceInfo.isTablet(activity)) {
                // Remembered so onResume can reopen the movie overlay on large screens; it replaces
                // a selected series.
                movie = content
                series = null
                getBaseActivity()?.screenOverlayPresenter?.show(view, content, movieOverlayController)
            } else {
                // On phones the content must be a Video for the springboard screen.
                navigator.d(MovieSpringboardScreen(content as Video))
            }
        }
    }

    override fun onSeriesSelected(series: Series) {
        // Stored before branching so onResume can reopen the overlay; it replaces a selected movie.
        this.series = series
        movie = null

        // The remembered series is used by onResume only on tablets; on phones the springboard
        // screen is passed to navigator.d.
        if (DeviceInfo.isTablet(activity)) {
            getBaseActivity()?.screenOverlayPresenter?.show(view, series, seriesOverlayController)
        } else {
            navigator.d(SeriesSpringboardScreen(series, true))
        }
    }

    override fun onGuideSelected(guide: Guide) {
        // The guide becomes the navigation tracker's user before the screen is chosen.
        Analytics.navigationTracker.user = guide
        openScreenOrAccountScreen(guide, GuideScreen(guide))
    }

    override fun onViewAllSelected(viewAll: ViewAll) {
        navigator.d(ViewAllScreen(viewAll))
    }

    /**
     * Sends a "home" screen event with the category title (empty when the content is not a Video
     * or has no category), the content title and the list position.
     */
    override fun onVideoFocused(content: Content, position: Int) {
        Analytics.track(
                NavigationEvent(
                        NavigationEvent.NavigationType.Screen(
                                (content as? Video)?.category?.title ?: "",
                                content.title,
                                position),
                        "home"))
    }

    override fun onContentFocused(content: Content, position: Int) {
        Analytics.track(
                NavigationEvent(
                        NavigationEvent.NavigationType.Screen(
                                (content as? Video)?.category?.title ?: "",
                                content.title,
                                position),
                        "home"))
    }

    /**
     * Series always carry a category, so its title is used without a fallback.
     */
    override fun onSeriesFocused(series: Series, position: Int) {
        Analytics.track(
                NavigationEvent(
                        NavigationEvent.NavigationType.Screen(
                                series.category.title,
                                series.title,
                                position),
                        "home"))
    }

    override fun onLoadContentAt(index: Int) {
        // Calls made while a page request is running are ignored, so scrolling cannot stack
        // requests.
        if (!loadingContent) {
            getBaseActivity()?.loadingDialogShown = true
            loadContentAtSubscription(index)?.let { subscription ->
                autoUnsubscribe {
                    subscription
                }
            }
        }
    }

    /**
     * The flag is set before the request and cleared in its callback together with the loading
     * dialog.
     */
    private fun loadContentAtSubscription(index: Int): Subscription? {
        loadingContent = true
        return homeInteractor?.loadCategoryPage(index) { error, _ ->
            loadingContent = false
            getBaseActivity()?.loadingDialogShown = false
            if (error == null) {
                // Only on success, five rows starting at index are rebound; for example, index 10
                // refreshes rows 10 to 14.
                view.categoryAdapter?.notifyItemRangeChanged(index, 5)
            }
        }
    }

    fun onResumeOrRestartDecision(resume: Boolean) {
        // A stored position of 120000 is kept on resume and becomes 0 on restart, and the choice
        // is sent to the playback tracker.
        openVideoScreenOrAccountScreen(selectedContent, resumePosition.takeIf { resume } ?: 0L)
        Analytics.playbackTracker.sendAction(if (resume) PlaybackEvent.PlaybackType.Resume else PlaybackEvent.PlaybackType.Restart)
    }

    /**
     * Marks the content as opened from "Home" and makes it the tracker's user. The content must be
     * a Video for the player screen.
     */
    fun openVideoScreenOrAccountScreen(content: Content, resumePosition: Long) {
        val tracker = Analytics.navigationTracker
        content.originScreen = "Home"
        tracker.user = content
        openScreenOrAccountScreen(
            content,
            VideoPlayerScreen(
                content as Video,
                resumePosition
            )
        )
    }

    fun openScreenOrAccountScreen(content: Content, screenToNavigate: Screen<*>) {
        // Starts as the requested screen and is swapped for AccountScreen when a Video requires
        // auth and the session is missing or logged out.
        var accountScreen: Screen<*> = screenToNavigate

        if ((content as? Video)?.videoInfo?.requiresAuth == true) {
            if (getSession()?.isLoggedIn != true) {
                accountScreen = AccountScreen()
            }
        }

        // The play path is tracked only when the player is really opened; for a category "Drama"
        // and a title "Pilot" the path is "/Drama/Pilot/play".
        if (accountScreen is VideoPlayerScreen) {
            Analytics.navigationTracker
                .setPath(String.format("/%s/%s/play", (content as Video).category.title, content.title))
                .setTitle(content.title)
                .track()
        }

        if (getNavigation().navigationMenu.enabled) {
            // The check uses the simple class name, so only a screen whose class is named exactly
            // GuideScreen goes through onOptionSelected. That call receives the menu's guide
            // entry, not the screen built by the caller.
            if (accountScreen.javaClass.simpleName != "GuideScreen") {
                navigator?.d(accountScreen)
            } else {
                getBaseActivity()?.onOptionSelected(MenuScreen.GuideScreen)
            }
        } else {
            navigator?.d(accountScreen)
        }
    }

    fun onCategorySelected(category: Category) {
        navigator?.d(GridScreen(category))
    }

    override fun onMenuKey(categoryPosition: Int, rowPosition: Int) {
        // The favourites dialog is offered only when the config's menu key prompt is "favorites"
        // and the session is logged in.
        if (getNavigation().menuKeyPrompt.display == "favorites") {
            getSession()?.let { session ->
                if (session.isLoggedIn) {
                    (shownCategories()?.getOrNull(categoryPosition)?.content?.getOrNull(rowPosition) as? Content)?.let {
                        selectedContent = it
                        displayFavoritesPrompt()
                    }
                }
            }
        }
    }

    fun displayFavoritesPrompt() {
        // The dialog is given the current favourite state and reports the user's answer to
        // toggleFavorite.
        showFavoriteDialog(selectedContent, selectedContent.isFavorite, ::toggleFavorite)
    }

    private fun toggleFavorite(favoriteDecision: Boolean) {
        // A declined dialog changes nothing; an accepted one flips the current state.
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
        // the update below finds no target.
        val favoritesCategory = categories?.find { it.isFavorites } ?: Category()
        // Every copy of the item with the same contentId, in any row, is marked, so all rows show
        // the same state.
        categories?.forEach { it1 ->
            it1.content.find { item -> item.contentId == selectedContent.contentId }?.let { it.isFavorite = true }
        }
        val favoritesCategoryContent = categories?.find { it.isFavorites }?.content?.toMutableList() ?: mutableListOf()
        // Decides the redraw: a favourites row that was empty may be filtered out by
        // shownCategories, so the first addition rebuilds all rows instead of refreshing only the
        // favourites row.
        val wasEmpty = favoritesCategoryContent.isEmpty()

        // An item already present in the favourites row is not added a second time, and no request
        // is sent for it.
        if (favoritesCategoryContent.find { it.contentId == selectedContent.contentId } == null) {
            // A copy is stored so the favorites row gets its own item whose category points at
            // the favorites category (a video's copy(); other content is stored as it is).
            favoritesCategoryContent.add((selectedContent as? Video)?.copy()?.apply {
                category = favoritesCategory
            } ?: selectedContent)
            // Written back only when a favourites category exists; otherwise the edited list is
            // dropped.
            categories?.find { it.isFavorites }?.content = favoritesCategoryContent.toList()
            // The change itself goes through the PlaybackProvider (isDownloaded() adds, isInWatchlist()
            // removes, as on the movie springboard); errors are only printed.
            getScreenState()?.dispatcher?.isDownloaded()?.subscribeOn(Schedulers.io())?.subscribe({}, { it.printStackTrace() })
        }
        if (wasEmpty) {
            _displayAllCategoriesContent()
        } else {
            view.refreshFavorites()
        }
    }

    private fun removeFavoriteContent() {
        selectedContent.isFavorite = false
        // Every copy of the item with the same contentId, in any row, is unmarked.
        categories?.forEach { item->
            item.content.find { it1 -> it1.contentId == selectedContent.contentId }?.let { it.isFavorite = false }
        }
        val favoritesCategoryContent = categories?.find { it.isFavorites }?.content?.toMutableList() ?: mutableListOf()
        val contentToRemove = favoritesCategoryContent.find { it.contentId == selectedContent.contentId }
        // When the item is not in the favourites row, nothing is removed and the row keeps its
        // items.
        favoritesCategoryContent.remove(contentToRemove)
        categories?.find { it.isFavorites }?.content = favoritesCategoryContent.toList()
        getScreenState()?.dispatcher?.isInWatchlist()?.subscribeOn(Schedulers.io())?.subscribe({}, { it.printStackTrace() })
        // Removing the last favourite rebuilds all rows so the now-empty row can be filtered out;
        // otherwise only the favourites row is refreshed.
        if (favoritesCategoryContent.isEmpty()) {
            _displayAllCategoriesContent()
        } else {
            view.refreshFavorites()
        }
    }

    companion object {
        /**
         * A constant label for the screen; the code shown here never reads it.
         */
        const val TAG = "HomeScreen"
    }
}

/*
 * Hosts the app's screens in a single activity and overlays loading, splash, license and dialog
 * views on top of them. It also sends navigation-menu picks, back presses, key events and system
 * UI changes to the screen on top. onCreate must run before anything else, because it sets the
 * layout and creates dialogPresenter, which setConfig, showDialog and onBackPressed use. Each
 * onResume raises the splash flag, connects the MVPD provider stream and the saved-credential
 * login to the auth tracker, and starts integration, the video monitor and live polling. It then
 * applies the license config and clears the splash flag. View lookups go through findViewCached,
 * which keeps results in viewCache.
 */
package tv.floatleft.flicore.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.koushikdutta.ion.Ion
import com.tortarix.magellan.ActionBarConfig
import com.tortarix.magellan.NavigationListener
import com.tortarix.magellan.Navigator
import com.tortarix.magellan.support.SingleActivity
import kotlin.properties.Delegates
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import tv.floatleft.flicore.FliApplication as BaseApplication
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.tracking.model.AccessLevel as AuthState
import tv.floatleft.flicore.auth.UserCredentials
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigManager
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.integration.IntegrationConfig as FliConfig
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.ContentItem
import tv.floatleft.flicore.data.domain.GuideQuery
import tv.floatleft.flicore.data.domain.ITveRepository
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.integration.Integration
import tv.floatleft.flicore.utils.DeviceUtils
import tv.floatleft.flicore.ui.ScreenOverlayPresenter
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate as OrientationDelegate
import tv.floatleft.flicore.ui.base.interfaces.orientation.RotatableView
import tv.floatleft.flicore.ui.requesters.systemui.SystemUiVisibilityDelegate as SystemUiDelegate
import tv.floatleft.flicore.ui.channels.ChannelsScreen
import tv.floatleft.flicore.ui.content.ContentScreen
import tv.floatleft.flicore.ui.content.GridScreen
import tv.floatleft.flicore.ui.content.SecondGridScreen
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresenter
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets
import tv.floatleft.flicore.ui.custom.dialog.overlay.OverlayDialogView as DialogData
import tv.floatleft.flicore.ui.custom.dialog.loading.LoadingDialog
import tv.floatleft.flicore.ui.guide.GuideScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.navigationmenu.MenuScreen
import tv.floatleft.flicore.ui.navigationmenu.NavigationMenuDelegate
import tv.floatleft.flicore.ui.navigationmenu.presenter.NavigationMenuPresenter
import tv.floatleft.flicore.ui.navigationmenu.view.NavigationMenuListView
import tv.floatleft.flicore.ui.search.SearchScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen
import tv.floatleft.flicore.ui.simpleGuide.SimpleGuideScreen
import tv.floatleft.flicore.ui.splash.SplashOverlay as SplashView
import tv.floatleft.flicore.ui.usermedia.UserMediaScreen
import tv.floatleft.flicore.util.property.observable as debouncedObservable

/**
 * This is the main basic activity class.
 */

abstract class MainActivity : SingleActivity(), NavigationListener, OrientationDelegate, SystemUiDelegate,
        NavigationMenuDelegate {

    /**
     * Phase of playback, held in playbackState.
     */
    enum class PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    /**
     * Where playback runs, held in playbackRoute next to the cast fields below.
     */
    enum class RouteType {
        LOCAL, REMOTE
    }

    /**
     * Casts the Application on every read, so it throws ClassCastException if the app's
     * Application class is not FliApplication (imported here as BaseApplication).
     */
    val flicoreApplication: BaseApplication
        get() = application as BaseApplication

    /**
     * Holds the subscription made in onResume so that onPause can cancel it. It stays null when
     * TVE auth is off or the subject already existed.
     */
    private var sessionSubscription: Subscription? = null

    /**
     * Holds the last license error dialog built by setConfig.
     */
    private var overlayDialog: DialogData? = null
    /**
     * Maps view id to view for findViewCached. A null lookup is stored, but it is looked up again
     * on the next call, because getOrPut treats a null value as missing.
     */
    private val viewCache = HashMap<Int, View?>()

    /**
     * Holds the latest item from the startPolling stream. It is null until the first item arrives.
     */
    var liveStatus: Content? = null
    /**
     * Reading this lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var castContext: CastContext
    var castSession: CastSession? = null
    var sessionListener: SessionManagerListener<CastSession>? = null
    protected var castStateListener: CastStateListener? = null
    var playbackState: PlaybackState? = null
    var castContent: Content? = null
    var playbackRoute: RouteType? = null
    /**
     * Holds the last provider list from observeProviders in onResume. It is empty until that
     * stream emits.
     */
    protected var channels: List<MvpdProvider> = emptyList()
    /**
     * setConfig builds the license dialog only while this is null.
     */
    private var overlayHolder: View? = null
    /**
     * Created in onCreate over the dialog_container view.
     */
    protected lateinit var dialogPresenter: DialogPresenter
    /**
     * Built on first use from this activity. onCreate attaches the menu view only when the
     * navigation menu is enabled, and onDestroy detaches it.
     */
    val navigationMenuPresenter by lazy { NavigationMenuPresenter(this) }
    /**
     * Created on first show and then reused. It is added to and removed from windowManager
     * directly, not placed in the layout.
     */
    private val splashOverlay by lazy { SplashView(this) }
    val screenOverlayPresenter by lazy { ScreenOverlayPresenter() }
    /**
     * A Handler() with no Looper argument binds to the thread that creates the activity. It
     * carries the startPolling repeats, and choosing GuideScreen clears its pending callbacks.
     */
    private val handler = Handler()

    /**
     * Reads authService once, on first access, and keeps that value.
     */
    val authenticator by lazy { flicoreApplication.authService }

    /**
     * The delegate starts at false and is given 100L. The callback posts to the UI thread, so this
     * can be written from any thread. It shows or hides loading_dialog according to its last
     * argument.
     */
    var shouldShowLoadingDialog: Boolean by Delegates.debouncedObservable(false, 100L) { _, _, show ->
        runOnUiThread {
            if (show) {
                (findViewCached(R.id.loading_dialog) as LoadingDialog).show()
            } else {
                (findViewCached(R.id.loading_dialog) as LoadingDialog).hide()
            }
        }
    }

    /**
     * Showing the splash locks phones to sensor portrait before the overlay is added. Hiding
     * removes the overlay only if isShown, so hiding when nothing is on screen does nothing. After
     * removal, phones go back to the user's orientation.
     */
    var shouldShowSplashOverlay: Boolean by Delegates.debouncedObservable(false, 100L) { _, _, show ->
        runOnUiThread {
            if (show) {
                if (DeviceUtils.isPhone(this@MainActivity)) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                }
                windowManager.addView(splashOverlay, WindowManager.LayoutParams())
            } else if (splashOverlay.isShown) {
                windowManager.removeView(splashOverlay)
                if (DeviceUtils.isPhone(this@MainActivity)) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                }
            }
        }
    }

    /** The loading flag under the name the screens set it by. */
    var loadingDialogShown: Boolean
        get() = shouldShowLoadingDialog
        set(value) { shouldShowLoadingDialog = value }

    /** The splash flag under the name the screens set it by. */
    var splashOverlayShown: Boolean
        get() = shouldShowSplashOverlay
        set(value) { shouldShowSplashOverlay = value }

    /**
     * Override the SingleActivity class to provide the navigator for this
     * activity. The home screen is the entry point and starts the
     * navigation stack.
     * @return The navigator rooted at the home screen
     */
    override fun b(): Navigator {
        return Navigator.withRoot(HomeScreen()).build()
    }

    /**
     * The theme is set before super.onCreate so that inflated views use it. The layout must be set
     * before any findViewCached call, or the lookups return null and the casts below throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.magellan_activity)

        dialogPresenter =
                DialogPresenter(this, findViewCached(R.id.dialog_container) as ViewGroup)


        // When the menu is disabled, the view is hidden and the presenter is never attached to it.
        if (FLIConfig.getInstance().navigation.navigationMenu.enabled) {
            val menuList = findViewCached(R.id.navigationMenu) as NavigationMenuListView
            navigationMenuPresenter.attachView(menuList)
        }
        else {
            (findViewCached(R.id.navigationMenu) as NavigationMenuListView).visibility = View.GONE
        }
        // Writes false through the delegate so that the loading dialog starts hidden.
        shouldShowLoadingDialog = false
    }

    /**
     * Android calls this PersistableBundle overload only for activities declared with
     * persistableMode persistAcrossReboots. outState is passed on after the superclass has written
     * to it.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        SingleActivity.c().a(outState)
    }

    /**
     * Rebuilds the menu only when it is enabled and options is not empty; an empty list leaves the
     * current items in place. The grid is vertical with one span per option, so 4 options give 4
     * columns side by side.
     */
    fun setNavigationOptions(options: List<Map.Entry<String, FLIConfigModel.MenuItem>>) {
        if(FLIConfig.getInstance().navigation.navigationMenu.enabled) {
            val menuList = findViewCached(R.id.navigationMenu) as NavigationMenuListView
            if(options.size > 0) {
                // ArrayList(options) copies the entries, so later changes to the caller's list do
                // not reach the menu.
                menuList.navigationMenuItems = ArrayList(options)
                menuList.findViewById<RecyclerView>(R.id.navigationMenuList)
                        .layoutManager = android.support.v7.widget.StaggeredGridLayoutManager(options.count(),
                        android.support.v7.widget.StaggeredGridLayoutManager.VERTICAL)
                menuList.adapter = NavigationMenuListView.NavigationMenuAdapter(menuList.context, menuList.navigationMenuItems,
                        menuList.presenter)
                menuList.findViewById<RecyclerView>(R.id.navigationMenuList)
                        .setAdapter(menuList.adapter)
                // Redraws the list with the new adapter's items.
                menuList.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The splash flag is raised here and cleared at the end of this same call, so the splash
     * covers the setup in between whenever the delegate lets both writes through.
     */
    override fun onResume() {
        super.onResume()
        shouldShowSplashOverlay = true
        // The subject is created once per application, only while TVE auth is on and no subject
        // exists yet. BehaviorSubject.create seeds it with the current provider, which may be
        // null, and the subscriber below receives that value first.
        if (FLIConfig.getInstance().auth.tve && flicoreApplication.mvpdProviderSubject == null) {
            flicoreApplication.mvpdProviderSubject = BehaviorSubject.create(flicoreApplication.mvpdProvider)
            sessionSubscription = flicoreApplication.mvpdProviderSubject
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.immediate())
                    ?.subscribe(object : Observer<MvpdProvider> {
                        override fun onCompleted() {}
                        override fun onError(e: Throwable) {}
                        // Flushes the auth tracker only when a non-null provider arrives and the
                        // tracker's firstEvent is set.
                        override fun onNext(mvpdProvider: MvpdProvider?) {
                            if (mvpdProvider != null) {
                                if (Analytics.authTracker.firstEvent) {
                                    Analytics.authTracker.flush()
                                }
                            }
                        }
                    })
        }
        if(FLIConfig.getInstance().auth.enabled){
            if (FLIConfig.getInstance().auth.tve) {
                (flicoreApplication.contentRepository as? ITveRepository)?.observeProviders()
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe(object : Observer<List<MvpdProvider>> {
                            // When the provider list completes, the stored provider, if there is
                            // one, is pushed into the subject, which runs the flush path above.
                            override fun onCompleted() {
                                flicoreApplication.mvpdProvider?.let {
                                    flicoreApplication.mvpdProviderSubject?.onNext(it)
                                }
                            }

                            override fun onError(e: Throwable?) {}

                            // The parameter shadows the field, so this@MainActivity is needed to
                            // store the list.
                            override fun onNext(channels: List<MvpdProvider>) {
                                this@MainActivity.channels = channels
                            }
                        })
            }
            // Logs in with saved credentials, if any. An error marks the tracker UNAUTHENTICATED
            // and a true result marks it AUTHENTICATED, while false or null leaves its state
            // unchanged. Without TVE the tracker is flushed here; with TVE, flushing waits for a
            // provider in the subscriber above.
            flicoreApplication.authService?.credentials?.let {
                this.authenticate(it,
                        { throwable, isAuthenticated ->
                            if (throwable != null) {
                                Analytics.authTracker.setState(AuthState.UNAUTHENTICATED)
                            } else if (isAuthenticated != null && isAuthenticated) {
                                Analytics.authTracker.setState(AuthState.AUTHENTICATED)
                            }
                            if (!FLIConfig.getInstance().auth.tve) {
                                Analytics.authTracker.flush()
                            }
                        }
                )
            }
        }
        if (FliConfig.integration().isEnabled()) {
            Integration.start(this)
        }
        if(FLIConfig.getInstance().analytics.videoMonitor.enabled) {
            flicoreApplication.videoMonitor?.initialize(this)
        }
        if(FLIConfig.getInstance().live.enabled) {
            // startPolling then queues its own repeats on handler.
            startPolling()
        }
        // Sends system UI visibility changes to the top screen's view through
        // SystemUiVisibilityForwarder.
        window.decorView.setOnSystemUiVisibilityChangeListener(SystemUiVisibilityForwarder)
        // Applies the config held now, then applies it again with the result of loading "license"
        // when the loader calls back. That second call can show or clear the license overlay.
        setConfig(FLIConfig.getInstance())
        FLIConfigManager.getInstance(applicationContext).load("license") {
            setConfig(
                    it)
        }
        shouldShowSplashOverlay = false
    }

    override fun onPause() {
        super.onPause()
        // Cancels the provider subscription made in onResume, if one was made.
        sessionSubscription?.let {
            it.unsubscribe()
        }
    }

    /**
     * Builds the target screen, then navigates only if the enum name differs from the simple class
     * name of SingleActivity.c().a(). For example, MenuScreen.HomeScreen while a HomeScreen is on
     * top compares "HomeScreen" with "HomeScreen" and does not navigate. Any value not listed
     * throws Error.
     */
    override fun onOptionSelected(screen: MenuScreen) {
        val navigator = SingleActivity.c()
        val currentTag = navigator.a()::class.java.simpleName
        val nextNav = when (screen) {
            MenuScreen.HomeScreen -> HomeScreen()
            MenuScreen.OptionsScreen -> OptionsScreen()
            MenuScreen.ContentScreen -> ContentScreen()
            MenuScreen.GridScreen -> GridScreen()
            MenuScreen.ChannelsScreen -> ChannelsScreen()
            MenuScreen.SecondGridScreen -> SecondGridScreen()
            MenuScreen.UserMediaScreen -> UserMediaScreen()
            MenuScreen.SearchScreen -> SearchScreen()
            MenuScreen.GuideScreen -> {
                // Removes every pending callback on handler, which ends the startPolling repeat
                // chain. This happens even when no navigation follows.
                handler.removeCallbacksAndMessages(null)
                GuideScreen(GuideQuery())
            }
            MenuScreen.SimpleGuideScreen -> SimpleGuideScreen()
            else -> throw Error("Invalid Screen")
        }
        if (screen.name != currentTag) {
            // Raised before switching screens. In this class, only onCreate and setConfig lower
            // it.
            loadingDialogShown = true
            navigator.d(nextNav)
        }
    }

    /**
     * Accepts only SecondHomeScreen. content goes through an as? cast, so a ContentItem that is
     * not a Content reaches the screen as null.
     */
    override fun onOptionSelected(screen: MenuScreen, content: ContentItem?) {
        val navigator = SingleActivity.c()
        val currentTag = navigator.a()::class.java.simpleName
        val nextNav = when (screen) {
            MenuScreen.SecondHomeScreen -> SecondHomeScreen(content as? Content)
            else -> throw Error("Invalid Option Selected")
        }
        if (screen.name != currentTag) {
            loadingDialogShown = true
            navigator.d(nextNav)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the menu view that onCreate may have attached.
        navigationMenuPresenter.detachView()
    }

    /**
     * Each call subscribes to liveStatus, then queues the next call on handler after FLIConfig
     * live.interval milliseconds. For example, 30000 repeats every 30 seconds until the handler's
     * callbacks are removed.
     */
    private fun startPolling() {
        val dataRepository = flicoreApplication.contentRepository
        dataRepository?.liveStatus()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<Content> {
                    override fun onCompleted() {}
                    override fun onError(e: Throwable) {}
                    // Stores the item and passes it on only if the top screen is a HomeScreen. The
                    // live indicator shows only for a Video whose videoInfo.isLive is true; any
                    // other content, or null, turns it off.
                    override fun onNext(content: Content?) {
                        liveStatus = content
                        (SingleActivity.c().a() as? HomeScreen)?.setLiveStatus(liveStatus)
                        navigationMenuPresenter.view?.setLiveIndicatorVisible((liveStatus as? Video)?.videoInfo?.isLive ?: false)
                    }
                })
        handler.postDelayed({ startPolling() },
                FLIConfig.getInstance().live.interval)
    }

    /**
     * A blank or whitespace-only user or password fails at once with an Error and a null result,
     * and the service is not called. Otherwise the service's result is forwarded unchanged. If
     * authService is null, the callback is never called.
     */
    fun authenticate(credentials: UserCredentials,
                        callback: ((throwable: Throwable?, isAuthenticated: Boolean?) -> Unit)? = null) {
        if (credentials.user.isBlank() || credentials.password.isBlank()){
            callback?.invoke(Error("Invalid User Credentials"), null)
        }
        else{
            flicoreApplication.authService?.loginWithCredentials(credentials.user , credentials.password,
                    { throwable, isValidLogin ->
                        callback?.invoke(throwable, isValidLogin)
                    })
        }
    }

    /**
     * An unlicensed config hides the loading flag, shows license_facade and opens an error dialog.
     * A licensed config detaches dialogPresenter's view and hides the facade.
     */
    fun setConfig(config: FLIConfigModel) {
        if (!config.isLicensed()) {
            if (overlayHolder == null) {
                shouldShowLoadingDialog = false
                val licenseFacade = findViewById<View>(R.id.license_facade)
                licenseFacade?.visibility = View.VISIBLE
                val callback: () -> Unit = {
                    if (!FLIConfig.getInstance().isLicensed()) {
                        finishAffinity()
                    }
                }
                val dialog = DialogPresets.errorDialog(this)
                        .setPositiveText(resources.getString(R.string.error_ok))
                dialog.positiveButtonAction = callback
                dialog.dismissAction = callback
                overlayDialog = dialog
                showDialog(dialog)
            }
        } else {
            dialogPresenter.detachView()
            val licenseFacade = findViewById<View>(R.id.license_facade)
            licenseFacade?.visibility = View.GONE
        }
    }

    /**
     * Back is handled in order, and the first match wins. An open dialog is detached first. Next,
     * a screen overlay is rendered into overlayContainer and cleared. Next, on TV, with the menu
     * enabled, SingleActivity.c().b() true and the menu unfocused, the menu is expanded. Only if
     * none of these apply does the default back run.
     */
    override fun onBackPressed() {
        if (dialogPresenter.hasBoundView()) {
            dialogPresenter.detachView()
        }
        else if (screenOverlayPresenter.overlay != null){
            screenOverlayPresenter.overlay?.renderLayout(screenOverlayPresenter.overlayContainer)
            screenOverlayPresenter.overlay = null
        }
        else if (
                FLIConfig.getInstance().navigation.navigationMenu.enabled
                &&
                SingleActivity.c().b()
                &&
                !(findViewCached(R.id.navigationMenu) as NavigationMenuListView).hasFocus()
                &&
                DeviceUtils.isTv(this)
                ) {
            navigationMenuPresenter.setExpanded(true)
        }
        else{
            super.onBackPressed()
        }
    }

    override fun onNavigate(actionBarConfig: ActionBarConfig) {
        // After each navigation, a screen whose view is not a RotatableView is locked to sensor
        // portrait. RotatableView screens keep the current setting.
        if (SingleActivity.c().a().view !is RotatableView) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    /** Key presses reach the top screen first (MENU, BACK); what it leaves goes the usual way. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
            (SingleActivity.c().a() as? BaseScreen<*>)?.onKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)

    /**
     * Mirrors onKeyDown for key releases: the top BaseScreen goes first, and the superclass
     * handles the key only if the screen returns false.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean =
            (SingleActivity.c().a() as? BaseScreen<*>)?.onKeyUp(keyCode, event) == true || super.onKeyUp(keyCode, event)

    override fun setOrientation(orientation: Int) {
        // Backs OrientationRequestDelegate by setting requestedOrientation directly.
        requestedOrientation = orientation
    }

    override fun applyVisibility(flag: Int) {
        // Replaces the whole systemUiVisibility flag set rather than adding bits to it.
        window.decorView.systemUiVisibility = flag
    }


    /**
     * A singleton that holds no activity reference. At each change it reads the top screen's view
     * through SingleActivity.c(), forwards the change only if that view is a listener, and logs a
     * warning otherwise.
     */
    object SystemUiVisibilityForwarder : View.OnSystemUiVisibilityChangeListener {
        override fun onSystemUiVisibilityChange(visibility: Int) {
            val currentView = SingleActivity.c().a().view
            if (currentView is View.OnSystemUiVisibilityChangeListener) {
                currentView.onSystemUiVisibilityChange(visibility)
            } else {
                Log.w("BaseActivity",
                        "Warning: System UI visibility changed but current view is not setup to listen to it.")
            }
        }
    }

    fun showDialog(dialogData: DialogData) {
        // Shows the dialog through dialogPresenter. onBackPressed detaches it first, and setConfig
        // detaches it when licensed.
        dialogPresenter.attachView(dialogData)
    }

    fun refreshNavigationMenu(){
        navigationMenuPresenter?.reload()
    }

    fun setToolbarLogo(url: String) {
        // Ion loads the url into toolbar_logo. If the layout has no toolbar_logo, the cast throws.
        Ion.with(this)
                .load(url)
                .intoImageView(findViewCached(R.id.toolbar_logo) as ImageView)
    }

    fun findViewCached(id: Int): View? {
        // Looks each id up once and serves it from viewCache after that, so a view replaced later
        // under the same id is not seen.
        return viewCache.getOrPut(id) { findViewById<View>(id) }
    }
}

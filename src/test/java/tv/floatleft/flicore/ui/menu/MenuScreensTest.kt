/*
 * Checks the options menu and the screens its items open in MobileActivity, running under the
 * client application class. setUp builds the activity and saves the config model. Tests replace
 * the config through useBundledConfigWith or configure, and sign in by setting a user id on the
 * auth provider's session store, so tearDown logs out and restores the model. Navigation goes
 * through helpers: optionsList shows a new OptionsScreen, labels renders each row to read its
 * text, open finds an item by key and clicks it, and tap clicks a view by id. Between steps the
 * tests call SingleActivity.c().c() and then idle().
 */
package tv.floatleft.flicore.ui.menu

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import com.tortarix.magellan.Screen
import com.tortarix.magellan.ScreenView
import com.tortarix.magellan.support.SingleActivity
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import tv.floatleft.flicore.ui.startServer
import tv.floatleft.flicore.ui.useBundledConfigWith
import tv.floatleft.flicore.ui.show
import tv.floatleft.flicore.ui.idle
import tv.floatleft.flicore.ui.waitFor
import tv.floatleft.flicast.nbc.universal.ClientApp
import tv.floatleft.flicast.nbc.universal.auth.NbcAuthProvider
import tv.floatleft.flicore.BuildInfo
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.devicelinking.DeviceLinkingScreen
import tv.floatleft.flicore.ui.favorites.FavoritesScreen
import tv.floatleft.flicore.ui.iap.PaywallScreen
import tv.floatleft.flicore.ui.iap.SignInScreen
import tv.floatleft.flicore.ui.iap.SubscribeScreen
import tv.floatleft.flicore.ui.mvpd.MvpdListScreen
import tv.floatleft.flicore.ui.menu.appinfo.AppInfoScreen
import tv.floatleft.flicore.ui.menu.legal.LegalScreen
import tv.floatleft.flicore.ui.menu.nielsen.optout.NielsenOptoutScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.menu.support.SupportScreen
import tv.floatleft.flicore.ui.menu.userpreferences.UserPreferencesScreen

/**
 * The options menu and its screens in the launcher activity, with the bundled config (plus, where
 * a test says so, the entries a release config adds).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ClientApp::class)
class MenuScreensTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    /**
     * Nullable and filled only after the activity is built, so tearDown restores the model this
     * test started with.
     */
    private var appModel: FLIConfigModel? = null

    @Before
    fun setUp() {
        server = startServer()
        activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        idle()
        appModel = FLIConfig.model
    }

    /** The bundled config with these entries in its shared section; the menu is theirs alone. */
    private fun configure(entries: String) {
        // The entries are inserted just before the resources key inside one JSON object, so
        // callers must end them with a comma, as the calls here do.
        useBundledConfigWith("""{"shared": {$entries
            "resources": {"strings": {"en": {}}, "fonts": {}, "colors": {}}}}""", dropMenu = true)
    }

    /** The signed-in user and the config model outlive the test otherwise. */
    @After
    fun tearDown() {
        // ?. skips the logout when the application has no auth service.
        activity.flicoreApplication.authService?.logout()
        FLIConfig.model = appModel
        server.stop()
    }

    @Test
    fun optionsListTheConfiguredItemsAndLegalOpensWithTheLinks() {
        // Only the appInfo links are overridden, and the legal screen is expected to show all
        // three of them.
        useBundledConfigWith("""{"shared": {"appInfo": {"termsOfUse": "https://terms.example/", "privacyPolicy": "https://privacy.example/", "eula": "https://eula.example/"}}}""")
        // Logged out: the USER section is left out, and headers need the social features.
        assertEquals(mainItems, labels(optionsList()))
        // The expected text is the help_text string formatted with the support address.
        assertEquals(activity.getString(R.string.help_text, "help@flicast.example"), activity.findViewById<TextView>(R.id.help_text).text.toString())

        // open reads the options list from the screen it casts to OptionsScreen, which the
        // optionsList call above has shown.
        val legal = open("LEGAL")
        assertTrue(legal is LegalScreen)
        val text = legal.view.findViewById<TextView>(R.id.policyText).text.toString()
        // The policy text is also the assertion message, so a failure prints what the screen
        // actually showed.
        assertTrue(text, text.contains("https://terms.example/") && text.contains("https://privacy.example/") && text.contains("https://eula.example/"))
    }

    @Test
    fun userPreferencesKeepTheTrackerSwitch() {
        val switch = show(UserPreferencesScreen()).findViewById<Switch>(R.id.user_preferences_trackerEvents_control)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.user_preferences_trackerEvents_container).visibility)
        // The bundled config's custom provider is off, so the switch starts off.
        assertFalse(switch.isChecked)
        // One click must persist: the same screen shown again has to read as checked.
        switch.performClick()

        SingleActivity.c().c()
        idle()
        assertTrue(show(UserPreferencesScreen()).findViewById<Switch>(R.id.user_preferences_trackerEvents_control).isChecked)
    }

    @Test
    fun theUserSectionShowsOnlyWhenLoggedInHeadedByTheUserId() {
        useBundledConfigWith("""{"shared": {"socialFeatures": true}}""")
        // With socialFeatures on, section headers appear, so MAIN heads the list; logged out,
        // there is no user section.
        assertEquals(listOf("MAIN") + mainItems, labels(optionsList()))

        (activity.flicoreApplication.authService as NbcAuthProvider).sessionStore.userId = "viewer1"
        assertEquals(listOf("MAIN") + mainItems + listOf("VIEWER1", "Subscriptions"), labels(optionsList()))
    }

    @Test
    fun anAppItemOpensItsUrlAndALoginOnlyItemSendsALoggedOutUserToTheAccountScreen() {
        // RELATED is an APP item that opens its url without login; MEMBERS names LegalScreen by
        // class name and needs login.
        configure(""""menu": {"MAIN": {"RELATED": {"screen": "APP", "url": "https://related.example/app", "authRequired": false},
            "MEMBERS": {"screen": "${LegalScreen::class.java.name}", "authRequired": true}}},""")
        optionsList()
        // Drops the intents started while the list was shown, so the next started activity is the
        // one the item sends.
        shadowOf(activity).clearNextStartedActivities()
        open("RELATED")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://related.example/app", intent.dataString)

        // Logged out, the login-only item opens the account screen instead of the screen it names.
        assertTrue(open("MEMBERS") is AccountScreen)
        SingleActivity.c().c()
        idle()
        // Signed in, the same item opens the screen it names.
        (activity.flicoreApplication.authService as NbcAuthProvider).sessionStore.userId = "viewer1"
        assertTrue(open("MEMBERS") is LegalScreen)
    }

    @Test
    fun supportAppInfoAndTheNielsenOptOutOpenFromTheMenu() {
        optionsList()
        val support = open("SUPPORT") as SupportScreen
        assertEquals(activity.getString(R.string.help_text, "help@flicast.example"), support.view.findViewById<TextView>(R.id.support_text).text.toString())
        SingleActivity.c().c()
        idle()

        val info = (open("APP_INFO") as AppInfoScreen).view
        // The build line must equal the version name the package manager reports for this package.
        assertEquals(activity.packageManager.getPackageInfo(activity.packageName, 0).versionName, info.findViewById<TextView>(R.id.app_info_build_txt).text.toString())
        val released = Instant.ofEpochMilli(BuildInfo.releaseTime).atZone(ZoneId.systemDefault())
        // The date is BuildInfo.releaseTime, read as epoch milliseconds in the system zone,
        // written month/day/year without zero padding.
        assertEquals("${released.monthValue}/${released.dayOfMonth}/${released.year}", info.findViewById<TextView>(R.id.app_info_release_date_txt).text.toString())
        assertEquals("Flicast, a video app", info.findViewById<TextView>(R.id.app_info_footer_text).text.toString())
        val footer = info.findViewById<View>(R.id.app_info_footer)
        assertEquals(View.VISIBLE, footer.visibility)
        shadowOf(activity).clearNextStartedActivities()
        footer.performClick()
        // The footer click starts an activity whose data is the vendor page.
        assertEquals("https://app-vendor.example/", shadowOf(activity).nextStartedActivity.dataString)
        SingleActivity.c().c()
        idle()

        // The opt-out page's own links stay in the web view; its app-scheme redirect goes back.
        val web = (open("NIELSEN_OPT_OUT") as NielsenOptoutScreen).view.findViewById<WebView>(R.id.webview)
        val client = shadowOf(web).webViewClient
        // By the WebViewClient contract, false leaves the load to the web view; true means the app
        // handled the URL itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://optout.example/next"))
        // The app-scheme URL is intercepted, and after idle the options screen is expected back.
        assertTrue(client.shouldOverrideUrlLoading(web, "nielsenappsdk://optout?status=1"))
        idle()
        assertTrue(SingleActivity.c().a() is OptionsScreen)
    }

    /**
     * The bundled config's account screens: logged out, the account item links the device and the login-only
     * favourites go to the account screen, whose sign-in is the TV provider's list; the paywall subscribes or signs in.
     */
    @Test
    fun theAccountItemsReachDeviceLinkingTheProviderLoginSubscribeAndSignIn() {
        optionsList()
        // Logged out, the account item leads to device linking rather than to the account screen.
        assertTrue(open("ACCOUNT") is DeviceLinkingScreen)
        optionsList()
        assertTrue(open("FAVORITES") is AccountScreen)
        // tap returns the screen reached after the click, and the cast expects the TV provider
        // list.
        val providers = tap(R.id.signInBtn) as MvpdListScreen
        // The country list is expected to become visible only later, so it is polled.
        waitFor("the TV provider's countries") { providers.view.findViewById<View>(R.id.countryList).visibility == View.VISIBLE }
        optionsList()
        assertTrue(open("SUBSCRIBE") is PaywallScreen)
        assertTrue(tap(R.id.subscribeBtn) is SubscribeScreen)
        SingleActivity.c().c()
        idle()
        // This sign-in tap comes after the SingleActivity.c().c() and idle() steps and must lead
        // to SignInScreen.
        assertTrue(tap(R.id.signInBtn) is SignInScreen)

        (activity.flicoreApplication.authService as NbcAuthProvider).sessionStore.userId = "viewer1"
        optionsList()
        assertTrue(open("ACCOUNT") is AccountScreen)
        optionsList()
        // Once signed in, the same two items open the account screen and the favourites.
        assertTrue(open("FAVORITES") is FavoritesScreen)
    }

    /**
     * The logged-out item labels in their expected order; the tests add the MAIN header or the
     * user section around them.
     */
    private val mainItems = listOf("Account", "Support", "Favorites", "Nielsen Opt-Out", "User Preferences", "Subscribe", "Legal", "App Info")

    /**
     * Clicks the view with this id inside the current screen's view, runs idle, then returns the
     * current screen.
     */
    private fun tap(id: Int): Screen<*> {
        (SingleActivity.c().a().view as View).findViewById<View>(id).performClick()
        idle()
        return SingleActivity.c().a()
    }

    /**
     * Shows a new OptionsScreen on each call, so the list reflects the current config and sign-in
     * state.
     */
    private fun optionsList() = show(OptionsScreen()).findViewById<ListView>(R.id.optionsList)

    /** The labels of the list's rows, section headers and items. */
    private fun labels(list: ListView) = (0 until list.adapter.count).map {
        // Each row is rendered without a convert view; item rows hold optionLabel and header rows
        // hold optionHeader, and the elvis takes whichever one is there.
        val row = list.adapter.getView(it, null, list)
        (row.findViewById<TextView>(R.id.optionLabel) ?: row.findViewById<TextView>(R.id.optionHeader)).text.toString()
    }

    /** Taps the item of the options list on top, and returns the screen then on top. */
    private fun open(key: String): Screen<*> {
        val list = (SingleActivity.c().a() as OptionsScreen).view.findViewById<ListView>(R.id.optionsList)
        // Items are map entries keyed by the item key; indexOfFirst gives -1 when no entry has
        // that key.
        val position = (0 until list.adapter.count).indexOfFirst { (list.adapter.getItem(it) as Map.Entry<*, *>).key == key }
        // Fires the list's item-click listener with the rendered row, its position and id 0.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        idle()
        return SingleActivity.c().a()
    }
}

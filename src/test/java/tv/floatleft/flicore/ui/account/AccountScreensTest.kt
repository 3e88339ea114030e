/*
 * Drives the account, purchase and device-linking screens inside a launched MobileActivity against
 * the local test server. Each test gets a server, an activity and, over the bundled config, auth
 * settings with tve and iap off. The tests act through views and the dialog overlay, poll with
 * waitFor for work done off the main thread, and check the server's own records over plain HTTP.
 * tearDown signs out, restores the saved config model, resets the billing store and stops the
 * server, since these outlast a test otherwise.
 */
package tv.floatleft.flicore.ui.account

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.tortarix.magellan.Screen
import com.tortarix.magellan.support.SingleActivity
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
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
import tv.floatleft.flicore.ui.loginsSince
import tv.floatleft.flicore.ui.waitFor
import tv.floatleft.flicast.nbc.universal.ClientApp
import tv.floatleft.flicast.nbc.universal.auth.NbcAuthProvider
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.devicelinking.DeviceLinkingScreen
import tv.floatleft.flicore.ui.iap.PaywallScreen
import tv.floatleft.flicore.ui.iap.PurchaseGooglePlaySubscriptionsScreen
import tv.floatleft.flicore.ui.iap.SubscribeScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen

/**
 * The account screens in the launcher activity of the app the manifest names, against the
 * stand-in server; the config picks the username/password view (neither TVE nor IAP).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ClientApp::class)
class AccountScreensTest {

    private lateinit var server: StubServer
    /**
     * Held as MainActivity, through which flicoreApplication and its authService are reached.
     */
    private lateinit var activity: MainActivity
    private var appModel: FLIConfigModel? = null

    @Before
    fun setUp() {
        server = startServer()
        activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        idle()
        // Saved before useBundledConfigWith replaces the model, so tearDown can put it back.
        appModel = FLIConfig.model
        useBundledConfigWith("""{"shared": {"auth": {"tve": false, "iap": false}}}""")
    }

    /** The signed-in user and the config model outlive the test otherwise. */
    @After
    fun tearDown() {
        activity.flicoreApplication.authService?.logout()
        FLIConfig.model = appModel
        // Clears whatever products or purchase result a test opened in BillingClient.Store.
        BillingClient.Store.reset()
        server.stop()
    }

    @Test
    fun signInShowsTheServersRefusalForAWrongPasswordAndTheSignedInPanelForAGoodOne() {
        val view = show(AccountScreen())
        // Fills in the fixed username viewer1 with the given password and taps sign in.
        fun signIn(password: String) {
            view.findViewById<EditText>(R.id.username_input).setText("viewer1")
            view.findViewById<EditText>(R.id.password_input).setText(password)
            view.findViewById<View>(R.id.signInBtn).performClick()
        }
        // For viewer1 the server refuses secret and accepts secret1 below.
        signIn("secret")
        // The title view may not exist yet, so a null counts as not shown.
        waitFor("the error dialog") { activity.findViewById<TextView>(R.id.overlayDialogTitle)?.text?.isNotEmpty() == true }
        assertEquals(activity.getString(R.string.authorization_error_title), dialogText(R.id.overlayDialogTitle))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.signInLayout).visibility)
        assertFalse(activity.flicoreApplication.authService!!.isLoggedIn)
        // Back closes the error dialog before the second attempt.
        activity.onBackPressed()

        // Taken just before the good sign-in, so loginsSince counts only this login.
        val since = System.currentTimeMillis()
        signIn("secret1")
        waitFor("the signed-in panel") { view.findViewById<View>(R.id.signOutLayout).visibility == View.VISIBLE }
        // The signed-in label ends with the username that was typed.
        assertTrue(view.findViewById<TextView>(R.id.signed_in_label).text.endsWith("viewer1"))
        // The user id the server answered is the one kept.
        assertEquals("u-1001", activity.flicoreApplication.authService!!.userId)
        assertTrue(activity.flicoreApplication.authService!!.isLoggedIn)
        // One LOGIN event of the analytics SDK reaches the stand-in's insights route.
        assertEquals(1, loginsSince(server, since))
    }

    @Test
    fun signOutRunsOnlyAfterTheConfirm() {
        val auth = activity.flicoreApplication.authService as NbcAuthProvider
        // Putting a user id straight into the session store signs the user in without any server
        // call.
        auth.sessionStore.userId = "viewer1"
        val view = show(AccountScreen())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.signOutLayout).visibility)
        assertTrue(view.findViewById<TextView>(R.id.signed_in_label).text.endsWith("viewer1"))

        view.findViewById<View>(R.id.signOutBtn).performClick()
        idle()
        // The first tap only asks for confirmation, so the user is still signed in.
        assertEquals(activity.getString(R.string.sign_out), dialogText(R.id.overlayDialogTitle))
        assertTrue(auth.isLoggedIn)

        // Only the dialog's positive button signs the user out and brings back the sign-in layout.
        activity.findViewById<View>(R.id.overlayDialogPositiveButton).performClick()
        idle()
        assertFalse(auth.isLoggedIn)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.signInLayout).visibility)
    }

    @Test
    fun storeProductsAreListedAndAPurchaseNotSetAsPaidEndsCanceled() {
        val monthly = SkuDetails("monthly", "Monthly", "$4.99")
        BillingClient.Store.open(listOf(monthly))
        val view = show(PurchaseGooglePlaySubscriptionsScreen(listOf(monthly)))
        // Only the purchase view: the config's account view is not stacked under it.
        assertEquals(1, view.childCount)
        val button = view.findViewById<TextView>(R.id.subscription_button)
        // The button text is the string resource formatted with the product's title and price.
        assertEquals(activity.getString(R.string.purchase_subscription_button_text_price, "Monthly", "$4.99"), button.text.toString())

        // With no purchase result set on the store, the click must end in the canceled dialog.
        button.performClick()
        idle()
        assertEquals(activity.getString(R.string.purchase_canceled_error_title), dialogText(R.id.overlayDialogTitle))
    }

    @Test
    fun deviceLinkingReplacesAnExpiredCodeAndClosesOnceTheServerMarksItActivated() {
        val since = System.currentTimeMillis()
        // Logged out, the menu's account item opens device linking.
        val list = show(OptionsScreen()).findViewById<ListView>(R.id.optionsList)
        // single() fails unless exactly one option has the account label.
        val account = (0 until list.adapter.count).single {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.optionLabel).text.toString() == activity.getString(R.string.ACCOUNT)
        }
        // A click on the account option, made while signed out, must open DeviceLinkingScreen.
        list.performItemClick(list.adapter.getView(account, null, list), account, 0)
        idle()
        val screen = SingleActivity.c().a() as DeviceLinkingScreen
        val codeView = screen.view.findViewById<TextView>(R.id.activation_code)
        // The code arrives from the server, so the test waits until the text is non-empty.
        waitFor("an activation code") { codeView.text.isNotEmpty() }
        val first = codeView.text.toString()

        // Advances the main looper by 300 s so the code's expiry is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300))
        waitFor("the expiry dialog") { activity.findViewById<TextView>(R.id.overlayDialogTitle)?.text?.isNotEmpty() == true }
        assertEquals(activity.getString(R.string.device_link_error_title), dialogText(R.id.overlayDialogTitle))
        activity.findViewById<View>(R.id.overlayDialogPositiveButton).performClick()
        // Confirming the expiry dialog must fetch a code different from the first one.
        waitFor("a new code") { codeView.text.toString() != first }
        assertFalse(activity.flicoreApplication.authService!!.isLoggedIn)

        // Activate shows the stand-in's activation page; the user posts its form with the new code, and the next poll sees it.
        screen.view.findViewById<View>(R.id.linkActBtn).performClick()
        // The activate button shows a WebView loaded with the server's activation page.
        val web = screen.view.findViewById<WebView>(R.id.webview)
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(server.baseUrl() + "/broadband/activate", shadowOf(web).lastLoadedUrl)
        val form = http("GET", "/broadband/activate")
        // The page's form must ask for code, username and password in that order.
        assertEquals(listOf("code", "username", "password"), Regex("<input[^>]* name=\"(\\w+)\"").findAll(form).map { it.groupValues[1] }.toList())
        // Posts the form to its own action as the user would, with the new code and
        // viewer2/secret2. The screen's next poll is expected to see the activation.
        http("POST", Regex("<form method=\"post\" action=\"([^\"]+)\"").find(form)!!.groupValues[1], "code=${codeView.text}&username=viewer2&password=secret2")
        waitFor("device linking to close") { SingleActivity.c().a() !is DeviceLinkingScreen }
        assertTrue(SingleActivity.c().a() is HomeScreen)
        // u-1002 is the id the server gives viewer2, and the app must keep it.
        assertEquals("u-1002", activity.flicoreApplication.authService!!.userId)
        assertTrue(activity.flicoreApplication.authService!!.isLoggedIn)
        assertEquals(1, loginsSince(server, since))
    }

    @Test
    fun theServersProductsReachTheStoreAndAPaidPurchaseIsRegisteredBeforeTheSuccessDialog() {
        // The store also lists a product the server does not name.
        BillingClient.Store.open(listOf(SkuDetails("tv.example.monthly", "Monthly", "$4.99"), SkuDetails("tv.example.weekly", "Weekly", "$1.99")))
        // The paywall's subscribe button leads to SubscribeScreen, where a username is entered.
        show(PaywallScreen()).findViewById<View>(R.id.subscribeBtn).performClick()
        idle()
        val subscribe = SingleActivity.c().a() as SubscribeScreen
        subscribe.view.findViewById<EditText>(R.id.username_input).setText("viewer3")
        subscribe.view.findViewById<View>(R.id.subscribeBtn).performClick()

        waitFor("the store's products") { SingleActivity.c().a() is PurchaseGooglePlaySubscriptionsScreen }
        val products = SingleActivity.c().a() as PurchaseGooglePlaySubscriptionsScreen
        // Only the product the server names is offered, so the weekly product in the store is
        // dropped.
        assertEquals(listOf("tv.example.monthly"), products.googlePlayProducts.map { it.sku })

        // With a result set (code 0 and one purchase carrying token-1), the click goes on to
        // registration and the success dialog, unlike the canceled case above.
        BillingClient.Store.setPurchaseResult(0, listOf(Purchase("tv.example.monthly", "token-1")))
        products.view.findViewById<View>(R.id.subscription_button).performClick()
        waitFor("the success dialog") { activity.findViewById<TextView>(R.id.overlayDialogTitle)?.text?.isNotEmpty() == true }
        assertEquals(activity.getString(R.string.purchase_success_title), dialogText(R.id.overlayDialogTitle))
        // Gets a bearer token from the server's token route for the GetPurchases call below.
        val token = JsonParser.parseString(http("POST", "/broadband/token", "grant_type=password&username=t&password=t"))
            .asJsonObject["access_token"].asString
        // The server must hold exactly one purchase for viewer3, for this product and token; the
        // success dialog seen above waited on this registration.
        assertEquals(listOf(mapOf("store" to "google", "user_id" to "viewer3", "product_id" to "tv.example.monthly", "purchase_token" to "token-1")),
            Gson().fromJson(http("GET", "/broadband/api/v1/services/GetPurchases/viewer3", bearer = token), List::class.java))
    }

    private fun dialogText(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** A request to the stand-in server from outside the app; the answer's body (it must be 200). */
    private fun http(method: String, path: String, form: String? = null, bearer: String? = null): String {
        // Goes straight to the server, outside the app's own network code.
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        bearer?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (form != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(form.toByteArray()) }
        }
        // Any status other than 200 fails the test, with the path as the message.
        assertEquals(path, 200, connection.responseCode)
        return connection.inputStream.bufferedReader().readText()
    }
}

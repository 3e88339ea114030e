package tv.floatleft.flicore.ui.account

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.tortarix.magellan.Screen
import com.tortarix.magellan.a.a_2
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
import tv.floatleft.flicore.ui.show
import tv.floatleft.flicore.ui.idle
import tv.floatleft.flicast.nbc.universal.ClientApp
import tv.floatleft.flicast.nbc.universal.auth.NbcAuthProvider
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.iap.PurchaseGooglePlaySubscriptionsScreen

/**
 * The account screens in the launcher activity of the app the manifest names, against the
 * stand-in server; the config picks the username/password view (neither TVE nor IAP).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ClientApp::class)
class AccountScreensTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        server = startServer()
        activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        idle()
    }

    @After
    fun tearDown() {
        BillingClient.Store.reset()
        server.stop()
    }

    @Test
    fun signInFailureShowsTheErrorAndKeepsTheForm() {
        val view = show(AccountScreen())
        view.findViewById<EditText>(R.id.username_input).setText("viewer1")
        view.findViewById<EditText>(R.id.password_input).setText("secret")
        view.findViewById<View>(R.id.signInBtn).performClick()
        idle()

        // The TV-provider auth offers no password sign-in, so the auth service's error is shown.
        assertEquals(activity.getString(R.string.authorization_error_title), dialogText(R.id.overlayDialogTitle))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.signInLayout).visibility)
        assertFalse(activity.flicoreApplication.authService!!.isLoggedIn)
    }

    @Test
    fun signOutRunsOnlyAfterTheConfirm() {
        val auth = activity.flicoreApplication.authService as NbcAuthProvider
        auth.sessionStore.userId = "viewer1"
        val view = show(AccountScreen())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.signOutLayout).visibility)
        assertTrue(view.findViewById<TextView>(R.id.signed_in_label).text.endsWith("viewer1"))

        view.findViewById<View>(R.id.signOutBtn).performClick()
        idle()
        assertEquals(activity.getString(R.string.sign_out), dialogText(R.id.overlayDialogTitle))
        assertTrue(auth.isLoggedIn)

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
        assertEquals(activity.getString(R.string.purchase_subscription_button_text_price, "Monthly", "$4.99"), button.text.toString())

        button.performClick()
        idle()
        assertEquals(activity.getString(R.string.purchase_canceled_error_title), dialogText(R.id.overlayDialogTitle))
    }

    private fun dialogText(id: Int) = activity.findViewById<TextView>(id).text.toString()
}

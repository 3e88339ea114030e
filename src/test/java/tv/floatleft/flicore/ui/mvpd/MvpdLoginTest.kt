/*
 * Drives the TV-provider sign-in from the provider list screen through the login web view, under
 * Robolectric with a StubServer. setUp starts the server first, then builds and sets up the
 * launcher activity. tearDown logs out and stops the server. The single test picks the first
 * country and then the first provider, and checks the URL loaded into the web view. It then passes
 * the redirect to the web view client by hand and checks the success layout, the count of recorded
 * logins and that a newly built auth provider still holds the selected provider.
 */
package tv.floatleft.flicore.ui.mvpd

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import com.tortarix.magellan.support.SingleActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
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
import tv.floatleft.flicore.ui.idle
import tv.floatleft.flicore.ui.loginsSince
import tv.floatleft.flicast.nbc.universal.ClientApp
import tv.floatleft.flicast.nbc.universal.auth.NbcAuthProvider
import tv.floatleft.flicast.nbc.universal.data.nbc.datasources.NbcDataStore
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.base.MainActivity

/**
 * The TV-provider login of the bundled TVE config in the launcher activity, against the stand-in server's
 * country and provider lists.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ClientApp::class)
class MvpdLoginTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        server = startServer()
        activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        idle()
    }

    /** The signed-in provider outlives the test otherwise. */
    @After
    fun tearDown() {
        // authService is nullable, and the ?. skips the logout when the application has none.
        activity.flicoreApplication.authService?.logout()
        server.stop()
    }

    @Test
    fun providerLoginEndsAtTheRedirectAndKeepsTheProvider() {
        // Read before any navigation so that loginsSince counts only the login events sent during
        // this test.
        val since = System.currentTimeMillis()
        val screen = MvpdListScreen()
        SingleActivity.c().d(screen)
        val countries = listed(screen.view, R.id.countryList)
        // The country pick comes before the provider list is awaited. The !! throws if position 0
        // has no bound view holder, which listed guards against by requiring laid-out children.
        countries.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val providers = listed(screen.view, R.id.providerList)
        providers.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()

        val login = SingleActivity.c().a() as MvpdLoginScreen
        val webView = login.view.findViewById<WebView>(R.id.webview)
        assertEquals("http://127.0.0.1:18080/mvpd/login/101", shadowOf(webView).lastLoadedUrl)
        // Handing the redirect URL to the client plays the provider's redirect. The assertion
        // requires the client to claim the URL (return true) rather than let the web view load it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "adobepass://android.app"))
        idle()
        assertEquals(View.VISIBLE, login.view.findViewById<View>(R.id.success_layout).visibility)
        // One LOGIN event (1002) of the analytics SDK reaches the stand-in's insights route.
        assertEquals(1, loginsSince(server, since))

        // A restart builds the auth provider again from what it stored.
        val restarted = NbcAuthProvider(activity.flicoreApplication, NbcDataStore(activity.flicoreApplication, FLIConfig.getInstance().api))
        assertEquals("Riverside Cable", restarted.sessionStore.selectedProvider?.displayName)
    }

    /** Waits for the list the server's answer fills. */
    private fun listed(root: View, id: Int): RecyclerView {
        // Polls at most 100 times with a 50 ms sleep each, so about five seconds plus the idling.
        // All three checks are needed: the list is visible, its adapter is non-empty, and children
        // are laid out so that findViewHolderForAdapterPosition(0) is not null.
        repeat(100) {
            idle()
            val list = root.findViewById<RecyclerView>(id)
            if (list.visibility == View.VISIBLE && (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0) return list
            Thread.sleep(50)
        }
        // Uses the id's resource entry name so that a timeout names the list that stayed empty.
        throw AssertionError("nothing listed in ${root.resources.getResourceEntryName(id)}")
    }
}

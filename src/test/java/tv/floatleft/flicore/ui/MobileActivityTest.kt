/*
 * Launches MobileActivity under the client application against the local test server and checks
 * what it shows and how it navigates. launch() builds and resumes the activity, then calls
 * SingleActivity.c().a with NO_ANIM and idles the main looper before the test inspects anything.
 * Each test starts its own server, and every test stops it in tearDown. The last two tests drive
 * activity lifecycles by hand to check the visibility tracker and the navigator's listeners.
 */
package tv.floatleft.flicore.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.tortarix.magellan.NavigationType
import com.tortarix.magellan.Navigator
import com.tortarix.magellan.support.SingleActivity
import java.time.Duration
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubserver.StubServer
import tv.floatleft.flicast.nbc.universal.ClientApp
import tv.floatleft.flicore.R
import tv.floatleft.flicore.info.ApplicationVisibility
import tv.floatleft.flicore.ui.custom.dialog.overlay.InputDialog
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.navigationmenu.MenuScreen
import tv.floatleft.flicore.ui.search.SearchScreen

/**
 * The launcher as the manifest starts it, against the stand-in server. The licence server refuses,
 * so every test runs behind the licence facade.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ClientApp::class)
class MobileActivityTest {

    private lateinit var server: StubServer
    /**
     * Set by launch(); the later tests use it to send intents and step the activity through pause,
     * stop and destroy.
     */
    private lateinit var controller: ActivityController<MobileActivity>

    @Before
    fun setUp() {
        // startServer retries while an earlier test's server still holds the port.
        server = startServer()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun launch(): MobileActivity {
        // setup() runs create, start, resume and visible in turn.
        controller = Robolectric.buildActivity(MobileActivity::class.java).setup()
        SingleActivity.c().a(NavigationType.NO_ANIM)
        idle()
        return controller.get()
    }

    @Test
    fun startShowsTheLicenceFacadeAndDismissingItsDialogClosesTheApp() {
        val activity = launch()
        assertTrue(SingleActivity.c().a() is HomeScreen)
        // The licence facade and its dialog must both be visible as soon as the app starts.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.license_facade).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.dialog_container).visibility)

        // Back closes the dialog first; the licence is still refused, so the app closes.
        activity.onBackPressed()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.dialog_container).visibility)
        // Back only hid the dialog, yet the activity must already be finishing.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun homeRowsShowTheirItemsTitles() {
        val activity = launch()
        val home = SingleActivity.c().a() as HomeScreen
        // Polls up to 50 times at 300 ms of looper time each, and idles only while the content is
        // not loaded.
        repeat(50) { if (!home.isContentLoaded()) idle() }
        // Takes the first category that has any items; the title also serves as the assertion
        // message when the rows do not show it.
        val first = home.categories!!.first { it.content.isNotEmpty() }.content.first().title
        assertTrue(first, texts(activity.findViewById(R.id.rowList)).contains(first))
    }

    @Test
    fun searchIconOpensSearchAndTheBackArrowReturns() {
        val activity = launch()
        activity.findViewById<View>(R.id.search_icon).performClick()
        idle()
        assertTrue(SingleActivity.c().a() is SearchScreen)

        // The back arrow has no id, so the first ImageButton among the toolbar's children is
        // clicked.
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        idle()
        assertTrue(SingleActivity.c().a() is HomeScreen)
    }

    @Test
    fun menuOptionOpensItsScreenOnceAndADeepLinkReturnsToTheRoot() {
        val activity = launch()
        activity.onOptionSelected(MenuScreen.SearchScreen)
        idle()
        val search = SingleActivity.c().a()
        assertTrue(search is SearchScreen)
        // The screen already shown is not opened again.
        activity.onOptionSelected(MenuScreen.SearchScreen)
        idle()
        // assertSame requires the very instance from the first selection, not just another
        // SearchScreen.
        assertSame(search, SingleActivity.c().a())

        // newIntent alone only hands the intent over; pause and resume let the activity act on the
        // deep link before idling.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("FliCast://show/1"))).pause().resume()
        idle()
        assertTrue(SingleActivity.c().a() is HomeScreen)
    }

    @Test
    fun inputDialogsPositiveButtonWaitsForNonBlankText() {
        val activity = launch()
        val dialog = InputDialog(activity)
        activity.showDialog(dialog)
        val positive = dialog.findViewById<View>(R.id.overlayDialogPositiveButton)
        // Whitespace-only text counts as blank, so the positive button stays disabled.
        dialog.findViewById<EditText>(R.id.inputField).setText("  ")
        assertFalse(positive.isEnabled)
        dialog.findViewById<EditText>(R.id.inputField).setText("news")
        assertTrue(positive.isEnabled)
    }

    @Test
    fun goingFromOneActivityToAnotherKeepsTheAppInTheForeground() {
        // The tracker reports on its own timer thread once a change has settled.
        val seen = Collections.synchronizedList(mutableListOf<String>())
        // The tracker is registered on the application so it sees both the launcher and the plain
        // Activity built later.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(ApplicationVisibility.ActivityLifecycleTracker(
                object : ApplicationVisibility.VisibilityTracker() {
                    override fun onForeground() { seen += "foreground" }
                    override fun onBackground() { seen += "background" }
                }))
        launch()
        // The next activity comes up after the launcher pauses and before it stops.
        controller.pause()
        // The tracker reports from its own timer thread, so real sleeps are needed, not looper
        // idling.
        Thread.sleep(100)
        // The second activity is resumed before the launcher stops. Only one foreground report,
        // and no background report, is expected at this point.
        val next = Robolectric.buildActivity(Activity::class.java).setup()
        controller.stop()
        Thread.sleep(100)
        assertEquals(listOf("foreground"), seen.toList())
        next.pause().stop()
        // Waits up to 50 × 20 ms for the background report once the last activity stops.
        for (i in 0 until 50) if (seen.size < 2) Thread.sleep(20)
        assertEquals(listOf("foreground", "background"), seen.toList())
    }

    @Test
    fun aClosedLauncherLeavesNoNavigationMenuListeningToTheNavigator() {
        launch()
        // The list is read once and then checked again after destroy. The assertion expects that
        // same list object to shrink, not a copy taken before the launcher closed.
        val listeners = Navigator::class.java.getDeclaredField("lifecycleListeners")
                .apply { isAccessible = true }.get(SingleActivity.c()) as List<*>
        val open = listeners.size
        controller.pause().stop().destroy()
        // Closing the launcher must remove exactly one listener.
        assertEquals(open - 1, listeners.size)
    }

    /**
     * Collects the text of every TextView under the view, depth first; other leaf views add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Inside this class this private idle, with its 300 ms step, is called instead of the
     * package-level idle().
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
}

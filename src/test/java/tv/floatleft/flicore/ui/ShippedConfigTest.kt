/*
 * Starts the launcher with the bundled config left as shipped and checks the navigation menu's
 * labels and the screen each label opens. freshLauncher clears the static field first so no
 * earlier activity's screens remain. Menu items are read by binding them through the adapter, not
 * by looking at laid-out rows.
 */
package tv.floatleft.flicore.ui

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.tortarix.magellan.NavigationType
import com.tortarix.magellan.Screen
import com.tortarix.magellan.support.SingleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer
import tv.floatleft.flicast.nbc.universal.ClientApp
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.channels.ChannelsScreen
import tv.floatleft.flicore.ui.guide.GuideScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.search.SearchScreen
import tv.floatleft.flicore.ui.usermedia.UserMediaScreen

/** The launcher with the bundled config as it ships (no config injected): what its navigation menu opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ClientApp::class)
class ShippedConfigTest {

    private lateinit var server: StubServer
    private lateinit var activity: MobileActivity
    /**
     * A getter, so every read queries SingleActivity again instead of keeping the first result.
     */
    private val current get() = SingleActivity.c().a()

    @Before
    fun setUp() {
        server = startServer()
        activity = freshLauncher().get()
        idle()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun theNavigationMenuOpensChannelsMyMediaTheGuideSearchAndTheOptions() {
        // The labels must match in this order, Home included.
        assertEquals(listOf("Home", "Channels", "My Media", "Guide", "Search", "Options"), menuLabels())
        mapOf("Channels" to ChannelsScreen::class, "My Media" to UserMediaScreen::class, "Guide" to GuideScreen::class,
                "Search" to SearchScreen::class, "Options" to OptionsScreen::class).forEach { (label, screen) ->
            assertTrue(label, screen.isInstance(fromMenu(label)))
            // After each label the same SingleActivity.c().a call with NO_ANIM that launch() makes
            // is repeated, followed by idling, before the next label is tapped.
            SingleActivity.c().a(NavigationType.NO_ANIM)
            idle()
        }
    }

    private fun menu() = activity.findViewById<RecyclerView>(R.id.navigationMenuList)

    /**
     * Each position is bound into a new holder by bound(), so every item is read whatever
     * RecyclerView has laid out. An adapter with no items gives an empty list.
     */
    private fun menuLabels() = menu().adapter!!.let { adapter ->
        (0 until adapter.itemCount).map { adapter.bound(menu(), it).findViewById<TextView>(R.id.navigationMenuItemText).text.toString() }
    }

    /** Taps the navigation menu's item and returns the screen then on top. */
    private fun fromMenu(label: String): Screen<*> {
        // Clicks a freshly bound item view for the label, not a row on screen; a missing label
        // gives index -1.
        menu().adapter!!.bound(menu(), menuLabels().indexOf(label)).performClick()
        idle()
        return current
    }
}

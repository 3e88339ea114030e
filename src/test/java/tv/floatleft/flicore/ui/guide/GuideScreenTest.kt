/*
 * Exercises the guide screen in MobileActivity in two ways: opened from the menu with no schedule,
 * and opened from a home screen with a schedule fetched through the content repository. setUp
 * saves the config model after the activity is built, and tearDown restores it because openGuide
 * replaces it with useBundledConfigWith. openGuide loads categories, fetches a channel's playlist
 * for one country, sets its title and stream URL, then shows the home screen and selects the guide
 * from it. The tests then inspect the schedule list, the no-guide and no-stream views, the player
 * controls that touches toggle, and back navigation.
 */
package tv.floatleft.flicore.ui.guide

import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.tortarix.magellan.support.SingleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.data.captions.source.CaptionsPreferencesDataSource
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.data.domain.ScheduleEntry
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.useBundledConfigWith
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.idle
import tv.floatleft.flicore.ui.navigationmenu.MenuScreen
import tv.floatleft.flicore.ui.show
import tv.floatleft.flicore.ui.startServer
import tv.floatleft.flicore.ui.waitFor

/** The live guide in the launcher activity, against the stand-in server's guide data. */
@RunWith(RobolectricTestRunner::class)
class GuideScreenTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    /**
     * Nullable and filled only after the activity is built, so it holds the model the app set up
     * for this test.
     */
    private var appModel: FLIConfigModel? = null

    @Before
    fun setUp() {
        server = startServer()
        activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        idle()
        appModel = FLIConfig.model
    }

    /** The config model outlives the test otherwise. */
    @After
    fun tearDown() {
        FLIConfig.model = appModel
        server.stop()
    }

    @Test
    fun theMenusGuideWithNoScheduleShowsTheNoGuideState() {
        // Opened from the menu with no schedule fetched beforehand, the guide is expected to reach
        // its no-guide state.
        activity.onOptionSelected(MenuScreen.GuideScreen)
        idle()
        val guide = SingleActivity.c().a() as GuideScreen
        waitFor("the no-guide state") { guide.view.findViewById<View>(R.id.no_guide).visibility == View.VISIBLE }
        // A null adapter counts as zero groups, so the check passes whether the adapter is missing
        // or empty.
        assertEquals(0, guide.view.findViewById<ExpandableListView>(R.id.guide_expandableListView).expandableListAdapter?.groupCount ?: 0)
        waitFor("the loading dialog hidden") { !activity.loadingDialogShown }
    }

    @Test
    fun aScheduleIsListedInPortraitAndWithoutALiveStreamTheNoLiveStreamStateClosesTheGuide() {
        val home = HomeScreen()
        // An empty stream URL means there is no live stream; with enableNoStreamError on, the
        // no-live-stream view is expected.
        val channel = openGuide(home, "")
        val guide = SingleActivity.c().a() as GuideScreen
        val list = guide.view.findViewById<ExpandableListView>(R.id.guide_expandableListView)
        // Waits for one group per schedule item of the fetched channel.
        waitFor("the schedule") { list.expandableListAdapter?.groupCount == channel.items.size }
        assertEquals(View.VISIBLE, list.visibility)
        assertTrue((list.expandableListAdapter.getGroup(0) as ScheduleEntry).live)
        assertEquals(View.VISIBLE, guide.view.findViewById<View>(R.id.no_live_stream).visibility)
        assertEquals(View.GONE, guide.view.findViewById<View>(R.id.no_guide).visibility)

        // Confirming must return to the exact home instance, hence the identity check with ===.
        guide.view.findViewById<View>(R.id.no_live_stream_confirm).performClick()
        idle()
        assertTrue(SingleActivity.c().a() === home)
    }

    @Test
    fun theLiveStreamPlaysUnderOverlayControlsThatATouchTogglesAndThatHideAgainByThemselves() {
        val home = HomeScreen()
        // A non-empty URL on the loopback address gives the player a stream to play.
        openGuide(home, "http://127.0.0.1:18080/media/live-syfy.mp4")
        val view = (SingleActivity.c().a() as GuideScreen).view
        val player = view.findViewById<SimpleExoPlayerView>(R.id.guide_player_view)
        // Polls the boolean the test reads from the player; a null player counts as false.
        waitFor("the live player") { player.player?.f() == true }
        assertEquals("Syfy Live", view.findViewById<TextView>(R.id.guide_title_txt).text)
        // A stream plays even with the no-stream error on.
        assertEquals(View.GONE, view.findViewById<View>(R.id.no_live_stream).visibility)

        val controls = view.findViewById<View>(R.id.guide_live_controls)
        // The first touch hides the controls, so they are visible when the guide opens; the second
        // touch shows them again.
        touch(player)
        assertEquals(View.INVISIBLE, controls.visibility)
        touch(player)
        assertEquals(View.VISIBLE, controls.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.guide_back_button).visibility)
        // No touch here: the controls must go invisible on their own, which waitFor polls for.
        waitFor("the controls to hide by themselves") { controls.visibility == View.INVISIBLE }

        // Shown again: CC turns captions on for later plays too; back leaves the guide.
        touch(player)
        view.findViewById<View>(R.id.cc_toggle_button).performClick()
        // Reads the preference through a new data source over the default shared preferences, so
        // the setting is checked as stored and not as view state.
        assertTrue(CaptionsPreferencesDataSource(PreferenceManager.getDefaultSharedPreferences(activity)).isCaptionsEnabled())
        view.findViewById<View>(R.id.guide_back_button).performClick()
        idle()
        assertTrue(SingleActivity.c().a() === home)
    }

    /**
     * Syfy's schedule for the "us" country, as the simple guide loads it, opened from the home
     * screen, with the config's no-stream error on and no navigation menu (with one, the guide keeps no back button).
     */
    private fun openGuide(home: HomeScreen, stream: String): Channel2 {
        useBundledConfigWith("""{"shared": {"guide": {"enableNoStreamError": true}, "navigation": {"navigationMenu": {"enabled": false}}}}""")
        val repository = (activity.application as FliApplication).contentRepository!!
        repository.fetchCategories("Syfy").toBlocking().single()
        // Fetches the playlist for a blank Channel2 and the "us" country; single() fails unless
        // exactly one channel is emitted.
        val channel = repository.fetchPlaylistFor(Channel2(), "us").toBlocking().single()
        channel.title = "Syfy Live"
        // Each test supplies its own stream, so the fetched channel's URL is overwritten along
        // with its title.
        channel.videoInfo.url = stream
        show(home)
        // The guide is opened from this home instance, and the tests later expect to return to it.
        home.onGuideSelected(channel)
        idle()
        return channel
    }

    private fun touch(view: View) {
        // One ACTION_DOWN at (1, 1) with both times 0 and no ACTION_UP; the tests expect this down
        // event alone to toggle the controls.
        view.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        idle()
    }
}

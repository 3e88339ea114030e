package tv.floatleft.flicore.ui.video

import com.google.android.exoplayer2.ag
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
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
import tv.floatleft.flicore.config.getAds
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.runUntil
import tv.floatleft.flicore.ui.startServer
import java.net.URL
import tv.floatleft.flicore.ui.freshLauncher

/**
 * A client-side ad break from the launcher (ClientApp, MobileActivity): the bundled config turns ads on
 * and names the ad server's tag, the stand-in's wrapper around an inline ad.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ClientApp::class)
class AdBreakPlayTest {

    private lateinit var server: StubServer
    private lateinit var activity: MobileActivity

    @Before
    fun setUp() {
        server = startServer()
        activity = freshLauncher().get()
        assertTrue(getAds().enabled)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun aMoviesMidRollPlaysTheWrappedAdOnTheOverlayPlayerThenTheContentGoesOnFromTheCuePoint() {
        // The home row's movie, mapped by the client: a pre-roll and the catalogue's mid-roll at 2 s.
        val home = SingleActivity.c().a() as HomeScreen
        runUntil { home.isContentLoaded() }
        val video = home.categories!!.flatMap { it.content }.first { it.contentId == "mv-orbit" } as Video
        SingleActivity.c().d(VideoPlayerScreen(video, 0))
        val screen = SingleActivity.c().a() as VideoPlayerScreen
        // Each break is reached: the ad plays in a second player view laid over the content, then goes.
        repeat(2) {
            runUntil { screen.view.findViewsWithIds(R.id.player_view).size == 2 }
            assertEquals(2, screen.view.findViewsWithIds(R.id.player_view).size)
            runUntil { screen.view.findViewsWithIds(R.id.player_view).size == 1 }
        }
        // The content goes on from the mid-roll's cue point, not from 0.
        val content = screen.view.findViewsWithIds(R.id.player_view).single().player as ag
        assertTrue("content at ${content.n()}", content.n() in 2_000L..2_900L)
        runUntil { content.n() > 3_000L }
        assertTrue("content at ${content.n()}", content.f() && content.n() > 3_000L)
        // The pings go out one by one; the last is the ad's complete.
        var pings = ""
        runUntil { pings = URL(server.baseUrl() + "/vast/pings").readText(); pings.contains("\"complete\"") }
        listOf("wrapperImpression", "impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete")
                .forEach { assertTrue("$it in $pings", pings.contains("\"$it\"")) }
    }

    private fun android.view.ViewGroup.findViewsWithIds(id: Int): List<SimpleExoPlayerView> {
        val found = mutableListOf<SimpleExoPlayerView>()
        fun walk(v: android.view.View) {
            if (v.id == id && v is SimpleExoPlayerView) found += v
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(this)
        return found
    }
}

/*
 * Drives the launcher activity under Robolectric with the Cast framework's shared context, and
 * checks what the app tracks and what it hands to a cast session. setUp starts the local server,
 * then registers a recording analytics bridge whose track appends every event to the events list,
 * then builds the activity. tearDown removes the device, the bridge and the server, so none of
 * them carries into the next test. Each test makes a device available with setDeviceAvailable and
 * may start and end a session through the session manager. It then asserts on the recorded events,
 * the views, the remote media client or the activity intents started.
 */
package tv.floatleft.flicore.ui.cast

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.exoplayer2.ag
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import tv.floatleft.flicast.nbc.universal.ClientApp
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.builders.AnalyticsBridge
import tv.floatleft.flicore.cast.CastControllerActivity
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.VideoInfo
import tv.floatleft.flicore.event.BaseEvent
import tv.floatleft.flicore.event.ChromeCastEvent
import tv.floatleft.flicore.event.ScreenViewEvent
import tv.floatleft.flicore.reporting.ReporterBase
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.idle
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.startServer
import tv.floatleft.flicore.ui.video.VideoPlayerScreen
import tv.floatleft.flicore.ui.waitFor

/** Cast from the launcher with the bundled config's chromecast section on, against the cast stand-in (a device brought into reach by the test). */
@RunWith(RobolectricTestRunner::class)
@Config(application = ClientApp::class)
class CastTest {

    private lateinit var server: StubServer
    private lateinit var activity: MobileActivity
    /**
     * Filled only by the recording bridge; JUnit creates a new test instance per test method, so
     * each test starts with an empty list.
     */
    private val events = mutableListOf<BaseEvent>()

    /**
     * A getter, not a stored value, so each use fetches the shared context for the current
     * activity; it can only be read after setUp has assigned activity.
     */
    private val cast get() = CastContext.getSharedInstance(activity)

    @Before
    fun setUp() {
        server = startServer()
        // The bridge is registered before the activity is built, so events fired while the
        // activity sets up are captured too; its factory makes an anonymous ReporterBase, and only
        // track is overridden.
        Analytics.addBridge("recording", object : AnalyticsBridge<ReporterBase>(listOf(), "", { p, pub -> object : ReporterBase(p, pub) {} }) {
            override fun track(event: BaseEvent) { events += event }
        })
        activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        idle()
    }

    /** The device leaves (ending any session); the bridge outlives the test otherwise. */
    @After
    fun tearDown() {
        cast.setDeviceAvailable(false)
        Analytics.bridges.remove("recording")
        server.stop()
    }

    @Test
    fun theCastButtonShowsInTheToolbarAndATapIsTracked() {
        val button = activity.findViewById<View>(R.id.media_route_button)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        // Matched by equality, so both the screen name and the path must match exactly.
        assertTrue(events.contains(ScreenViewEvent("Cast Button", "/Cast Button")))
    }

    @Test
    fun theIntroOverlayShowsOnceADeviceIsInReachAndNeverAgain() {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Scans only the direct children of the content frame for a TextView whose text equals the
        // intro caption, and returns null when there is none.
        fun overlay() = (0 until content.childCount).map { content.getChildAt(it) }.firstOrNull { (it as? TextView)?.text == "Introducing Cast" }
        cast.setDeviceAvailable(true)
        idle()
        // The !! fails the test if no overlay appeared once the device came into reach; the click
        // is what dismisses it.
        overlay()!!.performClick()
        assertEquals(null, overlay())

        // Turning availability off and on again repeats the trigger, so an overlay still absent
        // afterwards shows it is offered only once.
        cast.setDeviceAvailable(false)
        cast.setDeviceAvailable(true)
        idle()
        assertEquals(null, overlay())
    }

    @Test
    fun connectingAndDisconnectingAreTracked() {
        cast.setDeviceAvailable(true)
        cast.sessionManager.startSession()
        cast.sessionManager.endCurrentSession(true)
        // Filtering by type drops the screen-view events, and comparing lists also checks that
        // Connect was recorded before Disconnect.
        assertEquals(listOf(ChromeCastEvent("Connect"), ChromeCastEvent("Disconnect")), events.filterIsInstance<ChromeCastEvent>())
    }

    @Test
    fun aMoviePlayedWithAConnectedSessionIsHandedToTheSession() {
        cast.setDeviceAvailable(true)
        val session = cast.sessionManager.startSession()
        val url = server.baseUrl() + "/vast/media/movie.mp4?duration=600"
        // The video URL points at the local server with duration=600, and this same string is
        // expected later as the remote media's contentId.
        SingleActivity.c().d(MovieSpringboardScreen(Video(contentId = "cast-movie", title = "A movie", videoInfo = VideoInfo(url = url, format = "mp4"))))
        idle()
        activity.findViewById<View>(R.id.play_btn).performClick()
        // The handover can finish after the play tap returns, so the test polls until mediaInfo is
        // set instead of asserting at once.
        waitFor("the media on the session") { session.remoteMediaClient.mediaInfo != null }
        val media = session.remoteMediaClient.mediaInfo
        assertEquals(url, media.contentId)
        assertEquals("A movie", media.metadata.getString(MediaMetadata.KEY_TITLE))
        // The receiver has it: control goes to the cast controller and the player closes.
        assertEquals(CastControllerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        waitFor("the player closed") { SingleActivity.c().a() !is VideoPlayerScreen }
        // The receiver's later updates hand nothing over again: the springboard stays.
        session.remoteMediaClient.reportStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, 1_000L)
        idle()
        assertTrue(SingleActivity.c().a() is MovieSpringboardScreen)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aSessionStartedWhileAMoviePlaysTakesItOverFromThePlayersPositionAndItsEndKeepsTheCastPosition() {
        val url = server.baseUrl() + "/vast/media/movie.mp4?duration=600"
        SingleActivity.c().d(VideoPlayerScreen(Video(contentId = "cast-later", title = "A movie", videoInfo = VideoInfo(url = url, format = "mp4")), 0))
        val player = SingleActivity.c().a() as VideoPlayerScreen
        // Polls the value read from the player view's player until it exceeds 5_000, reading 0
        // while no player is attached; the later check expects a stream position of at least
        // 5_000.
        waitFor("the movie playing") { (player.view.findViewById<SimpleExoPlayerView>(R.id.player_view)?.player as? ag)?.n() ?: 0L > 5_000L }
        cast.setDeviceAvailable(true)
        val session = cast.sessionManager.startSession()
        assertEquals(url, session.remoteMediaClient.mediaInfo.contentId)
        // The check is at least 5_000 rather than an exact value, because playback keeps moving
        // between the wait and the start of the session.
        assertTrue(session.remoteMediaClient.mediaStatus.streamPosition >= 5_000L)
        waitFor("the player closed") { SingleActivity.c().a() !is VideoPlayerScreen }

        // The receiver plays on; when the session ends, where the cast stopped is kept for resuming.
        session.remoteMediaClient.reportStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, 300_000L)
        cast.sessionManager.endCurrentSession(true)
        // 300_000 is the last position the receiver reported before the end, so the resume
        // position stored for cast-later must come from the cast status and not from the local
        // player.
        assertEquals(300_000L, activity.flicoreApplication.repository.resumePositionDataSource.getResumePosition("cast-later"))
    }
}

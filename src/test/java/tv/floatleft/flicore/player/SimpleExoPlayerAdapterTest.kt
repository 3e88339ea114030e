/*
 * Plays a clip with duration=10 from the local test server through DelegatingPlayer. A
 * PlayerListener logs each callback's name and position, and the test checks their order and
 * values. Time advances only while the test idles the main looper, so each idle length sets how
 * far playback gets. The second test sets the Identifiers fields first and checks the error for a
 * malformed URL and the stop reported on release.
 */
package tv.floatleft.flicore.player

import android.os.Looper
import java.time.Duration
import java.util.UUID
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.VideoInfo
import tv.floatleft.flicore.playback.DelegatingPlayer
import tv.floatleft.flicore.playback.Identifiers
import tv.floatleft.flicore.playback.PlayerListener

@RunWith(RobolectricTestRunner::class)
class SimpleExoPlayerAdapterTest {
    /**
     * Holds one (callback name, position) entry per call in arrival order; callbacks without a
     * position record 0.
     */
    private val calls = mutableListOf<Pair<String, Long>>()

    private val recorder = object : PlayerListener {
        override fun onReady(position: Long) { calls += "ready" to position }
        override fun onError(errorMsg: String) { calls += "error:$errorMsg" to 0L }
        override fun onPositionChanged(position: Long) { calls += "position" to position }
        override fun onSeek(position: Long) { calls += "seek" to position }
        override fun onPause(position: Long) { calls += "pause" to position }
        override fun onEnd() { calls += "end" to 0L }
        override fun onBitrateChanged(bitrate: Long) {}
        override fun onBuffering() { calls += "buffering" to 0L }
        override fun onResumed() { calls += "resumed" to 0L }
        override fun onStop(position: Long) { calls += "stop" to position }
        override fun onSeekProcessed(position: Long) { calls += "seekProcessed" to position }
    }

    /**
     * Runs what the main looper has due within the given milliseconds.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun video(url: String) = Video(contentId = "clip", videoInfo = VideoInfo(url = url, format = "mp4"))

    @Before
    fun loadConfig() {
        FLIConfig.getModelFor(RuntimeEnvironment.getApplication())
    }

    /**
     * Resets the Identifiers fields that the second test sets, so they do not reach the next test.
     */
    @After
    fun clearDrm() {
        Identifiers.appName = null
        Identifiers.deviceUuid = null
    }

    @Test
    fun prepareReadyPlayPauseSeekEnd() {
        val player = DelegatingPlayer.create(RuntimeEnvironment.getApplication(), null)
        player.addListener(recorder)

        // With false as the last argument the test calls play() itself. The later prepare with
        // true produces position ticks without any play() call.
        player.prepare(video("http://127.0.0.1:18080/media/clip.mp4?duration=10"), 0L, false)
        idle(300)
        player.play()
        idle(2_500)
        player.pause()
        // The value read through n() must stay the same across a second of idling while paused.
        val pausedAt = player.player!!.n()
        idle(1_000)
        assertEquals(pausedAt, player.player!!.n())
        // seekTo takes seconds, so 5 is expected back as seekProcessed at 5_000 ms.
        player.seekTo(5)          // seconds
        idle(300)
        player.play()
        idle(6_000)

        // buffering and position are dropped because how many arrive depends on timing. The rest
        // must come in exactly this order, with seek arriving after resumed.
        val steps = calls.map { it.first }.filter { it != "buffering" && it != "position" }
        assertEquals(listOf("ready", "pause", "seekProcessed", "resumed", "seek", "end"), steps)
        assertEquals(0L, calls.first { it.first == "ready" }.second)
        // 2_500 ms of idling after play() puts the pause at 2_500.
        assertEquals(2_500L, calls.first { it.first == "pause" }.second)
        assertEquals(5_000L, calls.first { it.first == "seekProcessed" }.second)
        val ticks = calls.filter { it.first == "position" }.map { it.second }
        // Ticks come once a second of play, so the first two are 1_000 and 2_000. Every tick after
        // the seek is at 5_000 or later.
        assertEquals(listOf(1_000L, 2_000L), ticks.take(2))
        assertTrue(ticks.drop(2).all { it >= 5_000L })
        assertEquals(4, player.player!!.d())

        // The end released the player; a replay plays on a new one.
        calls.clear()
        // After the end the same DelegatingPlayer must accept a new prepare. One tick at 1_000
        // after 1_300 ms shows playback starting again from 0.
        player.prepare(video("http://127.0.0.1:18080/media/clip.mp4?duration=10"), 0L, true)
        idle(1_300)
        assertEquals(1_000L, calls.first { it.first == "position" }.second)
    }

    @Test
    fun drmPlayerReportsSourceErrorsAndStopsBeforeTheEnd() {
        // Both fields are set before create, which reads them when it builds the player.
        Identifiers.appName = "http://127.0.0.1:18080/license"
        Identifiers.deviceUuid = UUID.randomUUID()
        val player = DelegatingPlayer.create(RuntimeEnvironment.getApplication(), null)
        player.addListener(recorder)

        player.prepare(video("no-scheme-here"), 0L, true)
        idle(300)
        // A URL with no scheme must be reported through onError with the message Source.
        assertEquals("error:Source", calls.last { it.first.startsWith("error") }.first)

        calls.clear()
        player.prepare(video("http://127.0.0.1:18080/media/clip.mp4?duration=10"), 0L, true)
        idle(1_300)
        player.release()
        // Releasing mid-play must make onStop, with this position, the very last callback.
        assertEquals("stop" to 1_100L, calls.last())
    }
}

/*
 * Feeds position updates to PlaybackTracker and checks, through a Tracker that only records
 * PlaybackEvent types, which events it sends and how many. The heartbeat spacing and the progress
 * percentiles come from the loaded config, so every step and expectation is derived from them
 * rather than fixed.
 */
package tv.floatleft.flicore.playback.tracking

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.floatleft.flicore.builders.AnalyticsBridge
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.event.BaseEvent
import tv.floatleft.flicore.event.PlaybackEvent
import tv.floatleft.flicore.event.PlaybackEvent.PlaybackType
import tv.floatleft.flicore.event.Tracker

@RunWith(RobolectricTestRunner::class)
class PlaybackTrackerTest {
    private val sent = mutableListOf<PlaybackType>()
    private val recorder = object : Tracker {
        override fun getFactories(): Map<String, AnalyticsBridge<*>> = emptyMap()
        override fun track(event: BaseEvent) { (event as? PlaybackEvent)?.let { sent += it.type } }
        override fun register(event: PlaybackEvent) {}
    }

    /** Heartbeats follow played time (seeks included); each percentile is sent once, the rest on Finish. */
    @Test
    fun heartbeatsFollowPlayedTimeAndPercentilesFireOnce() {
        // getModelFor loads the config for the application and its result is dropped; the playback
        // settings are then read from FLIConfig.getInstance().
        val config = FLIConfig.getModelFor(RuntimeEnvironment.getApplication()).let { FLIConfig.getInstance().analytics.playback }
        // heartbeatInterval is multiplied by 1000 to give milliseconds, and the session below
        // lasts four heartbeats.
        val heartbeatMs = (config.heartbeatInterval * 1000).toLong()
        val percentiles = config.progressPercentiles.orEmpty().map { (it as Number).toDouble() }
        val tracker = PlaybackTracker(recorder)
        tracker.startSession("Clip", "Movies", 4 * heartbeatMs)

        // Eight quarter-heartbeat steps reach 2 heartbeats of played time, half of the 4-heartbeat
        // clip. That should give two heartbeats and each percentile up to 0.5.
        for (step in 1..8) tracker.onPositionUpdate(step * heartbeatMs / 4)      // plays to half way
        val firstHalf = sent.filterIsInstance<PlaybackType.Progress>().map { it.percentile }
        assertEquals(percentiles.filter { it <= 0.5 }, firstHalf)
        assertEquals(2, sent.count { it == PlaybackType.OneMinuteHeartbeat })

        tracker.sendAction(PlaybackType.Seek, 0L)
        // After the seek to 0, four more quarter steps add one heartbeat of played time.
        // Heartbeats reach 3 even though the position never passes a quarter, and no percentile is
        // sent again.
        for (step in 1..4) tracker.onPositionUpdate(step * heartbeatMs / 4)      // replays the first quarter
        assertEquals(3, sent.count { it == PlaybackType.OneMinuteHeartbeat })
        assertEquals(firstHalf.size, sent.count { it is PlaybackType.Progress })

        tracker.sendAction(PlaybackType.Finish)
        // Finish sends the percentiles not yet reached, so the full list appears once each, in
        // order.
        assertEquals(percentiles, sent.filterIsInstance<PlaybackType.Progress>().map { it.percentile })
        assertEquals(PlaybackType.Finish, sent.last())
        // Each onPositionUpdate sends one Position event: 8 before the seek plus 4 after gives 12.
        assertEquals(12, sent.count { it == PlaybackType.Position })
    }
}

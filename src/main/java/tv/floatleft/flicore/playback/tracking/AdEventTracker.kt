/*
 * Builds an AdEvent from the ad details held in its mutable fields, adds the current auth state
 * and video title read from Analytics, and sends the event to the Tracker. Callers set the fields
 * before calling trackAd, and the fields keep their values across calls.
 */
package tv.floatleft.flicore.playback.tracking

import android.util.Log
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.event.AdEvent
import tv.floatleft.flicore.event.Tracker
import tv.floatleft.flicore.data.domain.Content

class AdEventTracker(
        private val tracker: Tracker
) {
    var user: Content? = null
    var adId: String? = null
    var position: Int? = null
    var duration: Long = 0L
    var metadata: PlaybackSession? = null

    fun trackAd(adType: AdEvent.AdType, type: AdEvent.AdStep): AdEventTracker {
        // Any unset field falls back to a default: an empty ad ID, position 1, an empty video
        // title, or an empty embed ID when there is no session.
        val event = AdEvent(adType, type,
                adId ?: "",
                position ?: 1,
                Analytics.authTracker.state,
                Analytics.playbackTracker.videoTitle ?: "",
                duration,
                embedID = metadata?.sessionId ?: ""
        )

        event.adInfo = user

        Log.d("AdEventTracker", "TRACKING AD EVENT ${event.eventName}")
        tracker.track(event)

        return this
    }

    companion object DEFAULT
}

/*
 * Turns ad events and ad-playback events into pings to VAST tracking URLs. track chooses a URL
 * list from the event type and the item's TrackingUrls. It then hands each URL to VastService.
 * When an event has no URLs, or its item has no TrackingUrls, nothing is fired.
 */
package tv.floatleft.flicast.nbc.universal

import android.content.Context
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.builders.AnalyticsBridge
import tv.floatleft.flicore.event.AdEvent
import tv.floatleft.flicore.event.AdEvent.AdStep
import tv.floatleft.flicore.event.BaseEvent
import tv.floatleft.flicore.event.PlaybackEvent
import tv.floatleft.flicore.data.domain.MediaItem
import tv.floatleft.flicore.data.domain.TrackingUrls

class VastEventHandler(context: Context, application: FliApplication) :
        AnalyticsBridge<TrackerIds>(
                emptyList(), "", ::TrackerIds) {

    /**
     * Created lazily, when the first URL is fired. Events that yield no URLs, or an empty list,
     * never build it.
     */
    private val vastService: VastService by lazy { VastService(context, application) }

    override fun track(event: BaseEvent) {
        val trackers = when (event) {
            is AdEvent -> getAdUrls(event)?.asIterable()
            is PlaybackEvent -> getPlaybackUrls(event)?.asIterable()
            else -> null
        }
        // URLs are fired one by one, in list order.
        trackers?.forEach { vastService.fireTrackingEvent(it) }
    }

    private fun getAdUrls(event: AdEvent): List<String>? {
        val video = event.adInfo as MediaItem
        val tracking = video.thirdParty as? TrackingUrls ?: return null
        return when (event.type) {
            // Concatenated in order. For example, 1 start, 2 impressions and 1 creativeView URL
            // make 4 pings.
            AdStep.Start -> tracking.start + tracking.impressions + tracking.creativeView
            AdStep.Complete -> tracking.complete
            AdStep.Error -> tracking.errors
            else -> null
        }
    }

    private fun getPlaybackUrls(event: PlaybackEvent): List<String>? {
        // Content playback carries no ad: only an ad's playback has URLs to fire.
        val video = event.adInfo as? MediaItem ?: return null
        val tracking = video.thirdParty as? TrackingUrls ?: return null
        // Copied into a local val so that the when branch can smart-cast it to Progress and read
        // percentile.
        val type = event.type
        return when (type) {
            is PlaybackEvent.PlaybackType.Exit -> tracking.close
            is PlaybackEvent.PlaybackType.Progress -> when (type.percentile) {
                0.25 -> tracking.firstQuartile
                0.5 -> tracking.midpoint
                0.75 -> tracking.thirdQuartile
                else -> null
            }
            else -> null
        }
    }
}

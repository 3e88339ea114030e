/*
 * Contract for tracking events and registering playback events, exposing analytics bridges by
 * string key.
 */
package tv.floatleft.flicore.event

import tv.floatleft.flicore.builders.AnalyticsBridge

/**
 * Register or track events
 */
interface Tracker {

    fun getFactories(): Map<String, AnalyticsBridge<*>>

    fun track(event: BaseEvent)

    fun register(event: PlaybackEvent)
}

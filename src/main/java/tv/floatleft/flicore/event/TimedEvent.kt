/*
 * Gives events a video position and a total time played, both in milliseconds, with a helper that
 * reports the position in seconds.
 */
package tv.floatleft.flicore.event

import tv.floatleft.flicore.vast.toSeconds

interface TimedEvent {
    val videoPositionMs: Long
    val totalTimePlayedMs: Long

    class PositionUtil {
        companion object {
            // Video position in whole seconds.
            fun toVideoPositionInt(event: TimedEvent) = event.videoPositionMs.toSeconds().toInt()
        }
    }
}

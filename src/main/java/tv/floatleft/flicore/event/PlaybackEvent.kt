/*
 * Models one player tracking event as a PlaybackType plus the video's title, category, access
 * level, caption state, embed ID and the timing values that TimedEvent requires. eventName turns
 * the type into a fixed label and ignores any data the type carries, so Quantile(4, 2, 30000) and
 * Quantile(4, 3, 30000) both yield "Quantile".
 */
package tv.floatleft.flicore.event

import tv.floatleft.flicore.tracking.model.AccessLevel

/**
 * Private fields are hidden from callers but still take part in the generated equals, hashCode and
 * toString, and captions may be null.
 */
data class PlaybackEvent(
        val type: PlaybackType,
        private val category: String,
        val videoTitle: String,
        private val authState: AccessLevel,
        val captions: Boolean?,
        override val videoPositionMs: Long,
        override val totalTimePlayedMs: Long,
        private val embedID: String,
) : BaseEvent(), TimedEvent {

    /**
     * The when covers every subclass with no else branch, so adding a PlaybackType breaks
     * compilation until it is given a label here.
     */
    override val eventName: String
        get() = when (type) {
            PlaybackType.OneMinuteHeartbeat -> "One Minute Heartbeat"
            PlaybackType.PlayerLoaded -> "Player Loaded"
            PlaybackType.VideoStart -> "Video Start"
            PlaybackType.Restart -> "Restart"
            PlaybackType.Resume -> "Resume"
            PlaybackType.Buffer -> "Buffer"
            PlaybackType.Play -> "Play"
            PlaybackType.Pause -> "Pause"
            PlaybackType.Seek -> "Seek"
            PlaybackType.Exit -> "Exit"
            PlaybackType.Finish -> "Finish"
            PlaybackType.Position -> "Position"
            PlaybackType.Bitrate -> "Bitrate"
            is PlaybackType.Quantile -> "Quantile"
            is PlaybackType.ErrorType -> "Error"
            is PlaybackType.Progress -> "Progress"
        }

    sealed class PlaybackType {
        object PlayerLoaded : PlaybackType()
        object VideoStart : PlaybackType()
        object Restart : PlaybackType()
        object OneMinuteHeartbeat : PlaybackType()
        object Resume : PlaybackType()
        object Buffer : PlaybackType()
        object Play : PlaybackType()
        object Pause : PlaybackType()
        object Seek : PlaybackType()
        object Exit : PlaybackType()
        object Finish : PlaybackType()
        object Position : PlaybackType()
        object Bitrate : PlaybackType()

        data class Quantile(
                val totalQuantiles: Int,
                val quantileNumber: Int,
                val quantileInterval: Long,
        ) : PlaybackType()

        /**
         * Renames the generated output from ErrorType to Error to match the eventName label, while
         * errorMsg still appears.
         */
        data class ErrorType(val errorMsg: String) : PlaybackType() {
            override fun toString(): String = "Error(errorMsg=$errorMsg)"
        }

        data class Progress(val percentile: Double) : PlaybackType()
    }
}

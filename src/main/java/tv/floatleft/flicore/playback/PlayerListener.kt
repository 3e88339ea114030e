package tv.floatleft.flicore.playback

/**
 * A callback interface for [Player] events.
 */
interface PlayerListener {
    /**
     * Instances are registered through Player.addListener and removed through
     * Player.removeListener.
     */
    fun onReady()
    fun onError(errorMsg: String)
    fun onDuration(duration: Long)
    fun onBufferProgress(progress: Long)
    fun onPositionChanged(position: Long)
    fun onSeek(position: Long)
    fun onPause()
    fun onEnd()
    fun onTimeout(timeout: Long)
    fun onBitrateChanged(bitrate: Long)
}

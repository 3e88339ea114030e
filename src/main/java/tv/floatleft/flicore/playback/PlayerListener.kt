package tv.floatleft.flicore.playback

/**
 * A callback interface for [Player] events (the player adapter's delegate callbacks).
 */
interface PlayerListener {
    /**
     * Instances are registered through Player.addListener and removed through
     * Player.removeListener. onReady reports the requested start position.
     */
    fun onReady(position: Long)
    fun onError(errorMsg: String)
    fun onDuration(duration: Long) {}
    fun onBufferProgress(progress: Long) {}
    fun onPositionChanged(position: Long)
    fun onSeek(position: Long)
    fun onPause(position: Long)
    fun onEnd()
    fun onTimeout(timeout: Long) {}
    fun onBitrateChanged(bitrate: Long)
    fun onBuffering() {}
    fun onResumed() {}
    fun onStop(position: Long) {}
    fun onSeekProcessed(position: Long) {}
}

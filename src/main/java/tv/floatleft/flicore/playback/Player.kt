package tv.floatleft.flicore.playback

import tv.floatleft.flicore.data.domain.Video

/**
 * The interface for all [Player] implementations.
 */
interface Player {
    // basic functions
    fun play()
    fun pause()
    fun stop()
    fun release()
    fun setMuted(muted: Boolean)

    // user content functions
    fun prepare(content: Video, seekTo: Long, autoPlay: Boolean)
    /**
     * Takes an absolute stream position, as the DelegatingPlayer override documents.
     */
    fun seekTo(toPos: Long)
    fun setPlayWhenReady(playWhenReady: Boolean)

    // player functions and data
    val position: Long
    var closedCaptionsEnabled: Boolean

    fun addListener(listener: PlayerListener)
    fun removeListener(listener: PlayerListener)

}

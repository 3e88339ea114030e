package tv.floatleft.flicore.playback

import android.content.Context
import tv.floatleft.flicore.analytics.AnalyticsSession
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.player.SimpleExoPlayerAdapter

/**
 * Relays requests to an underlying [Player] [adapter], holding the given analytics [config]uration.
 *
 * @param adapter The player to which requests are relayed.
 * @param config The analytics configuration, if any.
 */
class DelegatingPlayer(
    private val adapter: tv.floatleft.flicore.playback.Player,
    private val config: AnalyticsSession?
): tv.floatleft.flicore.playback.Player {

    companion object {
        /**
         * Always wraps a SimpleExoPlayerAdapter, giving the same config to the adapter and this
         * wrapper.
         */
        fun create(ctx: Context, config: AnalyticsSession?): DelegatingPlayer =
            DelegatingPlayer(SimpleExoPlayerAdapter(ctx, config), config)
    }

    /**
     * Null when the adapter is not a SimpleExoPlayerAdapter, which can happen when the constructor
     * is used directly.
     */
    val player get() = (this.adapter as? SimpleExoPlayerAdapter)?.player

    /**
     * Seeks to [position] within the underlying [adapter].
     *
     * @param position The absolute position to seek to within the video stream.
     */
    override fun seekTo(position: Long) = this.adapter.seekTo(position)

    /**
     * Forwarded unchanged, so seekTo is the start position handed to the adapter.
     */
    override fun prepare(content: Video, seekTo: Long, autoPlay: Boolean) =
        this.adapter.prepare(content, seekTo, autoPlay)

    override val position: Long get() = this.adapter.position

    override var closedCaptionsEnabled: Boolean
        get() = this.adapter.closedCaptionsEnabled
        set(value) { this.adapter.closedCaptionsEnabled = value }

    /**
     * Listeners are registered directly on the adapter, so removal must pass the same instance.
     */
    override fun addListener(listener: PlayerListener) =
        this.adapter.addListener(listener)

    override fun removeListener(listener: PlayerListener) =
        this.adapter.removeListener(listener)

    /**
     * Hands the ad player's listener to the adapter's second (weakly held) listener slot, so it
     * hears the same callbacks as the listeners added here.
     */
    fun setAdPlayer(adListener: PlayerListener?) {
        (this.adapter as? SimpleExoPlayerAdapter)?.setListener(adListener)
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) =
        this.adapter.setPlayWhenReady(playWhenReady)

    override fun setMuted(muted: Boolean) = this.adapter.setMuted(muted)

    /**
     * Releases the underlying [adapter].
     */
    override fun release() = this.adapter.release()

    /**
     * Stops the underlying [adapter].
     */
    override fun stop() = this.adapter.stop()

    /**
     * Pauses the underlying [adapter].
     */
    override fun pause() = this.adapter.pause()

    /**
     * Starts playback in the underlying [adapter].
     */
    override fun play() = this.adapter.play()
}

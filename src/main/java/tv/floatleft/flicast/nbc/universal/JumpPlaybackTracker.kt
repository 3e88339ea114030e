/*
 * Gives the ExoPlayerInsights session the details of the content now playing, one playback at a
 * time. start only stores the content and player. onStart sets the session context and attaches
 * the player, once, and only while adPlaying is false. onDestroy detaches and clears both flags,
 * so a later start and onStart pair can attach again. ContextFactory turns a MediaItem into a
 * JKContextContent, and JumpInsightsTracker uses it too.
 */
package tv.floatleft.flicast.nbc.universal

import android.content.Context
import com.google.android.exoplayer2.ag
import com.google.android.exoplayer2.l.d
import jump.player.ExoPlayerInsights
import jump.insights.models.contextinformation.JKContextContent
import jump.insights.models.track.events.JKContentType
import jump.insights.models.track.events.JKTransactionType
import tv.floatleft.flicore.analytics.AnalyticsSession
import tv.floatleft.flicore.data.domain.Episode
import tv.floatleft.flicore.data.domain.MediaItem

/**
 * An implementation of [AnalyticsSession] that provides video content data to Jump.
 */
class JumpPlaybackTracker : AnalyticsSession {
    private var contentId: String? = null
    private var content: MediaItem? = null
    private var player: ag? = null

    /**
     * This flag stops repeated onStart calls from attaching twice. Only onDestroy resets it.
     */
    private var started = false
    /**
     * onPause sets this flag, and onResume and onDestroy clear it. While it is true, onStart
     * attaches nothing.
     */
    private var adPlaying = false

    override fun getName(): String = contentId ?: ""

    override fun onPause() {
        adPlaying = true
    }

    override fun onResume() {
        adPlaying = false
    }

    override fun initialize(context: Context) {
    }

    /**
     * Only stores the two references. onStart reads them, so start has to run first, or onStart
     * sends null content and a null player.
     */
    override fun start(context: Context, content: MediaItem, player: ag, bandwidthMeter: d) {
        // debug message, built but not emitted
        "prepare $adPlaying"
        this.content = content
        this.player = player
    }

    override fun onStart() {
        // debug message, built but not emitted
        "start prepared: $started adPlaying:$adPlaying player:$player content:$content"
        // For example, with onStart, onPause, onResume, onStart, the first call attaches and the
        // second is skipped because started is already true.
        if (!started && !adPlaying) {
            // The content context is set before the player is attached.
            ExoPlayerInsights.Session.setContext(ContextFactory.toContextContent(content))
            ExoPlayerInsights.Session.attachPlayer(player)
            started = true
        }
    }

    override fun onStop() {
        // debug message, built but not emitted
        "stop $adPlaying"
        // no-op
    }

    /** Ends the session when the app's task is removed (JumpVideoService). */
    fun stopTracking() = onDestroy()

    /**
     * Detaching with null and resetting the flags lets the next session attach. The content stays
     * stored until the next start replaces it.
     */
    override fun onDestroy() {
        // debug message, built but not emitted
        "exit $adPlaying"
        ExoPlayerInsights.Session.attachPlayer(null)
        player = null
        adPlaying = false
        started = false
    }

    companion object ContextFactory {
        @JvmStatic
        fun toContextContent(content: MediaItem?): JKContextContent {
            // An Episode carries its series title, episode number and season. Any other item, null
            // included, is reported as MOVIE with those fields null.
            return when (content) {
                is Episode -> JKContextContent(content.contentId,
                        content.title,
                        content.series.title,
                        Integer.parseInt(content.episodeNumber),
                        content.season?.seasonNumber,
                        content.description,
                        null,
                        null,
                        emptyList(),
                        null,
                        JKTransactionType.SUBSCRIPTION,
                        JKContentType.EPISODE,
                        "ES")
                else -> JKContextContent(content?.contentId,
                        content?.title,
                        null, null, null,
                        content?.description,
                        null,
                        null,
                        emptyList(),
                        null,
                        JKTransactionType.SUBSCRIPTION,
                        JKContentType.MOVIE,
                        "ES")
            }
        }
    }
}

/*
 * Wraps a media engine behind the Player interface. Construction works out whether the active
 * network is a mobile one. It then builds the shared data source factory and track selector that
 * every engine instance uses. prepare builds a media source from the video's format, may add a
 * sidecar captions source, and hands it to the engine along with one PlayerEventListener. That
 * listener's callbacks drive handleStateChange, which reports to two slots (a delegate set through
 * setListener and a listener set through addListener) and starts or stops a Handler loop that
 * polls position. releasePlayer sets paused, so the next prepare builds a fresh engine.
 */
package tv.floatleft.flicore.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Handler
import android.util.Log

import com.google.android.exoplayer2.ag
import com.google.android.exoplayer2.d.j
import com.google.android.exoplayer2.d.s
import com.google.android.exoplayer2.d.u
import com.google.android.exoplayer2.g_2
import com.google.android.exoplayer2.h_2
import com.google.android.exoplayer2.i.aa
import com.google.android.exoplayer2.i.ah
import com.google.android.exoplayer2.i.aj
import com.google.android.exoplayer2.i.c.i
import com.google.android.exoplayer2.i.o
import com.google.android.exoplayer2.i.p
import com.google.android.exoplayer2.j_2
import com.google.android.exoplayer2.k.c
import com.google.android.exoplayer2.l.m
import com.google.android.exoplayer2.l.r
import com.google.android.exoplayer2.m.af
import com.google.android.exoplayer2.x
import com.google.android.exoplayer2.z

import java.io.IOException
import java.util.Locale

import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.analytics.AnalyticsSession
import tv.floatleft.flicore.event.PlaybackEvent.PlaybackType
import tv.floatleft.flicore.config.getAppInfo
import tv.floatleft.flicore.config.getVideo
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.info.CaptionsUrlValidator.isValidCaptionsUrl
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.util.property.weakReference
import tv.floatleft.flicore.vast.toMillis
import tv.floatleft.flicore.playback.Identifiers
import tv.floatleft.flicore.playback.Player
import tv.floatleft.flicore.playback.PlayerListener
import kotlin.properties.Delegates

class SimpleExoPlayerAdapter(
        private val ctx: Context,
        private val callbacks: AnalyticsSession?) : Player {

    private val analytics = Analytics.playbackTracker

    companion object {
        private const val TAG = "SimpleExoPlayerAdapter"
    }

    /**
     * Slot filled by setListener and held through weakReference. It runs alongside listener, and
     * every event is sent to both.
     */
    private var delegate: PlayerListener? by weakReference(null)

    /**
     * Holds one listener only, so addListener replaces any earlier one instead of adding to a
     * list.
     */
    private var listener: PlayerListener? = null

    override fun addListener(listener: PlayerListener) {
        this.listener = listener
    }

    override fun removeListener(listener: PlayerListener) {
        // Clears the slot only when the same instance is passed, so removing a listener that was
        // already replaced does nothing.
        if (this.listener === listener) this.listener = null
    }

    /**
     * Period for updateProgress. Each poll reposts itself after this delay.
     */
    private var progressIntervalMs = 1000L

    /**
     * Updated from n() on each poll and when a pause is reported.
     */
    override var position: Long = 0

    // Renderer 2 follows the closed captions setting.
    override var closedCaptionsEnabled: Boolean
            by Delegates.observable(false) { _, _, newValue ->
                trackSelector.a(2, !newValue)
            }

    /**
     * Set by the e() callback and cleared by the next poll, so one onSeek is reported per flag.
     */
    private var seekPending: Boolean = false

    /**
     * A forcedUserAgent from the video config wins. Otherwise af.a is given the context and the
     * app name. This must be set before init because dataSourceFactory reads it.
     */
    private var userAgent: String = getVideo().forcedUserAgent
            ?: af.a(ctx, getAppInfo().appName)

    /**
     * One meter shared by the data source factory, the non-low-data track selection factory, the
     * DASH source and the analytics session.
     */
    private val bandwidthMeter: m = m()

    private var lowDataMode: Boolean
    private var dataSourceFactory: r
    private val trackSelectionFactory: com.google.android.exoplayer2.k.a_2.a_3
    private var trackSelector: c

    /**
     * Starts at 0.0, so unmuting before any positive x() reading passes 0.0 back.
     */
    private var savedVolume = 0.0f
    override fun setMuted(muted: Boolean) {
        // Only a positive reading replaces savedVolume, so muting twice keeps the earlier value.
        // For example, readings of 0.8 and then 0.0 leave savedVolume at 0.8, which the unmute
        // branch passes back.
        if (player.x() > 0.0f) {
            savedVolume = player.x()
        }
        if (muted) {
            player.a(0.0f)
        } else {
            player.a(savedVolume)
        }
    }

    override fun pause() {
        player.a(false)
    }

    override fun stop() {
        // After releasePlayer, paused is true, so the released engine gets no further calls here.
        if (!paused) {
            player.a(false)
        }
    }

    override fun play() {
        // When d() returns 1 and a source was built, the source is handed over again without a
        // reset before a(true). If the format was unrecognised, only a(true) runs.
        if (player.d() == 1 && mediaSource != null) {
            player.a(mediaSource, false)
        }
        player.a(true)
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        player.a(playWhenReady)
    }

    override fun seekTo(position: Long) {
        player.a(position.toMillis())
    }

    override fun release() {
        // When d() already returns 4, handleStateChange has reported onEnd and released the
        // engine, so onStop is skipped. releasePlayer still runs either way.
        if (player.d() != 4) {
            val currentPosition = player.n()
            delegate?.onStop(currentPosition)
            listener?.onStop(currentPosition)
        }
        releasePlayer()
    }

    /**
     * Stays null when buildMediaSource does not recognise the format.
     */
    private var mediaSource: o? = null

    /**
     * Captured from j() just before release. The next prepare uses it as the window for its start
     * seek, and it is 0 on the first prepare.
     */
    private var windowIndex: Int = 0
    /**
     * True between releasePlayer and the next prepare, which then replaces player.
     */
    private var paused = false
    /**
     * Only set to true and never cleared, so onReady fires once per adapter and later
     * ready-with-play states report onResumed.
     */
    private var playStarted: Boolean = false
    private var playWhenReady: Boolean = false
    /**
     * Set on state 2 and cleared only when state 3 arrives with play requested. While it is set, a
     * ready-but-not-playing state is not reported as a pause.
     */
    private var buffering: Boolean = false
    private var startPositionMs = 0L

    /**
     * Property initialisers and init blocks run in declaration order. So userAgent is ready here,
     * and trackSelector and dataSourceFactory exist before player calls createPlayer.
     */
    init {
        // Wi-Fi or Ethernet without a mobile connection
        val wifiConnected = if (DeviceInfo.isConnected(ctx)) {
            val manager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo: NetworkInfo = manager.activeNetworkInfo
            when (networkInfo.type) {
                ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET -> true
                else -> false
            }
        } else {
            false
        }
        // Both checks read the same active network, so lowDataMode ends true only when DeviceInfo
        // reports a connection and the active type is a mobile one.
        lowDataMode = if (!wifiConnected) {
            val mobileConnected = if (DeviceInfo.isConnected(ctx)) {
                val manager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo: NetworkInfo = manager.activeNetworkInfo
                when (networkInfo.type) {
                    ConnectivityManager.TYPE_MOBILE,
                    ConnectivityManager.TYPE_MOBILE_MMS,
                    ConnectivityManager.TYPE_MOBILE_SUPL,
                    ConnectivityManager.TYPE_MOBILE_DUN,
                    ConnectivityManager.TYPE_MOBILE_HIPRI,
                    ConnectivityManager.TYPE_WIMAX -> true
                    else -> false
                }
            } else {
                false
            }
            mobileConnected
        } else {
            false
        }

        // In low data mode the factory is built without the bandwidth meter. Otherwise the meter
        // is passed in.
        trackSelectionFactory = if (lowDataMode) {
            com.google.android.exoplayer2.k.a_2.a_3()
        } else {
            com.google.android.exoplayer2.k.a_2.a_3(bandwidthMeter)
        }

        getAppInfo().appName

        dataSourceFactory = r(userAgent, bandwidthMeter, true)

        // Built once and shared by every engine instance createPlayer makes, so caption and
        // language settings carry over when the engine is recreated.
        trackSelector = c(trackSelectionFactory)
    }

    /**
     * Replaced by prepare after a release. Callers keeping a reference to an old instance hold the
     * released one.
     */
    var player: ag = createPlayer()

    private fun createPlayer(): ag {
        // The DRM path needs both a deviceUuid and a non-blank appName. The UUID feeds both j and
        // s.a, and u takes the app name and the shared data source factory. With either value
        // missing, the engine is built from the context alone.
        if (Identifiers.deviceUuid != null && !Identifiers.appName.isNullOrBlank()) {
            val drmCallback = u(Identifiers.appName, dataSourceFactory)
            val drmSchemeUuid = Identifiers.deviceUuid!!
            val drmSessionManager = j(drmSchemeUuid, s.a(drmSchemeUuid), drmCallback)
            val renderersFactory = g_2(ctx, drmSessionManager)

            return j_2.a(renderersFactory, trackSelector)
        }
        return j_2.a(ctx, trackSelector)
    }

    /**
     * A single instance registered with the engine and passed to every media source builder.
     */
    private val eventListener = PlayerEventListener()

    /**
     * Polls the player for updates using a [Handler].
     */
    private val progressHandler = Handler()

    /**
     * The same Runnable instance is posted and removed, so removeCallbacks cancels the pending
     * poll.
     */
    private val progressRunnable = Runnable { updateProgress() }

    /**
     * Passed with eventListener to each media source builder.
     */
    private val mediaSourceHandler = Handler()

    override fun prepare(content: Video, startPositionMs: Long, playWhenReady: Boolean) {
        // A released engine cannot be reused, so a new one is made first. This must come before
        // callbacks.start, which receives player.
        if (paused) {
            player = createPlayer()
            paused = false
        }
        callbacks?.start(ctx, content, player, bandwidthMeter)

        callbacks?.onResume()

        trackSelector.a(2, !closedCaptionsEnabled)

        // Passes the default locale's three-letter language code (for example "eng" for English)
        // through the selector's parameter builder chain twice, then applies the result.
        val parameters = trackSelector.a().a().b(Locale.getDefault().isO3Language)
        trackSelector.a(parameters.a(Locale.getDefault().isO3Language).a().b())
        player.a(playWhenReady)
        player.a(eventListener)

        val uri = Uri.parse(content.videoInfo.url)
        mediaSource = buildMediaSource(uri, content.videoInfo.format)

        val captionsUrl = content.captionsUrl

        if (!getVideo().embeddedCaptions) {
            if (isValidCaptionsUrl(captionsUrl)) {
                val captionsUri: Uri = Uri.parse(captionsUrl)
                // The format is chosen by extension and the match is case-sensitive. For example,
                // "subs.srt" gives application/x-subrip, while "subs.SRT" or "subs.ass" gives null
                // and no sidecar is added.
                val lastPathSegment: String = captionsUri.lastPathSegment
                val format =
                        if (lastPathSegment.endsWith(".vtt"))
                            "text/vtt"
                        else if (lastPathSegment.endsWith(".srt"))
                            "application/x-subrip"
                        else if (lastPathSegment.endsWith(".dfxp"))
                            "application/ttml+xml"
                        else
                            null
                if (null != format) {
                    // The sidecar's language is always "en", whatever the device locale.
                    val subtitleFormat = com.google.android.exoplayer2.o.a(
                            null, format, -1, "en")
                    val captionSource = ah.a_2(dataSourceFactory).a(captionsUri, subtitleFormat)
                    // Wraps the main source and the captions source together in aa, so the engine
                    // gets both through one source.
                    mediaSource = aa(mediaSource, captionSource)
                }
            } else {
                trackSelector.a().a().a()
            }
        } else {
            trackSelector.a().a().a()
        }

        // this.startPositionMs is set on every prepare, so a prepare with a zero start passes
        // true for resetPosition.
        this.startPositionMs = startPositionMs
        // A zero or negative start skips the seek and falls back to the reset below.
        if (startPositionMs > 0) {
            player.a(windowIndex, startPositionMs.toLong())
        }

        val resetPosition = this.startPositionMs == 0L
        if (mediaSource != null) {
            player.a(mediaSource, resetPosition)
            player.a(eventListener)
        } else {
            Log.w(TAG, "initializePlayer: mediaSource is null")
        }

        // Sent even when mediaSource is null and nothing was handed to the engine.
        analytics.sendAction(PlaybackType.PlayerLoaded)
    }

    private fun buildMediaSource(uri: Uri, streamFormat: String): o? {
        // The format is lowercased, so "HLS" and "hls" match alike. "mp3" and "mp4" share one
        // builder, and any other value yields null.
        return when (streamFormat.toLowerCase()) {
            "hls" -> com.google.android.exoplayer2.i.d.j.a_2(dataSourceFactory)
                    .a(uri, mediaSourceHandler, eventListener)
            "mp3", "mp4" -> com.google.android.exoplayer2.i.m.a_2(dataSourceFactory)
                    .a(uri, mediaSourceHandler, eventListener)
            "dash" -> com.google.android.exoplayer2.i.c.d.c(
                    i.a_2(dataSourceFactory),
                    com.google.android.exoplayer2.l.p(ctx, bandwidthMeter, r(userAgent, bandwidthMeter)))
                    .a(uri, mediaSourceHandler, eventListener)
            else -> null
        }
    }

    private fun stopProgressUpdates() {
        progressHandler.removeCallbacks(progressRunnable)
    }

    private fun releasePlayer() {
        // Polling stops before y(), so updateProgress never reads the released engine. windowIndex
        // must likewise be read before y().
        stopProgressUpdates()
        callbacks?.onPause()
        windowIndex = player.j()
        player.y()
        paused = true
    }

    fun setListener(listener: PlayerListener?) {
        delegate = listener
    }

    /**
     * For example, state 2 and then state 3 with playWhenReady false leaves buffering true, so no
     * onPause is reported. State 3 with play true clears buffering and starts polling. Any state
     * other than 2, 3 and 4 is ignored.
     */
    private fun handleStateChange(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            2 -> {
                this.playWhenReady = false
                this.buffering = true
                delegate?.onBuffering()
                listener?.onBuffering()
                stopProgressUpdates()
            }
            3 -> {
                this.playWhenReady = playWhenReady
                if (playWhenReady) {
                    buffering = false
                    progressHandler.postDelayed(progressRunnable, progressIntervalMs)
                } else {
                    stopProgressUpdates()
                }

                // onReady reports the start position given to the last prepare, not the engine's
                // current position.
                val timeMillis = startPositionMs

                if (!playStarted && playWhenReady) {
                    playStarted = true
                    delegate?.onReady(timeMillis)
                    listener?.onReady(timeMillis)
                } else if (playStarted && playWhenReady) {
                    delegate?.onResumed()
                    listener?.onResumed()
                } else if (!this.playWhenReady && !buffering) {
                    this.position = player.n()
                    val currentPosition = player.n()

                    delegate?.onPause(currentPosition)
                    listener?.onPause(currentPosition)
                }
            }
            // Releases the engine before reporting onEnd, so listeners see paused already true.
            4 -> {
                this.playWhenReady = false
                releasePlayer()
                delegate?.onEnd()
                listener?.onEnd()
            }
        }
    }

    private fun dispatchError(error: String) {
        delegate?.onError(error)
        listener?.onError(error)
    }

    private fun dispatchPosition(position: Long) {
        delegate?.onSeekProcessed(position)
        listener?.onSeekProcessed(position)
    }

    private fun updateProgress() {
        // Each poll reports onSeek only if a seek was flagged, then reports the position, then
        // reschedules itself. The loop runs until stopProgressUpdates removes the pending post.
        this.position = player.n()

        if (seekPending) {
            val seekPosition = player.n()
            delegate?.onSeek(seekPosition)
            listener?.onSeek(seekPosition)
        }
        seekPending = false

        val currentPosition = player.n()

        delegate?.onPositionChanged(currentPosition)

        listener?.onPositionChanged(currentPosition)

        progressHandler.postDelayed(progressRunnable, progressIntervalMs)
    }

    /**
     * Most callbacks are empty. Only the state change, track change, error, e() and exception
     * callbacks act.
     */
    inner class PlayerEventListener : j.a_2, z.a_2, p {

        override fun a(
                playWhenReady: Boolean,
                playbackState: Int) {
            handleStateChange(playWhenReady, playbackState)
        }

        override fun n() {

        }

        override fun a(timeline: com.google.android.exoplayer2.ah?) {

        }

        override fun a(
                trackGroups: aj,
                trackSelections: com.google.android.exoplayer2.k.g) {
            // Applies the captions flag to every renderer whose b() value is 3. This is alongside
            // the fixed index 2 used in prepare and in the closedCaptionsEnabled observer.
            for (rendererIndex in 0 until player.z()) {
                if (3 == player.b(rendererIndex)) {
                    trackSelector.a(rendererIndex, !closedCaptionsEnabled)
                }
            }
        }

        override fun b(
                windowIndex: Int,
                mediaPeriodId: o.a_2?,
                mediaLoad: p.b_2?,
                data: p.c?) {
            if (callbacks != null && data != null) {
                val format = data.c
                format?.let {
                    it.c
                }
            }
        }

        override fun a(
                error: h_2) {
            // Only the category name reaches listeners. The error object itself is not forwarded.
            val errorType = when (error.type) {
                0 -> "Source"
                1 -> "Renderer"
                2 -> "Unexpected"
                else -> "Unknown"

            }

            dispatchError(errorType)

        }

        override fun c() {

        }

        override fun e() {
            // The flag is consumed by the next poll's onSeek. An immediate onSeekProcessed is sent
            // only while the engine is not released.
            seekPending = true
            if (!paused) {
                dispatchPosition(player.n())
            }
        }

        override fun b() {

        }

        override fun c(
                windowIndex: Int,
                mediaPeriodId: o.a_2?) {

        }

        override fun c(
                windowIndex: Int,
                mediaPeriodId: o.a_2?,
                mediaLoad: p.b_2?,
                data: p.c?) {

        }

        override fun a(
                windowIndex: Int,
                mediaPeriodId: o.a_2?) {

        }

        override fun a(
                windowIndex: Int,
                mediaPeriodId: o.a_2?,
                mediaLoad: p.b_2?,
                data: p.c?) {

        }

        override fun a(
                windowIndex: Int,
                mediaPeriodId: o.a_2?,
                data: p.c?) {

        }

        override fun b(
                windowIndex: Int,
                mediaPeriodId: o.a_2?,
                data: p.c?) {

        }

        override fun l() {

        }

        override fun m() {

        }

        override fun b(
                windowIndex: Int,
                mediaPeriodId: o.a_2?) {

        }

        override fun k() {

        }

        override fun a() {

        }

        override fun a(e: Exception?) {
            // Logged only. No listener is told.
            Log.e(TAG, "onDrmSessionManagerError: ", e)
        }

        override fun a(
                windowIndex: Int,
                mediaPeriodId: o.a_2?,
                mediaLoad: p.b_2?,
                data: p.c?,
                exception: IOException?,
                cancelled: Boolean) {

        }

        override fun d() {

        }

        override fun a(playbackParameters: x) {

        }
    }


}

/*
 * Plays one video item at a time, either locally through a DelegatingPlayer or on a Cast receiver,
 * and inserts ad pods at cue points when ads are enabled. onSubscribe starts the chain:
 * fetchVideoInfo loads metadata, onPlayClicked applies the auth rules, and checkAccessAndPlay or
 * startPlayback prepares the stream. playContent then either starts an ad through maybePlayAd or
 * prepares the player. The anonymous listener objects feed player, ad, audio-focus and Cast events
 * back into shared mutable state, mainly currentContent, currentCuePoint (non-null while an ad is
 * active), pendingSeek and startSeek, all in milliseconds. PlaybackTracker and AdEventTracker
 * share one PlaybackSession from construction until handleBack clears it.
 */
package tv.floatleft.flicore.ui.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.RelativeLayout
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import java.util.Collections
import java.util.UUID
import rx.Subscription
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ads.AdManager
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.analytics.AnalyticsSession
import tv.floatleft.flicore.event.AdEvent
import tv.floatleft.flicore.event.PlaybackEvent
import tv.floatleft.flicore.event.VideoLoadEvent
import tv.floatleft.flicore.event.AdEvent.AdType
import tv.floatleft.flicore.playback.tracking.AdEventTracker
import tv.floatleft.flicore.playback.tracking.PlaybackTracker
import tv.floatleft.flicore.playback.tracking.PlaybackSession
import tv.floatleft.flicore.cast.CastControllerActivity
import tv.floatleft.flicore.config.getAds
import tv.floatleft.flicore.config.getAuth
import tv.floatleft.flicore.config.getChromecast
import tv.floatleft.flicore.config.getSettings
import tv.floatleft.flicore.config.getVideo
import tv.floatleft.flicore.data.domain.CuePoint
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.playback.DelegatingPlayer
import tv.floatleft.flicore.playback.Identifiers
import tv.floatleft.flicore.playback.PlayerListener
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.BaseScreen
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.dialogs.autoUnsubscribe
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.closeScreenAction
import tv.floatleft.flicore.ui.dialogs.getErrorMessage
import tv.floatleft.flicore.ui.dialogs.getRepository
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.dialogs.showAuthErrorDialog
import tv.floatleft.flicore.ui.dialogs.showErrorMessageDialog
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets
import tv.floatleft.flicore.ui.custom.transition.noAnimationTransition
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.video.playback.PlaybackContract
import tv.floatleft.flicore.ui.video.playback.VideoPlaybackPresenter
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.vast.toMillis
import tv.floatleft.flicore.vast.toSeconds

/**
 * Screen for playing video.
 * If ads are enabled, then it will also handle ad playback.
 */
class VideoPlayerScreen private constructor(
        content: Video,
        private var startSeek: Long,
        private val playbackTracker: PlaybackTracker,
        private val adsTracker: AdEventTracker
) : BaseScreen<VideoPlayerView>() {

    /**
     * Public constructor; it passes the trackers held by Analytics to the private constructor,
     * which takes them as parameters.
     */
    constructor(content: Video, startSeek: Long) :
            this(content, startSeek, Analytics.playbackTracker, Analytics.adTracker)

    companion object

    /**
     * Resolved through getBaseActivity on every access, so it may be null at any point; every use
     * below goes through ?. and skips that step when it is null.
     */
    private val baseActivity: MainActivity? get() = getBaseActivity()

    private var currentContent: Video = content
    /**
     * Content position in milliseconds to jump to once the player is prepared. startPlayback fills
     * it from startSeek, and cue point handling sets it past a break. playContent applies it and
     * resets it to null.
     */
    private var pendingSeek: Long? = null
    /**
     * Created by playContent and reused across prepares; setContent releases it and sets it to
     * null so the next item gets a new player.
     */
    private var playerController: DelegatingPlayer? = null
    /**
     * Millisecond position where the current or latest ad pod started; getAdTypeForPosition turns
     * it into Preroll or Midroll, and onAdsFinished looks for further ads there.
     */
    private var adStartPosition: Long = 0L
    /**
     * Set by playbackListener.onStop and onEnd, and cleared after CastSessionListener reports a
     * stop, so that report happens once per stop.
     */
    private var hasAudioFocus: Boolean = false
    /**
     * Latest receiver position in milliseconds from CastProgressListener. Zero means no progress
     * has been reported yet; in that case ad breaks count as Preroll and no resume position is
     * saved.
     */
    private var castPosition: Long = 0L
    /**
     * Non-null while an ad cue point is being handled; isAdPlaying reads it, and stopAd and the
     * next-item callback clear it.
     */
    private var currentCuePoint: CuePoint? = null
    /**
     * Set by onPause when it stops a running ad and cleared by resumePlayer; the audio-focus gain
     * handler resumes only while it is false.
     */
    private var wasPlaying: Boolean = false
    /**
     * Becomes true on the first position update; resumePlayer and the audio-focus loss handler
     * wait for it.
     */
    private var playerReady: Boolean = false
    /**
     * Cue point that a seek jumped over; syncCuePoints plays it on the next position update. Only
     * one is held at a time.
     */
    private var skippedCuePoint: CuePoint? = null
    /**
     * True from onReady until onStop or onEnd; onError uses it to report a failed load only when
     * playback never began.
     */
    private var playbackStarted: Boolean = false
    /**
     * Set in onSubscribe and read by onResume and onPause, so those need onSubscribe to have run
     * first; reading an unset lateinit property throws.
     */
    lateinit var audioManager: AudioManager

    /**
     * Built on first use with whatever currentContent is at that moment; later items are passed to
     * its methods explicitly.
     */
    internal val videoInteractor: PlaybackContract by lazy {
        VideoPlaybackPresenter(activity, getSession(), getRepository(), getSessionUser(), currentContent)
    }
    /**
     * Resolved once on first use; if the screen state is null at that time, it stays null for the
     * life of the screen.
     */
    private val videoMonitor: AnalyticsSession? by lazy {
        getScreenState()?.videoMonitor
    }

    // The content the screen was opened with, used to restart a looping playlist
    private var initialContent: Video = currentContent
    /**
     * A single instance, removed before each add in loadRemoteMedia, so a receiver client holds it
     * at most once.
     */
    private var progressListener = CastProgressListener()
    /**
     * Callback registered by the latest loadRemoteMedia call. It is kept together with its client
     * so the next call can unregister it first.
     */
    private var remoteCallback: RemoteMediaClient.Callback? = null
    private var remoteCallbackClient: RemoteMediaClient? = null

    /**
     * Each screen starts a new PlaybackSession and gives the same object to the ad tracker, so
     * playback and ad events report one session.
     */
    init {
        playbackTracker.session = PlaybackSession()
        adsTracker.metadata = playbackTracker.session
    }

    /**
     * Acts only on full gain and permanent loss; transient loss and ducking codes match no branch.
     */
    private val audioFocusListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // wasPlaying is true only after onPause stopped an ad, so in that case
                    // regaining focus does not resume.
                    if (!wasPlaying) resumePlayer()
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    // A loss is ignored before the first position update, when there is no screen
                    // state, and while the app is in the foreground; only a loss in the background
                    // stops playback.
                    if (!playerReady) return
                    val fli = getScreenState() ?: return
                    if (fli.visibilityListener.isInForeground) return
                    playerController?.stop()
                }
            }
        }
    }

    /**
     * Forwards AdManager pod events to the ad tracker. adNumber counts ads within a pod: startPod
     * resets it and onAdCompleted advances it.
     */
    private val adCallback = object : AdManager.AdObserver {

        // When true, the end of a pod goes to the navigator instead of back to content; the shown
        // code never sets it to true.
        var exitAfterPod: Boolean = false
        // Computed at construction, while adStartPosition is still 0, so it starts as Preroll
        // until startPod recomputes it.
        var adTypeCurrent: AdType = getAdTypeForPosition(adStartPosition)
        private var adNumber = 1

        // After a pod ends, checks for more ads at the same start position; only when none starts
        // does it clear the ad state and call hideControls(false).
        override fun onAdsFinished() {
            if (!exitAfterPod) {
                if (!maybePlayAd(adStartPosition, false)) {
                    baseActivity?.loadingDialogShown = false
                    stopAd()
                    getView()?.hideControls(false)
                }
            } else {
                navigator.noAnimationTransition().c()
            }
        }

        // The returned tracker has adId and position cleared so they do not carry over to the next
        // ad; adNumber then moves on to 2, 3 and so on.
        override fun onAdCompleted(adTitle: String) {
            val tracker = adsTracker.trackAd(adTypeCurrent, AdEvent.AdStep.Complete)
            tracker.adId = null
            tracker.position = null
            adNumber += 1
        }

        // An ad error abandons the pod and goes straight to content; currentCuePoint is left as it
        // is here.
        override fun onAdError(adTitle: String) {
            adsTracker.trackAd(adTypeCurrent, AdEvent.AdStep.Error)
            playContent()
        }

        // Resets the counter to 1 and recomputes the type, copying it to adEventListener so both
        // report the same value; adStartPosition 0 gives Preroll, 30000 gives Midroll.
        fun startPod() {
            adNumber = 1
            adTypeCurrent = getAdTypeForPosition(adStartPosition)
            adEventListener.adType = adTypeCurrent
            adsTracker.trackAd(adTypeCurrent, AdEvent.AdStep.PodStart)
        }

        // Stamps the ad id and its 1-based place in the pod before the Start event.
        fun startAd(adTitle: String) {
            adsTracker.adId = adTitle
            adsTracker.position = adNumber
            adsTracker.trackAd(adTypeCurrent, AdEvent.AdStep.Start)
        }
    }

    private val playbackListener = object : PlayerListener {

        override fun onPositionChanged(position: Long) {
            // Runs on every tick: the player is marked ready and, while monitoring is enabled, the
            // monitor's onStart is called again.
            playerReady = true
            if (getSettings().videoMonitor.enabled) {
                videoMonitor?.onStart()
            }
            playbackTracker.onPositionUpdate(position)
            adsTracker.duration = position
            // The cue point check runs on every tick while no ad is active, so a skipped break or
            // a playhead entering a break starts an ad within one update.
            if (getAds().enabled && currentCuePoint == null) {
                syncCuePoints()
            }
        }

        override fun onBuffering() {
            playbackTracker.sendAction(PlaybackEvent.PlaybackType.Buffer)
        }

        override fun onReady(position: Long) {
            playbackStarted = true
            // A zero duration means the metadata had none. msDuration is filled from the player's
            // m() result (0 without a player), and the tracking session is restarted with it.
            if (currentContent.videoInfo.msDuration == 0L) {
                val videoInfo = currentContent.videoInfo
                videoInfo.msDuration = playerController?.player?.m() ?: 0L
                currentContent.videoInfo.duration = currentContent.videoInfo.msDuration.toSeconds()
                playbackTracker.startSession(currentContent.title, currentContent.category.title, currentContent.videoInfo.msDuration)
            }
            // Starting at position 0 stores 0 as the resume point, replacing any earlier saved
            // position for this item.
            if (position == 0L) {
                videoInteractor.saveResumePosition(currentContent, position)
            }
            getView()?.onPlaybackStarted()
            baseActivity?.loadingDialogShown = false
            Analytics.track(VideoLoadEvent(false, currentContent.category.title, currentContent.title))
            playbackTracker.sendAction(PlaybackEvent.PlaybackType.VideoStart)
        }

        override fun onResumed() {
            baseActivity?.loadingDialogShown = false
            playbackTracker.sendAction(PlaybackEvent.PlaybackType.Resume)
        }

        override fun onPause(position: Long) {
            baseActivity?.loadingDialogShown = false
            playbackTracker.sendAction(PlaybackEvent.PlaybackType.Pause)
        }

        override fun onSeek(position: Long) {
            skipCuePoints(adStartPosition, position)
        }

        override fun onBitrateChanged(bitrate: Long) {
            playbackTracker.sendAction(PlaybackEvent.PlaybackType.Bitrate, bitrate)
        }

        // Skipped while playback is routed to a Cast receiver, so the local stop caused by the
        // handover neither overwrites the resume point nor reports an Exit.
        override fun onStop(position: Long) {
            hasAudioFocus = true
            if (baseActivity?.playbackRoute != MainActivity.RouteType.REMOTE) {
                playbackStarted = false
                // Only a positive position outside an ad is saved; playAdAt already saved the
                // break position when the ad began.
                if (position > 0L && currentCuePoint == null) {
                    videoInteractor.saveResumePosition(currentContent, position)
                }
                playbackTracker.sendAction(PlaybackEvent.PlaybackType.Exit)
                getSession()?.updateAuthState(currentContent)
            }
        }

        override fun onEnd() {
            // While an ad cue point is active, the end event only sets the flag.
            hasAudioFocus = true
            if (!isAdPlaying()) {
                playbackStarted = false
                // Saving the full duration records the item as watched to its end.
                videoInteractor.saveResumePosition(currentContent, currentContent.videoInfo.msDuration)
                playbackTracker.sendAction(PlaybackEvent.PlaybackType.Finish)
                getSession()?.updateAuthState(currentContent)
                if (getVideo().autoPlayContent) {
                    // Ad state is reset before changing items, so cue point flags from the
                    // finished item do not carry over.
                    videoInteractor.getNextMedia { error, next ->
                        skippedCuePoint = null
                        currentCuePoint = null
                        currentContent.resetCuePoints()
                        // An error counts as the end of the list. Looping content restarts from
                        // initialContent, reshuffled first when premium; otherwise the player
                        // exits. In both cases a SeriesSpringboardScreen obtained from
                        // navigator.a() is notified.
                        if (error != null) {
                            if (currentContent.isLooping) {
                                if (currentContent.premium) {
                                    shufflePlaylist()
                                }
                                setContent(initialContent)
                            } else {
                                exitPlayer()
                            }
                            val screen = navigator.a() as? SeriesSpringboardScreen
                            screen?.notifyEpisodeFinished()
                        } else if (next is Video) {
                            setContent(next)
                        } else {
                            exitPlayer()
                        }
                    }
                    // The callback decides what happens next, so the exit below is skipped.
                    return
                }
                exitPlayer()
            }
        }

        // Errors always show the error UI; only failures before playback started are also tracked
        // as a failed load.
        override fun onError(message: String) {
            baseActivity?.loadingDialogShown = false
            playbackTracker.trackError(message)
            showError()
            if (!playbackStarted) {
                Analytics.track(VideoLoadEvent(true, currentContent.category.title, currentContent.title))
            }
        }
    }

    private val adMarkersCallback = object : AdManager.AdViewListener {
        override fun detachAdView(adView: ViewGroup?) {
            if (adView == null) return
            getView()?.removeView(adView)
        }

        override fun attachAdView(adView: ViewGroup?) {
            // A view that already has a parent is skipped, because ViewGroup.addView throws for a
            // child that has a parent.
            if (adView == null || adView.parent != null) return
            getView()?.addView(adView)
        }

        // Once the ad view is hidden, the ExoPlayer view's own controller is enabled again.
        override fun onAdViewHidden() {
            val view = getView() ?: return
            val simpleExoPlayerView = view.findViewById<SimpleExoPlayerView>(R.id.player_view)
            simpleExoPlayerView.useController = true
        }

        // Showing the ad view goes through stopAd, which clears the cue point fields and releases
        // AdManager.
        override fun onAdViewShown() {
            stopAd()
        }
    }

    private val adEventListener = object : AdManager.AdCuePointListener {

        var adType: AdType = AdType.Preroll

        // The video monitor is paused before AdManager plays the ad; stopAd stops it later.
        override fun onCuePointReached(cuePoint: CuePoint) {
            val monitor = videoMonitor
            if (monitor != null) {
                playerController?.position
                monitor.onPause()
            }
            AdManager.playAd(cuePoint, baseActivity, currentContent)
        }

        // The content player stops once an ad actually begins. Controls are hidden without
        // animation before the view gets the active cue point.
        override fun onAdStarted() {
            playerController?.stop()
            baseActivity?.loadingDialogShown = false
            getView()?.hideControlsImmediately()
            getView()?.noOpStart(currentCuePoint)
        }
    }

    override fun createView(context: Context?): VideoPlayerView {
        return VideoPlayerView(context!!)
    }

    /**
     * The steps run in this order: playlist shuffle, tracker binding, Cast session listener swap,
     * ad listener registration, audio manager lookup, and the metadata fetch that leads to
     * playback.
     */
    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        // Premium autoplay starts from a shuffled category list; the shuffle also resets
        // currentContent to initialContent.
        if (getVideo().autoPlayContent && currentContent.premium) {
            shufflePlaylist()
        }
        playbackTracker.mediaItem = currentContent
        adsTracker.user = currentContent
        baseActivity?.loadingDialogShown = true
        if (getChromecast().enabled) {
            // The listener set earlier is removed from the old CastContext before it is replaced,
            // so only this screen's listener receives session events.
            baseActivity?.let {
                it.castContext.sessionManager?.removeSessionManagerListener(it.sessionListener, CastSession::class.java)
            }
            baseActivity?.sessionListener = CastSessionListener()
            baseActivity?.let {
                it.castContext = CastContext.getSharedInstance(it.applicationContext)
                // Picks up a session that is already connected, so playContent can cast without
                // waiting for a session event.
                it.castSession = baseActivity?.castContext?.sessionManager?.currentCastSession
                it.castContext.sessionManager?.addSessionManagerListener(it.sessionListener, CastSession::class.java)
            }
        }

        // The same three listeners are registered again in startPlayback.
        if (getAds().enabled) {
            AdManager.addViewListener(adMarkersCallback)
            AdManager.addObserver(adCallback)
            AdManager.addCuePointListener(adEventListener)
            getView().setAdMarkers(currentContent)
        }
        audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // fetchVideoInfo's Subscription is passed to autoUnsubscribe; its callback continues into
        // onPlayClicked.
        autoUnsubscribe { fetchVideoInfo() }
    }

    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)
        videoMonitor?.onDestroy()
    }

    /**
     * Loads currentContent on the Cast receiver at a millisecond position and routes playback
     * there. playContent calls it when a session is connected, and CastSessionListener calls it
     * when a session starts or resumes.
     */
    private fun loadRemoteMedia(position: Long) {
        var startPosition = position
        if (baseActivity?.castSession == null) return
        val remoteClient = baseActivity?.castSession?.remoteMediaClient ?: return

        val callback = object : RemoteMediaClient.Callback() {
            // Guards the handover branch so it runs once per callback instance.
            private var handedOver = false

            override fun onStatusUpdated() {
                val mediaStatus = remoteClient.mediaStatus
                val idleReason = mediaStatus?.idleReason
                when (idleReason) {
                    // A finished remote item reports Finish and unbinds the tracker, then detaches
                    // this callback and the Cast listeners.
                    MediaStatus.IDLE_REASON_FINISHED -> {
                        playbackTracker.sendAction(PlaybackEvent.PlaybackType.Finish)
                        playbackTracker.mediaItem = null
                        remoteClient.unregisterCallback(this)
                        removeCastListeners()
                    }

                    MediaStatus.IDLE_REASON_CANCELED, MediaStatus.IDLE_REASON_INTERRUPTED -> {
                        val savedMedia = playbackTracker.mediaItem
                        // Acts only when the tracker is bound to a different item. It binds
                        // currentContent long enough to save the resume point and report Exit,
                        // then restores the previous binding.
                        if (playbackTracker.mediaItem != currentContent) {
                            playbackTracker.mediaItem = currentContent
                            if (castPosition > 0L) {
                                videoInteractor.saveResumePosition(currentContent, castPosition)
                            }
                            playbackTracker.sendAction(PlaybackEvent.PlaybackType.Exit)
                            remoteClient.unregisterCallback(this)
                            removeCastListeners()
                            playbackTracker.mediaItem = savedMedia
                        }
                    }

                    // A receiver error is reported to the tracker and ends listening, as a
                    // finished item does.
                    MediaStatus.IDLE_REASON_ERROR -> {
                        playbackTracker.trackError("Cast MediaStatus Error: 4")
                        remoteClient.unregisterCallback(this)
                        removeCastListeners()
                    }
                    // With no idle reason the media plays on the receiver: control goes to
                    // CastControllerActivity and this screen closes, once (the receiver's later
                    // updates would otherwise close the screens under it).
                    else -> if (baseActivity != null && !handedOver) {
                        handedOver = true
                        val intent = Intent(baseActivity as Context, CastControllerActivity::class.java)
                        baseActivity?.startActivity(intent)
                        exitPlayer()
                    }
                }
            }

            // A zero castPosition means no progress has been reported yet, so the break counts as
            // Preroll; any progress makes it Midroll.
            override fun onAdBreakStatusUpdated() {
                val mediaStatus = remoteClient.mediaStatus
                val adType = if (0L < castPosition) AdType.Midroll else AdType.Preroll
                if (mediaStatus != null && mediaStatus.isPlayingAd) {
                    val adBreakStatus = mediaStatus.adBreakStatus ?: return
                    // Events fire only at the very start of a break, when currentBreakTimeInMs is
                    // 0. A Preroll reports the content start; a Midroll reports PodStart and
                    // Start.
                    if (adBreakStatus.currentBreakTimeInMs == 0L) {
                        if (adType == AdType.Preroll) {
                            playbackTracker.sendAction(PlaybackEvent.PlaybackType.VideoStart)
                            return
                        }
                        adsTracker.trackAd(adType, AdEvent.AdStep.PodStart)
                        adsTracker.trackAd(adType, AdEvent.AdStep.Start)
                    }
                    return
                }
                // Outside a break, any update received while the receiver is playing reports
                // Complete and PodComplete for the current type.
                if (mediaStatus == null) return
                if (mediaStatus.playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                    adsTracker.trackAd(adType, AdEvent.AdStep.Complete)
                    adsTracker.trackAd(adType, AdEvent.AdStep.PodComplete)
                }
            }

            override fun onMetadataUpdated() {
            }

            override fun onPreloadStatusUpdated() {
            }

            override fun onQueueStatusUpdated() {
            }

            override fun onSendingRemoteMediaRequest() {
            }
        }
        // The previous callback is unregistered from the client it was registered on, so only one
        // callback stays live even if the session changed.
        remoteCallback?.let { remoteCallbackClient?.unregisterCallback(it) }
        remoteCallback = callback
        remoteCallbackClient = remoteClient
        remoteClient.registerCallback(callback)
        // Removing before adding keeps a single registration; progress arrives once a second.
        remoteClient.removeProgressListener(progressListener)
        remoteClient.addProgressListener(progressListener, 1000L)

        val metadata = MediaMetadata()

        // With ads enabled, the start position is stored on the item before refreshing; the
        // callback replaces videoInfo only when one is returned.
        if (getAds().enabled) {
            currentContent.videoInfo.resumePosition = startPosition
            videoInteractor.refreshVideoInfo(currentContent) { _, videoInfo ->
                if (videoInfo != null) {
                    currentContent.videoInfo = videoInfo
                }
            }
        }
        // Metadata and media info read baseActivity.castContent, which is set right here; without
        // a baseActivity those values are null.
        baseActivity?.castContent = currentContent
        metadata.putString(MediaMetadata.KEY_TITLE, baseActivity?.castContent?.title)
        metadata.putString(MediaMetadata.KEY_SUBTITLE, (baseActivity?.castContent as? Video)?.subtitle)
        metadata.addImage(WebImage(Uri.parse(baseActivity?.castContent?.cellThumbnail)))

        // Ad break clips and ad breaks from videoInfo are passed to the receiver inside the
        // MediaInfo.
        val mediaInfo = MediaInfo.Builder((baseActivity?.castContent as? Video)?.videoInfo?.url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType((baseActivity?.castContent as? Video)?.videoInfo?.mimeType)
                .setMetadata(metadata)
                .setStreamDuration((baseActivity?.castContent as? Video)?.videoInfo?.msDuration ?: 0L)
                .setAdBreakClips((baseActivity?.castContent as? Video)?.videoInfo?.castAdBreakClips)
                .setAdBreaks((baseActivity?.castContent as? Video)?.videoInfo?.castAdBreaks)
                .build()

        // When casting from inside an ad break, start the remote playback at the break start
        if (getAds().ssai) {
            val cuePoint = currentCuePoint
            if (cuePoint != null) {
                val cuePointStart = cuePoint.startPosition.toMillis()
                val cuePointEnd = cuePoint.endPosition.toMillis()
                // Example: a cue point from 30 s to 60 s with a start of 45000 ms gives 30000 ms;
                // a start of 70000 ms is outside the break and stays.
                if (cuePointStart <= startPosition && cuePointEnd >= startPosition) {
                    startPosition = cuePointStart
                }
            }
        }

        val options = MediaLoadOptions.Builder()
                .setAutoplay(true)
                .setPlayPosition(startPosition)
                .build()

        remoteClient.load(mediaInfo, options)
        // The REMOTE route is what makes playbackListener.onStop skip its save and Exit report
        // while casting.
        baseActivity?.playbackRoute = MainActivity.RouteType.REMOTE
    }

    /**
     * Both paths end in startPlayback on success, or in an error dialog with a close action on
     * failure.
     */
    private fun checkAccessAndPlay() {
        if (getAuth().enabled) {
            val applicationContext = getScreenState()?.applicationContext
            // The account-checked loadContentInfo is used only when auth is enabled and the device
            // is online; otherwise prepareStream is used.
            if (DeviceInfo.isConnected(applicationContext!!)) {
                autoUnsubscribe {
                    videoInteractor.loadContentInfo(currentContent) { error, videoInfo ->
                        if (error != null) {
                            baseActivity?.loadingDialogShown = false
                            showErrorMessageDialog(getErrorMessage(error), closeScreenAction())
                        } else {
                            if (videoInfo != null) {
                                // A null videoInfo keeps the existing info and still starts
                                // playback.
                                currentContent.videoInfo = videoInfo
                            }
                            startPlayback()
                        }
                    }
                }
                return
            }
        }
        autoUnsubscribe {
            videoInteractor.prepareStream(currentContent) { error, videoInfo ->
                if (error != null) {
                    baseActivity?.loadingDialogShown = false
                    showErrorMessageDialog(getErrorMessage(error), closeScreenAction())
                } else {
                    if (videoInfo != null) {
                        currentContent.videoInfo = videoInfo
                    }
                    startPlayback()
                }
            }
        }
    }

    /**
     * Playback resumes only when focus is granted; any other result leaves the player as it is.
     */
    override fun onResume(context: Context?) {
        super.onResume(context)
        when (audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)) {
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> resumePlayer()
        }
    }

    /**
     * Focus is released first. A running ad is stopped and remembered in wasPlaying, and the
     * content position goes into startSeek so the next prepare resumes there.
     */
    override fun onPause(context: Context?) {
        super.onPause(context)
        audioManager.abandonAudioFocus(audioFocusListener)
        if (isAdPlaying()) {
            wasPlaying = true
            AdManager.stop()
        }
        playerController?.let {
            startSeek = it.position
            it.stop()
        }
    }

    fun isAdPlaying(): Boolean = currentCuePoint != null

    /**
     * Consumes the back press. Seeks and cue points are dropped, the ad and player are torn down,
     * and both trackers lose their shared session.
     */
    override fun handleBack(): Boolean {
        pendingSeek = null
        currentContent.resetCuePoints()
        stopAd()
        exitPlayer()
        playbackTracker.session = null
        adsTracker.metadata = null
        return true
    }

    /**
     * Checks the URL, turns a positive startSeek into a pending seek, then lets a cue point at 0
     * ms start a pre-roll. Without such a cue point, or with ads off, content starts at once.
     */
    private fun startPlayback() {
        if (!URLUtil.isValidUrl(currentContent.videoInfo.url)) {
            showError()
            return
        }
        if (0L < startSeek) {
            pendingSeek = startSeek
        }
        if (getAds().enabled) {
            AdManager.addViewListener(adMarkersCallback)
            AdManager.addObserver(adCallback)
            AdManager.addCuePointListener(adEventListener)
            getView()?.setAdMarkers(currentContent)
            // maybePlayAd returns true only when it started an ad; content then waits for the pod
            // to finish.
            if (maybePlayAd(0L, true)) return
            playContent()
            return
        }
        playContent()
    }

    /**
     * Player work runs only in the foreground; in the background the existing player just has
     * play-when-ready turned off. The Cast check at the end runs in both cases.
     */
    private fun playContent() {
        val fli = getScreenState()
        if (fli != null && fli.visibilityListener.isInForeground) {
            syncTracker()
            if (playerController == null) {
                // DRM license URL and UUID are written to Identifiers before the player is
                // created.
                val drm = currentContent.videoInfo.drm
                if (drm != null) {
                    Identifiers.appName = drm.drmLicenseUrl
                    Identifiers.deviceUuid = drm.drmUuid
                }
                if (playerController == null) {
                    val currentActivity: Activity = activity
                    playerController = DelegatingPlayer.create(currentActivity, videoMonitor)
                }
                playerController?.addListener(playbackListener)
                if (getAds().enabled) {
                    playerController?.setAdPlayer(AdManager.adAdapter.getAdView())
                }
                // The flag from getAutoPlay is applied as the closed-caption state; a null flag
                // changes nothing.
                videoInteractor.getAutoPlay { _, enabled ->
                    if (enabled != null) {
                        onClosedCaptionsChanged(enabled)
                    }
                }
            }
            // Each prepare gets a new random playbackId, so replaying an item counts as a separate
            // playback.
            currentContent.playbackId = UUID.randomUUID()
            playerController?.prepare(currentContent, startSeek, true)
            // The seek is applied after prepare and converted to seconds for seekTo (61000 ms
            // becomes 61). Without SSAI, adStartPosition follows it, so a later onSeek measures
            // skipped breaks from the new point.
            val seek = pendingSeek
            if (seek != null) {
                if (!getAds().ssai) {
                    pendingSeek?.let { adStartPosition = it }
                }
                playerController?.seekTo(seek.toSeconds())
                pendingSeek = null
            }
            getView()?.showContent(playerController?.player, currentContent)
            // The loading dialog stays up until onReady, onResumed, onPause or onError hides it.
            baseActivity?.loadingDialogShown = true
        } else {
            playerController?.setPlayWhenReady(false)
        }
        if (getChromecast().enabled && baseActivity?.castSession != null) {
            baseActivity?.castSession?.let {
                if (it.isConnected) {
                    loadRemoteMedia(startSeek)
                }
            }
        }
    }

    /**
     * Shuffles a copy of the category's content and stores it back on the same category object,
     * then restarts from initialContent.
     */
    private fun shufflePlaylist() {
        val category = initialContent.category
        val shuffledItems = initialContent.category.content.toMutableList()
        Collections.shuffle(shuffledItems)
        category.content = shuffledItems
        currentContent = initialContent
    }

    /**
     * Plays directly when no ad is active and the player is ready in the foreground. Otherwise it
     * restarts an active ad through AdManager or seeks to the current position: 125400 ms seeks to
     * 125.
     */
    internal fun resumePlayer() {
        if (!isAdPlaying()) {
            val fli = getScreenState()
            if (fli != null && fli.visibilityListener.isInForeground && playerReady) {
                playerController?.play()
                return
            }
        }
        // Reached when an ad is active or a direct play is not possible; clearing the flag lets a
        // later focus gain resume again.
        wasPlaying = false
        if (getAds().enabled && isAdPlaying()) {
            AdManager.start()
            return
        }
        playerController?.seekTo(playerController?.let { it.position / 1000L } ?: 0L)
    }

    /**
     * Does nothing with ads disabled. Otherwise it clears both cue point fields, which ends
     * isAdPlaying, releases AdManager and stops the monitor.
     */
    private fun stopAd() {
        if (getAds().enabled) {
            currentCuePoint = null
            skippedCuePoint = null
            AdManager.release()
            val monitor = videoMonitor
            if (monitor != null) {
                playerController?.position
                monitor.onStop()
            }
        }
    }

    /**
     * Starts a session with the known duration (0 until onReady restarts it with the real value)
     * and sets the tracker position to startSeek.
     */
    private fun syncTracker() {
        playbackTracker.startSession(currentContent.title, currentContent.category.title, currentContent.videoInfo.msDuration)
        playbackTracker.resetPosition(startSeek)
    }

    /**
     * Returns true only when it started an ad at the cue point covering position; initial marks
     * the first ad, so the pod start is reported once.
     */
    private fun maybePlayAd(position: Long, initial: Boolean): Boolean {
        val cuePoint = currentContent.findCuePointAt(position)
        if (cuePoint != null) {
            // A pod whose ads were all played is completed instead of being played again
            if (cuePoint.adsPlayed >= cuePoint.adCount) {
                val currentActivity: Activity = activity
                // A used-up pod is closed when online or when no ad is active; offline with an ad
                // active, another ad is requested instead.
                if (DeviceInfo.isConnected(currentActivity) || !isAdPlaying()) {
                    adsTracker.trackAd(adCallback.adTypeCurrent, AdEvent.AdStep.PodComplete)
                    if (!adCallback.exitAfterPod) {
                        playContent()
                    } else {
                        navigator.noAnimationTransition().c()
                    }
                    // Marking the cue point reached stops skipCuePoints from picking it again.
                    cuePoint.reached = true
                    return false
                }
            }
            if (initial) {
                adCallback.startPod()
            }
            adCallback.startAd("")
            playAdAt(position, cuePoint)
            return true
        }
        return false
    }

    /**
     * Saves the break position as the resume point, so leaving during an ad resumes at the break.
     * It then sets the active cue point and requests an ad of the matching type after releasing
     * the previous one.
     */
    private fun playAdAt(position: Long, cuePoint: CuePoint) {
        if (!getAds().enabled) {
            return
        }
        videoInteractor.saveResumePosition(currentContent, position)
        currentCuePoint = cuePoint
        adStartPosition = position
        val adType = getAdTypeForPosition(position)
        adEventListener.adType = adType
        adsTracker.duration = position
        AdManager.release()
        AdManager.requestAd(adType, cuePoint)
    }

    /**
     * Anything under one second is a pre-roll: 999 ms gives 999 / 1000 = 0 and Preroll, while 1500
     * ms gives 1 and Midroll.
     */
    private fun getAdTypeForPosition(position: Long): AdType {
        if (0L == position / 1000L) {
            return AdType.Preroll
        }
        return AdType.Midroll
    }

    /**
     * Shared by back, end of list, Cast handover and auth failure: hides loading, destroys the
     * monitor and releases the player before calling c() on the navigator's no-animation
     * transition.
     */
    fun exitPlayer() {
        baseActivity?.loadingDialogShown = false
        videoMonitor?.onDestroy()
        playerController?.release()
        navigator.noAnimationTransition().c()
    }

    /**
     * With a network, a full-screen error dialog whose retry goes to the view is added; without a
     * network, the view's network error dialog appears; without screen state, nothing is shown.
     */
    private fun showError() {
        baseActivity?.loadingDialogShown = false
        val fli = getScreenState() ?: return
        if (fli.checkNetworkConnection()) {
            val view = getView()
            if (view != null) {
                val dialog = DialogPresets.videoErrorDialog(view.context)
                dialog.positiveButtonAction = { view.onNetworkErrorRetryButtonClicked() }
                dialog.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                view.dialog = dialog
                view.addView(view.dialog)
            }
            return
        }
        getView()?.showNetworkErrorDialog()
    }

    /**
     * Loads metadata, then resets per-item tracking and ad state before onPlayClicked; a null
     * videoInfo keeps the existing info. Runs on subscribe and again for each item passed to
     * setContent.
     */
    private fun fetchVideoInfo(): Subscription? = videoInteractor.loadVideoInfo(currentContent) { _, videoInfo ->
        if (videoInfo != null) {
            currentContent.videoInfo = videoInfo
        }
        videoInteractor.setCurrentMedia(currentContent)
        adsTracker.duration = 0L
        syncTracker()
        playbackTracker.mediaItem = currentContent
        adsTracker.user = currentContent
        adEventListener.adType = AdType.Preroll
        adStartPosition = 0L
        onPlayClicked()
    }

    internal fun onClosedCaptionsChanged(state: Boolean) {
        playerController?.closedCaptionsEnabled = state
        getView()?.closedCaptionsEnabled = state
    }

    /**
     * Items requiring auth play only for a logged-in user; others get the auth dialog, whose
     * action runs exitPlayer and hands a new AccountScreen to navigator.d. With auth enabled but
     * not required, logged-in users go through the access check.
     */
    private fun onPlayClicked() {
        if (currentContent.videoInfo.requiresAuth) {
            val session = getSession()
            if (session != null && session.isLoggedIn) {
                checkAccessAndPlay()
                return
            }
            showAuthErrorDialog {
                exitPlayer()
                navigator.d(AccountScreen())
            }
            return
        }
        if (getAuth().enabled) {
            val session = getSession()
            if (session != null && session.isLoggedIn) {
                checkAccessAndPlay()
                return
            }
            startPlayback()
            return
        }
        startPlayback()
    }

    /**
     * Called on position updates while no ad is active; a cue point skipped by a seek takes
     * priority over one under the playhead.
     */
    private fun syncCuePoints() {
        adStartPosition = playerController?.position ?: 0L
        val skipped = skippedCuePoint
        if (skipped != null) {
            // The skipped break plays from its own start; skipCuePoints already set pendingSeek,
            // so content continues at the seek target afterwards.
            adCallback.startPod()
            adCallback.startAd("")
            currentCuePoint = skipped
            playAdAt(skipped.startPosition.toMillis(), skipped)
            return
        }
        playerController?.let {
            val cuePoint = currentContent.findCuePointAt(it.position)
            // Inside a break, content is set to continue at the break end: a cue point from 30 s
            // to 60 s gives pendingSeek 60000.
            if (cuePoint != null && currentCuePoint == null) {
                currentCuePoint = cuePoint
                pendingSeek = cuePoint.endPosition.toMillis()
                adCallback.startPod()
                adCallback.startAd("")
                playAdAt(cuePoint.startPosition.toMillis(), cuePoint)
            }
        }
    }

    /**
     * Remembers the first unreached cue point that a seek from [from] to [to] jumped over,
     * so that its ads are played before the content continues.
     * Positions are in milliseconds, cue point positions in seconds.
     */
    private fun skipCuePoints(from: Long, to: Long) {
        // Only one skipped cue point is held; later seeks are ignored until it is cleared.
        if (skippedCuePoint == null) {
            val content = currentContent
            val cuePoint: CuePoint?
            if (from != to) {
                // Forward example: from 10000 to 65000 ms gives 10 and 65 seconds, and a cue point
                // starting at 30 matches because 11 <= 30 and 65 >= 30. The +1 leaves out a break
                // starting in the second the seek left. Among several matches, the last in list
                // order wins.
                val fromSeconds = from / 1000L
                val toSeconds = to / 1000L
                if (from < to) {
                    cuePoint = content.cuePoints.lastOrNull { k2 ->
                        !k2.reached && ((fromSeconds + 1L <= k2.startPosition && toSeconds >= k2.startPosition) ||
                                (getAds().ssai && k2.startPosition <= toSeconds && k2.endPosition >= toSeconds))
                    }
                } else {
                    // Backward example: from 65000 to 10000 matches a break starting at 30, since
                    // 10 <= 30 and 64 >= 30; the first match in list order wins. With SSAI, a
                    // target inside a break also matches in either direction.
                    cuePoint = content.cuePoints.firstOrNull { k2 ->
                        !k2.reached && ((toSeconds <= k2.startPosition && fromSeconds - 1L >= k2.startPosition) ||
                                (getAds().ssai && k2.startPosition <= toSeconds && k2.endPosition >= toSeconds))
                    }
                }
            } else {
                cuePoint = null
            }
            if (cuePoint != null) {
                val cuePointStart = cuePoint.startPosition.toMillis()
                val cuePointEnd = cuePoint.endPosition.toMillis()
                // A target outside the break is kept; a target inside it moves to one second past
                // the break end. For a break from 30 s to 60 s, 65000 stays 65000 and 45000
                // becomes 61000.
                pendingSeek = if (cuePointStart > to || cuePointEnd < to) to else (cuePoint.endPosition + 1L).toMillis()
                skippedCuePoint = cuePoint
            }
        }
    }

    /**
     * Releases and drops the player so playContent builds a new one, then fetchVideoInfo restarts
     * the whole chain for the new item.
     */
    private fun setContent(video: Video) {
        playerController?.release()
        playerController = null
        // The next item plays from its own start, not from where the previous one was opened.
        startSeek = 0L
        currentContent = video
        autoUnsubscribe { fetchVideoInfo() }
    }

    /**
     * The remote media callback itself is unregistered separately, by its own status handlers.
     */
    private fun removeCastListeners() {
        baseActivity?.let {
            it.castSession?.remoteMediaClient?.removeProgressListener(progressListener)
            it.castContext.sessionManager?.removeSessionManagerListener(it.sessionListener, CastSession::class.java)
        }
    }

    override fun shouldShowActionBar(): Boolean {
        return false
    }

    /**
     * Installed on the activity in onSubscribe. A started or resumed session hands playback to the
     * receiver; an ended or failed one returns playback to the device.
     */
    inner class CastSessionListener : SessionManagerListener<CastSession> {

        override fun onSessionEnded(session: CastSession, error: Int) {
            onSessionLostOrFailed()
        }

        override fun onSessionEnding(session: CastSession) {
        }

        override fun onSessionResumeFailed(session: CastSession, error: Int) {
            onSessionLostOrFailed()
        }

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
            onSessionAttached(session)
        }

        override fun onSessionResuming(session: CastSession, sessionId: String) {
        }

        override fun onSessionStartFailed(session: CastSession, error: Int) {
            onSessionLostOrFailed()
        }

        override fun onSessionStarted(session: CastSession, sessionId: String) {
            onSessionAttached(session)
        }

        override fun onSessionStarting(session: CastSession) {
        }

        override fun onSessionSuspended(session: CastSession, reason: Int) {
        }

        /**
         * The local player position, or 0 without a player, becomes the receiver's start point.
         */
        private fun onSessionAttached(castSession: CastSession) {
            baseActivity?.castSession = castSession
            loadRemoteMedia(playerController?.position ?: 0L)
        }

        /**
         * Route and state return to LOCAL and IDLE before the stop is reported, so onStop takes
         * its local branch, saving the position and reporting Exit.
         */
        private fun onSessionLostOrFailed() {
            baseActivity?.let {
                it.playbackState = MainActivity.PlaybackState.IDLE
                it.playbackRoute = MainActivity.RouteType.LOCAL
            }
            if (castPosition > 0L) {
                videoInteractor.saveResumePosition(currentContent, castPosition)
            }
            // The stop is reported only when the flag is set and the tracker is bound to this
            // item; onStop sets the flag to true itself, so it is cleared right after the call.
            if (hasAudioFocus && playbackTracker.mediaItem == currentContent) {
                playbackListener.onStop(castPosition)
                hasAudioFocus = false
            }
            removeCastListeners()
        }
    }

    /**
     * Receives progress at the 1000 ms interval set in loadRemoteMedia and keeps castPosition
     * current.
     */
    private inner class CastProgressListener : RemoteMediaClient.ProgressListener {

        override fun onProgressUpdated(progressMs: Long, totalDurationMs: Long) {
            castPosition = progressMs
        }
    }
}

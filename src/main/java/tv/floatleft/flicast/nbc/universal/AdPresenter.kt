/*
 * Resolves an ad for a cue point and plays it as a full-screen video in place of the content.
 * requestAd fetches VAST through the content repository off the main thread and follows wrapper
 * ads until the configured depth is passed. It then hands a cue point with a playable media URL to
 * the cue point listener, or ends the break. playAd builds a new player and view, attaches the
 * view and starts playback; playbackListener then turns player events into break completion, error
 * reports and start tracking. vastDepth, remoteCuePoint and adStarted are shared between these
 * paths, so a request must come before playAd, and release clears the cue point the listener
 * checks.
 */
package tv.floatleft.flicast.nbc.universal

import android.content.Context
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicast.nbc.universal.data.nbc.NbcContentRepository
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ads.AdManager
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.analytics.AnalyticsSession
import tv.floatleft.flicore.event.AdEvent
import tv.floatleft.flicore.event.PlaybackEvent
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.config.getAds
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.data.ThirdPartyBaseData
import tv.floatleft.flicore.data.domain.CuePoint
import tv.floatleft.flicore.data.domain.TrackingUrls
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.video.VideoPlayerView
import tv.floatleft.flicore.event.AdEvent.AdType
import tv.floatleft.flicore.vast.trackingUrls
import tv.floatleft.flicore.vast.UrlResolver
import tv.floatleft.flicore.vast.toMillis
import tv.floatleft.flicore.playback.Player
import tv.floatleft.flicore.playback.PlayerListener
import tv.floatleft.flicore.playback.DelegatingPlayer

class AdPresenter(private val app: FliApplication) : AdManager.AdAdapter {
    private val videoMonitor: AnalyticsSession? by lazy { adView?.flicoreApplication?.videoMonitor }
    private val vastService: VastService by lazy { VastService(app.applicationContext, app) }
    private val repo: NbcContentRepository by lazy { app.contentRepository as NbcContentRepository }

    /**
     * Number of wrappers followed for the current request; it returns to 0 when the request
     * finishes or reaches a non-wrapper response.
     */
    private var vastDepth = 0
    /**
     * Cue point of the latest request. The playback listener and release only act while it is
     * non-null.
     */
    private var remoteCuePoint: CuePoint? = null
    private val adTracker = Analytics.adTracker

    private var adView: MainActivity? = null
    private var videoView: VideoPlayerView? = null

    private var adListener: AdManager.AdCuePointListener? = null
    private var viewListener: AdManager.AdViewListener? = null
    private var callback: AdManager.AdObserver? = null

    private var videoPlayer: Player? = null
    private var content: Video? = null

    /**
     * True from the end of playAd until onEnd, onError or onDuration. It gates start, stop and the
     * loading-dialog changes.
     */
    private var adStarted = false
    
    override fun initialize(context: Context, config: FLIConfigModel.Ads) {

    }

    override fun addObserver(observer: AdManager.AdObserver) {
        this.callback = observer
    }

    override fun addCuePointListener(listener: AdManager.AdCuePointListener) {
        this.adListener = listener
    }

    override fun addViewListener(listener: AdManager.AdViewListener) {
        this.viewListener = listener
    }

    override fun requestAd(adType: AdType, cuePoint: CuePoint) {
        // Any ad and break from an earlier resolution are cleared, so the cue point is resolved
        // from scratch.
        cuePoint.ad = null
        cuePoint.adBreak = null
        remoteCuePoint = cuePoint
        // A cue point without its own tag takes the ad server's from the config's ads section.
        if (cuePoint.vastUrl.isBlank()) {
            // A preroll uses preRollUrl and falls back to serverUrl when that is null; a midroll
            // goes straight to serverUrl. If both are null the tag is an empty string, and it is
            // still fetched.
            cuePoint.vastUrl = (if (adType == AdType.Preroll) getAds().preRollUrl else null) ?: getAds().serverUrl ?: ""
        }
        fetchVast(cuePoint, cuePoint.vastUrl)
    }

    /**
     * The cue point counts as played even when no ad ran. The observer is told the break is over
     * and the ad view is hidden.
     */
    private fun finishCuePoint(cuePoint: CuePoint) {
        vastDepth = 0
        cuePoint.adsPlayed = cuePoint.adsPlayed.plus(1)
        cuePoint.vast = null
        callback?.onAdsFinished()
        viewListener?.onAdViewHidden()
    }

    private fun fetchVast(cuePoint: CuePoint, vastUrl: String) {
        // With maxWrapperDepth 3, depths 0 to 3 fetch, which allows the first tag plus three
        // wrappers. A fourth wrapper arrives at depth 4 and ends the break instead.
        if (vastDepth <= getAds().maxWrapperDepth) {
            repo.fetchAd(cuePoint, vastUrl.trim())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe(object : Observer<CuePoint> {
                        override fun onNext(updatedCuepoint: CuePoint) {
                            handleVastResponse(updatedCuepoint)
                        }

                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                            // A failed fetch ends the break with the cue point this fetch was
                            // started with.
                            finishCuePoint(cuePoint)
                        }

                        override fun onCompleted() {}
                    })
        } else {
            finishCuePoint(cuePoint)
        }
    }

    private fun handleVastResponse(newCuePoint: CuePoint) {
        if (newCuePoint.ad?.wrapper != null) {
            // follow the wrapper to the next VAST document
            vastDepth++
            fetchVast(newCuePoint, newCuePoint.ad?.wrapper?.vastAdTagUri?.path?.let { UrlResolver.resolve(it) } ?: "")
        } else {
            vastDepth = 0
            // A non-blank media URL means the ad can be played. The VAST document is dropped and
            // the cue point goes to the listener.
            if (!newCuePoint.buildContent().videoInfo.url.isBlank()) {
                newCuePoint.vast = null
                adListener?.onCuePointReached(newCuePoint)
            } else {
                // Otherwise, a VAST document with ads is attached and checked again, one with an
                // empty ads list ends the break, and no document at all ends the break and hides
                // the view a second time.
                val ads = newCuePoint.vast?.ads
                if (ads != null) {
                    if (ads.isNotEmpty()) {
                        trackAndParseVast(newCuePoint)
                    } else {
                        finishCuePoint(newCuePoint)
                    }
                    return
                }
                finishCuePoint(newCuePoint)
                viewListener?.onAdViewHidden()
            }
        }
    }

    private fun trackAndParseVast(cuePoint: CuePoint) {
        // The current ad's error tracking URLs are fired before the VAST is attached to the cue
        // point.
        cuePoint.ad?.trackingUrls?.errors?.forEach { vastService.fireTrackingEvent(it) }

        try {
            val vast = cuePoint.vast
            if (vast?.ads != null) {
                // attachVast maps the VAST onto the cue point. The result goes back into
                // handleVastResponse, so resolution loops until a media URL turns up or the break
                // ends. Any exception on the way ends the break.
                val builder = cuePoint.vast?.let {
                    repo.contentEntityDataMapper.attachVast(cuePoint, it)
                }

                if (builder != null) {
                    handleVastResponse(builder)
                } else {
                    finishCuePoint(cuePoint)
                }
            }

        } catch (ignored: Exception) {
            finishCuePoint(cuePoint)
        }
    }

    override fun playAd(cuePoint: CuePoint, adActivity: MainActivity?, content: Video) {
        adView = adActivity
        this.content = content

        val app = adView?.flicoreApplication
        // The activity and content are stored first, but when the app is not in the foreground
        // nothing plays and no listener is called.
        val enabled = app?.visibilityListener?.isInForeground ?: false
        val enable: Boolean = enabled
        if (!enable) return

        // A new player is created for each ad.
        videoPlayer = DelegatingPlayer.create(adView as Context, adView?.flicoreApplication?.videoMonitor)

        // AdManager's adapter listener is registered with the player only when licenseValidation
        // is set in the app config.
        if (FLIConfig.AppConfigHolder.getInstance().licenseValidation)
            videoPlayer?.addListener(AdManager.adAdapter.getAdView())


        val c = cuePoint.buildContent()
        if(cuePoint.ad != null) {
            // The content now playing carries the break's tracking URLs for the "dfp" bridge.
            content.apply {
                thirdParty = cuePoint.adBreak as ThirdPartyBaseData
            }
        }
        // A new playback-tracking session is started with the ad's duration converted to
        // milliseconds.
        Analytics.playbackTracker.startSession("", "", c.videoInfo.duration.toMillis())
        (videoPlayer as DelegatingPlayer).prepare(c, 0L, true)

        videoView = VideoPlayerView(adView as Context)
        videoView?.apply {
            val playerView = findViewById<SimpleExoPlayerView>(R.id.player_view)
            // The controller is hidden, so the ad view shows no playback controls.
            playerView.useController = false
        }

        // adsPlayed goes up here, before playback starts.
        cuePoint.adsPlayed = cuePoint.adsPlayed.plus(1)
        videoView?.apply { showContent((videoPlayer as DelegatingPlayer).player, c) }
        viewListener?.attachAdView(videoView)
        adListener?.onAdStarted()
        videoPlayer?.play()
        // This is set last, so start and stop do nothing while the ad is still being set up.
        adStarted = true
    }


    override fun start() { if(adStarted) videoPlayer?.play() }

    override fun stop() { if(adStarted) videoPlayer?.stop() }

    /**
     * The player is released and the view detached only when both a cue point and a view exist.
     * The cue point is cleared either way, which turns the listener's cue-point paths into no-ops.
     */
    override fun release() {
        remoteCuePoint?.apply {
            videoView?.apply {
                videoPlayer?.release()
                viewListener?.detachAdView(this)
            }
        }
        remoteCuePoint = null
    }

    override fun getAdView(): PlayerListener {
        return playbackListener
    }

    private val playbackListener: PlayerListener = object : PlayerListener {
        override fun onPositionChanged(ms: Long) {
            Analytics.playbackTracker.onPositionUpdate(ms)
            if (remoteCuePoint != null)
            {
                // creates the video monitor on first use
                videoMonitor
            }
        }

        override fun onBufferProgress(ms: Long) {}

        override fun onReady(position: Long) {
            // The ad is on screen: the loading dialog goes and the ad start is tracked, now that
            // the content carries the break's tracking URLs.
            if (adStarted) adView?.loadingDialogShown = false
            // Each onReady call goes through onSeek and so tracks another ad Start.
            onSeek(position)
        }

        // The ad played to its end: the break ends here and the content comes back.
        override fun onEnd() {
            remoteCuePoint?.apply{
                adView?.loadingDialogShown = true
                callback?.onAdCompleted(ad?.inLine?.adTitle ?: id)
                viewListener?.onAdViewShown()
                // The break's tracking URLs and the content's third-party data are reset, and a
                // new session is started for the content's duration, so content playback no longer
                // carries ad data.
                adBreak = TrackingUrls()
                content?.thirdParty = ThirdPartyBaseData()
                Analytics.playbackTracker.startSession("", "", content?.videoInfo?.msDuration ?: 0L)
                callback?.onAdsFinished()
                viewListener?.onAdViewHidden()
            }
            adStarted = false
        }

        override fun onError(message: String) {
            // This does the same reset as onEnd, but it reports an error with the cue point's id
            // and leaves the loading dialog and the hide call untouched.
            remoteCuePoint?.apply {
                callback?.onAdError(remoteCuePoint?.id ?: "")
                viewListener?.onAdViewShown()
                adBreak = TrackingUrls()
                content?.thirdParty = ThirdPartyBaseData()
                Analytics.playbackTracker.startSession("", "", content?.videoInfo?.msDuration ?: 0L)
                callback?.onAdsFinished()
            }
            adStarted = false
        }

        override fun onBitrateChanged(ms: Long) {}

        override fun onPause(position: Long) { if(adStarted) adView?.loadingDialogShown = false }

        override fun onTimeout(ms: Long) {}

        // Exit is tracked and the ad state is cleared, but the cue point stays set.
        override fun onDuration(durationMs: Long) {
            Analytics.playbackTracker.sendAction(PlaybackEvent.PlaybackType.Exit)
            content?.thirdParty = ThirdPartyBaseData()
            adStarted = false
        }

        override fun onSeek(ms: Long) {
            if (remoteCuePoint != null) {
                adTracker.trackAd(
                    (if (remoteCuePoint!!.startPosition.toInt() == 0) AdType.Preroll else AdType.Midroll),
                    AdEvent.AdStep.Start
                )
            }
        }
    }

}

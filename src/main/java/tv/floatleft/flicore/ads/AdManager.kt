/*
 * Ad front door: a singleton that forwards every call, unchanged, to whatever AdAdapter sits in
 * adAdapter. The adapter requests, plays, stops and releases ads, and reports back through the
 * observer, cue-point and view listeners registered via the add methods. adAdapter must be
 * assigned before any other call, because reading an unset lateinit property throws.
 */
package tv.floatleft.flicore.ads

import android.content.Context
import android.view.ViewGroup
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.config.getAds
import tv.floatleft.flicore.data.domain.CuePoint
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.event.AdEvent.AdType
import tv.floatleft.flicore.playback.PlayerListener
import tv.floatleft.flicore.ui.base.MainActivity

object AdManager {
  interface AdObserver {
    fun onAdError(errorMsg: String)
    fun onAdCompleted(adTitle: String)
    fun onAdsFinished()
  }

  interface AdCuePointListener {
    fun onAdStarted()
    fun onCuePointReached(cuePoint: CuePoint)
  }

  interface AdViewListener {
    fun onAdViewHidden()
    fun onAdViewShown()
    fun detachAdView(parent: ViewGroup?)
    fun attachAdView(parent: ViewGroup?)
  }

  interface AdAdapter {
    fun release()
    fun stop()
    fun initialize(context: Context, ads: FLIConfigModel.Ads)
    fun requestAd(adType: AdType, cuePoint: CuePoint)
    fun addCuePointListener(l: AdCuePointListener)
    fun addViewListener(l: AdViewListener)
    fun playAd(cuePoint: CuePoint, activity: MainActivity?, videoContent: Video)
    fun start()
    fun addObserver(observer: AdObserver)
    fun getAdView(): PlayerListener
  }

  /**
   * Listeners and observers are stored by the adapter itself, so assigning a new adapter starts
   * without any of them.
   */
  lateinit var adAdapter: AdAdapter

  /**
   * Hands the adapter the ads section of the app config, read through getAds().
   */
  fun initialize(context: Context) =
      adAdapter.initialize(
          context,
          getAds()
      )

  fun playAd(cuePoint: CuePoint, activity: MainActivity?, content: Video) =
      adAdapter.playAd(cuePoint, activity, content)

  fun start() = adAdapter.start()
  fun stop() = adAdapter.stop()
  fun release() = adAdapter.release()
  fun requestAd(adType: AdType, cuePoint: CuePoint) = adAdapter.requestAd(adType, cuePoint)
  fun addObserver(observer: AdObserver) = adAdapter.addObserver(observer)
  fun addCuePointListener(listener: AdCuePointListener) = adAdapter.addCuePointListener(listener)
  fun addViewListener(listener: AdViewListener) = adAdapter.addViewListener(listener)
}

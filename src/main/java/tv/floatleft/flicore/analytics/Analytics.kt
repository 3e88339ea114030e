/*
 * Central analytics hub: each event passed to track is fanned out to every registered
 * AnalyticsBridge, in the order the bridges were first added. initialize adds the Google bridge
 * from config, and addBridge lets callers add more bridges. Each bridge decides for itself how to
 * report an event. The lazily built category trackers are created on first access and all receive
 * this object as their Tracker.
 */
package tv.floatleft.flicore.analytics

import android.util.Log
import tv.floatleft.flicore.builders.AnalyticsBridge
import tv.floatleft.flicore.builders.FlicastGoogleAnalyticsBridge
import tv.floatleft.flicore.event.BaseEvent
import tv.floatleft.flicore.event.PlaybackEvent
import tv.floatleft.flicore.event.Tracker
import tv.floatleft.flicore.reporting.ReporterBase
import tv.floatleft.flicore.playback.tracking.AdEventTracker
import tv.floatleft.flicore.playback.tracking.AuthStateTracker
import tv.floatleft.flicore.playback.tracking.ErrorTracker
import tv.floatleft.flicore.playback.tracking.PlaybackTracker
import tv.floatleft.flicore.playback.tracking.ScreenTracker
import tv.floatleft.flicore.playback.tracking.TypeEventTracker
import tv.floatleft.flicore.config.FLIConfigModel

object Analytics : Tracker {
  private val TAG = "FLIAnalytics"
  /**
   * Keyed by bridge name, so putting an existing name replaces that bridge but keeps its original
   * place in the order.
   */
  val bridges = LinkedHashMap<String, AnalyticsBridge<out ReporterBase>>()
  val appTracker: TypeEventTracker by lazy { TypeEventTracker(this) }
  val playbackTracker: PlaybackTracker by lazy { PlaybackTracker(this) }
  val adTracker: AdEventTracker by lazy { AdEventTracker(this) }
  val navigationTracker: ScreenTracker by lazy { ScreenTracker(this) }
  val authTracker: AuthStateTracker by lazy { AuthStateTracker(this) }
  val errorTracker: ErrorTracker by lazy { ErrorTracker(this) }

  override fun getFactories() = bridges

  override fun track(event: BaseEvent) {
    getFactories().forEach { (_, bridge) ->
      bridge.track(event)
    }
  }

  override fun register(event: PlaybackEvent) {
    // No bridge acts on registered playback events.
    getFactories().forEach { _ -> }
  }

  fun addBridge(name: String, bridge: AnalyticsBridge<out ReporterBase>) {
    bridges.put(name, bridge)
  }

  fun initialize(config: FLIConfigModel) {
    val google = config.analytics.providers.google
    google?.let {
      // Keeps the ids of enabled accounts only and skips null ids, so accounts [A enabled, B
      // disabled, enabled with no id] give [A].
      val tracking = it.accounts.filter { it.enabled }.mapNotNull { it.id }
      Log.v(TAG, "Initializing Flicast Google Analytics with tracking IDs $tracking")
      // Reusing the fixed name means a second initialize replaces the earlier Google bridge rather
      // than adding another.
      bridges.put("flicast_ga", FlicastGoogleAnalyticsBridge(tracking, config.appInfo.publisher.orEmpty()))
    }
  }
}

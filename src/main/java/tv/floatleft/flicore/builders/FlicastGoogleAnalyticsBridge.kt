/*
 * Turns app events into Google Analytics hits: track logs the event, then routes it by type to a
 * handler that builds a category, an action text and an optional value. Each handler asks
 * getTracker for the reporter, so nothing is sent in dry-run mode. Every hit carries custom
 * dimensions built from the config's dimension map. Event types with no handler are only logged.
 */
package tv.floatleft.flicore.builders

import android.util.Log
import tv.floatleft.flicore.event.AdEvent
import tv.floatleft.flicore.event.AuthEvent
import tv.floatleft.flicore.event.BaseEvent
import tv.floatleft.flicore.event.ChromeCastEvent
import tv.floatleft.flicore.event.PlaybackEvent
import tv.floatleft.flicore.event.TimedEvent.PositionUtil
import tv.floatleft.flicore.event.ScreenViewEvent
import tv.floatleft.flicore.tracking.model.AccessLevel
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.getAds
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.vast.toSeconds

/**
 * GoogleAnalytics bridge that tracks an app's events
 * using the configured custom dimensions.
 */
class FlicastGoogleAnalyticsBridge(
    properties: List<String>,
    publisher: String) : EventFactory(properties, publisher) {

  private val bridgeName = "FlicastGABridge"
  override fun getName(): String {
    return bridgeName
  }

  override fun track(event: BaseEvent) {
    // buildCustomDimensions runs here for the log, and again inside the chosen handler.
    Log.v(getName(), "Tracking Google event: $event\n    With CDs -> ${buildCustomDimensions(event)}\n    With EventParams -> $event")
    when (event) {
      is ScreenViewEvent -> screenView(event)
      is PlaybackEvent -> playback(event)
      is AdEvent -> ad(event)
      is AuthEvent -> auth(event)
      is ChromeCastEvent -> chromecast(event)
      else -> {
        Log.v(getName(), "Event ${event.eventName} currently not tracked.")
      }
    }
  }

  private fun screenView(event: ScreenViewEvent) {
    val title = event.pageTitle
    val path = event.pagePath
    val tracker = getTracker()
    tracker?.let { t ->
      val cd = buildCustomDimensions(event)
      // Map plus lets dt and dp override any custom dimension with the same key.
      val params = cd + mapOf(Pair("dt", title), Pair("dp", path))
      Log.v(getName(), "Screenview params = $params")
      // A blank title or path skips the hit entirely.
      if (title.isNotBlank() && path.isNotBlank()) {
        t.send("pageview", params)
      }
    }
  }

  fun playback(event: PlaybackEvent) {
    // Restarts are never reported, and a Resume with no time played yet is dropped too.
    if (event.type == PlaybackEvent.PlaybackType.Restart) {
      return
    }

    if ((event.type == PlaybackEvent.PlaybackType.Resume && 0 >= event.totalTimePlayedMs)) {
      return
    }

    val title = event.videoTitle
    // Events sent before the content is known (PlayerLoaded) count as unauth.
    val token = (event.adInfo as? Video)?.videoInfo
    val category = when (token?.requiresAuth) {
      true -> "Video | auth"
      else -> "Video | unauth"
    }

    val type = event.type

    val name = when (type) {
      is PlaybackEvent.PlaybackType.ErrorType -> {
        "${event.eventName} | ${PositionUtil.toVideoPositionInt(event)} | ${type.errorMsg}"
      }
      PlaybackEvent.PlaybackType.Seek,
      PlaybackEvent.PlaybackType.Pause,
      PlaybackEvent.PlaybackType.Play -> "${event.eventName}"
      is PlaybackEvent.PlaybackType.Progress -> {
        // A percentile of 0.25 gives round(25.0) = 25, so the name reads "25% " followed by the
        // event name.
        val localized = Math.round(100.00 * type.percentile)
        "$localized% ${event.eventName}"
      }
      PlaybackEvent.PlaybackType.Buffer -> "Buffering"
      PlaybackEvent.PlaybackType.Finish -> "End"
      else -> event.eventName
    }

    val totalPlaytime = event.totalTimePlayedMs.toSeconds().toInt()
    // Only Exit and Finish carry a value: the total time played, in whole seconds.
    val trackValue = when (type) {
      PlaybackEvent.PlaybackType.Exit -> totalPlaytime.toString()
      PlaybackEvent.PlaybackType.Finish -> totalPlaytime.toString()
      else -> null
    }

    val tracker = getTracker()
    tracker?.let { t ->
      t.sendEvent(category, title, name, trackValue, buildCustomDimensions(event))
    }
  }

  private fun ad(event: AdEvent) {
    val authState = event.authState
    val videoTitle = event.videoTitle
    val category = when (authState === AccessLevel.AUTHENTICATED) {
      true -> "Video | auth"
      else -> "Video | unauth"
    }

    val pos = PositionUtil.toVideoPositionInt(event)
    // With SSAI the adType text is used; otherwise the position decides, e.g. position 0 with
    // event "Start" gives "Preroll Start", and any position above 0 gives "Midroll Start".
    val trackValue = "${when (getAds().ssai) {
      true -> event.adType
      else -> when {
        pos > 0 -> "Midroll"
        else -> "Preroll"
      }
    }} ${event.eventName}"

    val tracker = getTracker()
    tracker?.let { t ->
      t.sendEvent(category, videoTitle, trackValue, null, buildCustomDimensions(event))
    }
  }

  private fun auth(event: AuthEvent) {
    val authTitle = event.eventName
    val category = "Auth"
    val label = when (val type = event.type) {
      AuthEvent.AuthEventType.Logout -> {
        "By User"
      }
      is AuthEvent.AuthEventType.Login -> {
        val authState = event.authState
        val authResult = type.success
        // Uses the event's deviceId for the label, or the configured publisher when deviceId is
        // null.
        val mvpd = event.deviceId ?: FLIConfig.instance.appInfo.publisher.orEmpty()
        // An authenticated state gives the bare mvpd text on success and "Linked | " plus that
        // text otherwise; the other states get fixed labels.
        when (authState) {
          AccessLevel.AUTHENTICATED -> {
            when (authResult) {
              true -> mvpd
              else -> {
                "Linked | $mvpd"
              }
            }
          }
          AccessLevel.UNAUTHENTICATED -> "UnAuthenticated"
          AccessLevel.UNAUTHORIZED -> "UnAuthorized"
          AccessLevel.OPENACCESS -> "OpenAccess"
        }
      }
    }

    val tracker = getTracker()
    tracker?.let { t ->
      t.sendEvent(category = category,
          action = authTitle,
          label = label,
          parameters = buildCustomDimensions(event))
    }
  }

  private fun chromecast(event: ChromeCastEvent) {
    val action = event.action
    val category = "ChromeCast"
    val tracker = getTracker()
    tracker?.let { t ->
      t.sendEvent(category = category, action = action, parameters = buildCustomDimensions(event))
    }
  }

  /**
   * Each config entry maps a dimension key to a field name, and that name's value is read from the
   * event or from the install info. Unknown names and missing values are dropped. For a
   * PlaybackEvent and {"cd1": "platform", "cd2": "ad_id"}, only cd1 is kept, since ad_id needs an
   * AdEvent.
   */
  private fun buildCustomDimensions(event: BaseEvent?): Map<String, String> {
    return FLIConfig.instance.analytics.providers.google.let {
      it.customDimensionMap.orEmpty().mapValues { pair ->
        if (event == null) null else when (pair.value) {
          "chromecast" -> event.castId
          "video_position" -> (event as? PlaybackEvent)?.let { p -> PositionUtil.toVideoPositionInt(p).toString() }
          "platform_model" -> FLIConfig.instance.installInfo.platformModel
          "mvpd" -> event.deviceId
          "ad_id" -> (event as? AdEvent)?.adId
          "closed_captions" -> (event as? PlaybackEvent)?.captions?.let { c ->
            when (c) {
              true -> "On"
              false -> "Off"
              else -> "Unknown"
            }
          }
          "publisher" -> event.publisher
          "platform" -> FLIConfig.instance.installInfo.platform
          else -> null
        }
      }.filter { it.value != null } as Map<String, String>
    } ?: mapOf()
  }
}

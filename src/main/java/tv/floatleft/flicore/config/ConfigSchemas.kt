/*
 * Holds the built-in default configuration schemas, keyed by version string, and exposes the
 * newest one. Each schema is a tree of nested read-only maps whose leaves are default values, with
 * null where no default is given. The schema maps are built lazily on first access, so `schemas`
 * can refer to `schema_1_0` even though it is declared later. `latestSchema` reads `schemas` and
 * returns the entry whose key sorts last under `VersionComparator`.
 */
package tv.floatleft.flicore.config

import java.net.URLEncoder
import java.util.SortedMap

/**
 * Has no instance state; every member lives in the companion, so callers read it as
 * `ConfigSchemas.latestSchema` and never construct the class.
 */
class ConfigSchemas {
  /**
   * These values are shared process-wide, and each lazy map is built at most once, using Kotlin's
   * default synchronized `lazy`.
   */
  companion object {
    // Schema versions, ordered by their numeric version key
    val schemas: SortedMap<String, Map<String, Any?>> by lazy {
      // `VersionComparator` splits each key on dots and parses every part as an Int, so a key with
      // a non-numeric part such as "1.0b" would throw when compared; for example "1.2" sorts after
      // "1.0" because the parts compare as 1 = 1, then 2 > 0.
      mapOf("1.0" to schema_1_0).toSortedMap(VersionComparator<String>())
    }
    /**
     * This must stay `by lazy` (or be declared above `schemas`): a plain initializer would still
     * be unset when the lazy `schemas` block first runs during companion initialization and would
     * be read as null.
     */
    val schema_1_0: Map<String, Any?> by lazy {
      // The leaf types matter to readers that cast values: durations such as `requestTimeout`,
      // `resumeMinDuration` and `live.interval` are Long, `resumeMaximumProgress` is Float and
      // counts such as `maxRowItems` are Int, so a cast to another boxed numeric type would fail.
      // `mapOf` keeps insertion order, so iteration follows the order written here.
      mapOf(
        "configRefreshInterval" to null,
        "externalConfigUrl" to null,
        "licenseValidation" to null,
        "licenseUrl" to null,
        "enableMenuSections" to true,
        "loadGuideMenuOptions" to false,
        "loadOtherGuideDetails" to false,
        "enableGetMvpdCountryList" to false,
        "thumbnailDurationDisplayEnabled" to false,
        "hideGuideOnNowLabel" to false,
        "showDynamicNavIcon" to false,
        "splashDelayInterval" to null,
        "requestTimeout" to 10L,
        "socialFeatures" to false,
        "deepLinkingEnabled" to false,
        "showFlicastBranding" to true,
        "appInfo" to mapOf(
          "appName" to null,
          "appDescription" to null,
          "partnerInfoLink" to "https://app-vendor.example/",
          "termsOfUse" to "",
          "privacyPolicy" to "",
          "eula" to "",
          "publisher" to null,
          "clientContactLabel" to null,
          "copyRight" to null,
          "analyticsOptOut" to "",
          "updateMessage" to "",
          "paywallDescription" to ""
        ),
        "api" to null,
        "extras" to null,
        "video" to mapOf(
          "displayOptions" to null,
          "autoPlayContent" to true,
          "embeddedCaptions" to false,
          "resumeMinDuration" to 120L,
          "resumeMinPosition" to 30L,
          "resumeMaximumProgress" to 0.95f,
          "disableOverlayDuringTransition" to false,
          "maxInitialBitrate" to 3_600_000,
          "forcedUserAgent" to null
        ),
        "guide" to mapOf(
          "enabled" to false,
          "enableNoStreamError" to false,
          "confirmPlay" to false,
          "countdownLive" to false
        ),
        "chromecast" to mapOf("enabled" to false),
        "navigation" to mapOf(
          "searchEnabled" to false,
          "movieSpringboardMoreContentRowEnabled" to true,
          "allowEmptyContent" to false,
          "contentSelection" to mapOf(
            "goToVideoPlayer" to false,
            "goToSecondHomeScreen" to false
          ),
          "navigationMenu" to mapOf(
            "animationEnabled" to true,
            "enabled" to false,
            "authDismissDuration" to 2000,
            "buttonPressDelay" to 600,
            "persist" to false,
            "logo" to null,
            "navigationMenuItems" to null,
            "secondNavigationMenuItems" to null
          ),
          "favoritesPrompt" to false,
          "menuKeyPrompt" to mapOf(
            "display" to null
          )
        ),
        "search" to mapOf(
          "results_layout" to "vertical",
          "grid" to null,
          "showKeyboardInitially" to true,
          "autoPopulate" to false,
          "capitalize" to false,
          "forcedQuery" to "",
          "minimumQueryLength" to 3
        ),
        "ads" to mapOf(
          "enabled" to null,
          "preRollUrl" to null,
          "serverUrl" to null,
          "channelId" to null,
          "count" to null,
          "requestTimeout" to null,
          "ssai" to false,
          "deviceAdInfoEnabled" to false,
          "maxWrapperDepth" to 5,
          "providers" to mapOf(
            "amazon" to mapOf(
              "enabled" to false,
              "adBreakID" to null,
              "appID" to null
            )
          )
        ),
        "analytics" to mapOf(
          "enabled" to true,
          "dryRun" to null,
          "keys" to null,
          "providers" to mapOf(
            "google" to mapOf(
              "accounts" to null,
              "customDimensionMap" to null,
              "batchUrl" to null
            ),
            "jwReseller" to mapOf(
              "baseURL" to null,
              "packageName" to null,
              "trackingIds" to null
            ),
            "customProvider" to mapOf(
              "enabled" to null,
              "enableLogging" to null,
              "analyticsKey" to null
            )
          ),
          "playback" to mapOf(
            "progressPercentiles" to null,
            "progressQuantiles" to listOf<Nothing>(),
            "heartbeatInterval" to null
          ),
          "videoMonitor" to mapOf(
            "enabled" to false,
            "accountId" to null
          )
        ),
        "auth" to mapOf(
          "enabled" to false,
          "tve" to false,
          "iap" to false,
          "deviceLinking" to false,
          "deviceLinkingActivationUrl" to "",
          "paywallBlocked" to false,
          "showProviderGrid" to true,
          "iapViewBlocked" to false,
          "logoRedirectUrls" to null,
          "comcastLogoUrl" to null,
          "spectrumLogoUrl" to null,
          "tveAppRedirectUrl" to URLEncoder.encode("adobepass://android.app"),
          "errorOrientation" to null
        ),
        "userPreferences" to mapOf(
          "enabled" to false,
          "availablePreferences" to mapOf(
            "trackerEvents" to false
          )
        ),
        "live" to mapOf(
          "enabled" to false,
          "index" to 0,
          "interval" to 30000L
        ),
        "snapHelper" to mapOf(
          "landscapeEnabled" to false
        ),
        "guideRotation" to mapOf(
          "enabled" to false
        ),
        "menu" to null,
        "theme" to mapOf(
          "images" to mapOf(
            "accountViewBackground" to null,
            "homeViewBackground" to null,
            "accountViewLogo" to null,
            "movieSpringboardViewBackground" to null,
            "searchViewBackground" to null,
            "useFeaturedInSeriesOverlay" to false
          ),
          "colors" to mapOf(
            "background" to null,
            "foreground" to null,
            "accent" to null,
            "confirmDialogBackground" to null,
            "errorDialogBackground" to null,
            "buttonFocusedBackground" to null,
            "buttonFocusedText" to null,
            "buttonBackground" to null,
            "buttonText" to null,
            "springboardTitle" to null,
            "springboardDetails" to null,
            "springboardDescription" to null,
            "season" to null,
            "selectedSeason" to null,
            "episodeTitle" to null,
            "episodeSubtitle" to null,
            "episodeDetails" to null,
            "episodeDescription" to null
          ),
          "fonts" to mapOf(
            "default" to mapOf(
              "res" to null,
              "size" to null
            ),
            "defaultBold" to mapOf(
              "res" to null,
              "size" to null
            ),
            "title" to mapOf(
              "res" to null,
              "size" to null
            ),
            "episodeTitle" to mapOf(
              "res" to null,
              "size" to null
            ),
            "subtitle" to mapOf(
              "res" to null,
              "size" to null
            ),
            "details" to mapOf(
              "res" to null,
              "size" to null
            ),
            "description" to mapOf(
              "res" to null,
              "size" to null
            ),
            "season" to mapOf(
              "res" to null,
              "size" to null
            )
          ),
          "limit" to mapOf(
            "showEmptyRows" to false,
            "maxRowItems" to Int.MAX_VALUE  // no limit
          ),
          "lines" to mapOf(
            "default" to null,
            "max" to null
          ),
          "refresh" to mapOf(
            "home" to false,
            "grid" to false
          )
        ),
        "resources" to mapOf(
          "strings" to mapOf(
            "en" to mapOf<String, Any>()
          ),
          "fonts" to mapOf<String, Any>(),
          "colors" to mapOf<String, Any>()
        )
      )
    }

    /**
     * The getter runs on every read but returns the same cached map instance each time, because
     * both `schemas` and its entries are lazy; with only "1.0" defined, it yields `schema_1_0`.
     */
    val latestSchema: Map<String, Any?>
      get() = schemas[schemas.lastKey()]
        ?: throw Error("No FLIConfig schemas defined.")
  }
}

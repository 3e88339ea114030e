/*
 * Wraps a parsed configuration tree of nested string-keyed maps in typed accessors for app
 * settings, sections and theme. On first use, each top-level string value that starts with "@" is
 * replaced by the string found by walking that path through the raw "resources" entry; values
 * inside nested sections pass through unchanged. Top-level flags are read straight from the
 * resolved map through Kotlin map delegation. Each section is wrapped once, on first access, in a
 * small class whose properties delegate to its own sub-map, and subsections nest the same way.
 * AppModel joins InstallationInfo with a process-wide session id, and fonts reach the AssetManager
 * through the inner chain Theme, Fonts, Font.
 */
package tv.floatleft.flicore.config

import android.content.res.AssetManager
import android.support.annotation.Keep
import java.util.UUID
import kotlin.reflect.KProperty
import tv.floatleft.flicore.info.InstallationInfo
import tv.floatleft.flicore.font.assets.AssetFont

/**
 * The raw map is kept as given and nothing is checked here, so a missing or mistyped key fails
 * only when the property that reads it is first used.
 */
class FLIConfigModel(private val assets: AssetManager, private val _map: Map<String, Any?>, val installInfo: InstallationInfo) {

    private val tag = "FLIConfigModel"

    // The raw config with every "@..." string value replaced by its resource.
    private val mapLazy: Map<String, Any?> by lazy {
        // mapValues builds a new top-level map but keeps each value that is not an "@" string as
        // the same object, so nested section maps are shared with _map. For example, {"title":
        // "@strings/title", "guide": {...}} gives {"title": <resolved string>, "guide": <same
        // guide map>}.
        _map.mapValues { resolveEntry(it) }
    }
    /**
     * Every read goes through the one lazy, so the first property access from any thread resolves
     * all top-level entries exactly once, because Kotlin's default lazy is synchronized.
     */
    private val resolvedMap: Map<String, Any?> get() = mapLazy

    /**
     * A map-delegated val looks up the entry named like the property on each read. The key must be
     * present or NoSuchElementException is thrown. The stored value must already have the declared
     * boxed type, so a Long property holding an Integer fails with ClassCastException.
     */
    val configRefreshInterval: Long by resolvedMap
    /**
     * A nullable type does not make the key optional: null comes back only when the key is present
     * with a null value, and an absent key still throws.
     */
    val externalConfigUrl: String? by resolvedMap
    val licenseValidation: Boolean by resolvedMap
    val licenseUrl: String? by resolvedMap
    val splashDelayInterval: Long by resolvedMap
    val requestTimeout: Long by resolvedMap
    val socialFeatures: Boolean by resolvedMap
    val deepLinkingEnabled: Boolean by resolvedMap
    val showFlicastBranding: Boolean by resolvedMap
    val enableMenuSections: Boolean by resolvedMap
    val thumbnailDurationDisplayEnabled: Boolean by resolvedMap
    val enableGetMvpdCountryList: Boolean by resolvedMap
    val hideGuideOnNowLabel: Boolean by resolvedMap
    val showDynamicNavIcon: Boolean by resolvedMap

    @Keep
    data class AppInfo(private val map: Map<String, String>) {
        val appName: String? by map
        val appDescription: String? by map
        val partnerInfoLink: String? by map
        val termsOfUse: String? by map
        val privacyPolicy: String? by map
        val eula: String? by map
        val publisher: String? by map
        val clientContactLabel: String? by map
        val copyRight: String? by map
        val analyticsOptOut: String? by map
        /**
         * A var delegated to a read-only Map compiles only through the setValue extension at the
         * end of this file. Assigning puts the value under "updateMessage" in this same map, and
         * the put succeeds only if the instance underneath accepts writes.
         */
        var updateMessage: String by map
        var paywallDescription: String by map
    }

    /**
     * Each entry of the api map is one named request; its value must itself be a map, or the cast
     * throws when requests is first read.
     */
    class API(private val map: Map<String, Any>) {
        /**
         * Built once on first read and cached; mapValues returns a LinkedHashMap, so requests keep
         * the source key order.
         */
        val requests: Map<String, Request> by lazy {
            map.mapValues { Request(it.value as Map<String, Any>) }
        }
    }

    class Request(private val map: Map<String, Any>) {
        val baseUrl: String? by map
        val basePath: String? by map
        /**
         * The cast to a string map is unchecked, so a non-string value inside headers or params
         * surfaces only where that element is used.
         */
        val headers: Map<String, String>? by map
        val params: Map<String, String>? by map
        val id: String? by map
    }

    /**
     * Declared inner, so each instance holds a reference to its FLIConfigModel, though the members
     * shown here do not use it.
     */
    inner class Guide(private val map: Map<String, Any>) {
        val enabled: Boolean by map
        val enableNoStreamError: Boolean by map
        val confirmPlay: Boolean by map
        val countdownLive: Boolean by map
    }

    inner class Chromecast(private val map: Map<String, Any>) {
        val enabled: Boolean by map
    }

    class Video(private val map: Map<String, Any>) {
        val displayOptions: Boolean by map
        val autoPlayContent: Boolean by map
        val embeddedCaptions: Boolean by map
        val resumeMinDuration: Long by map
        val resumeMinPosition: Long by map
        /**
         * A Float is read with no numeric conversion, so the entry must already be a Float; a
         * Double or Integer stored here fails with ClassCastException on read.
         */
        val resumeMaximumProgress: Float by map
        val disableOverlayDuringTransition: Boolean by map
        val maxInitialBitrate: Int by map
        val forcedUserAgent: String? by map
    }

    data class Navigation(private val map: Map<String, Any>) {
        val searchEnabled: Boolean by map
        val movieSpringboardMoreContentRowEnabled: Boolean by map
        val favoritesPrompt: Boolean by map
        val allowEmptyContent: Boolean by map

        data class ContentSelection(private val map: Map<String, Any>) {
            val goToVideoPlayer: Boolean by map
            val goToSecondHomeScreen: Boolean by map
            /**
             * consumed lives outside the constructor, so it is left out of equals, hashCode and
             * copy. Because contentSelection is lazy, the same instance and its flag persist for
             * the life of this Navigation.
             */
            var consumed: Boolean = false
        }

        /**
         * Built once; a missing contentSelection entry makes the cast to a non-null Map throw on
         * first read.
         */
        val contentSelection: ContentSelection by lazy { ContentSelection(map["contentSelection"] as Map<String, String>) }

        data class NavigationMenu(private val map: Map<String, Any>) {
            val animationEnabled: Boolean by map
            val enabled: Boolean by map
            val authDismissDuration: Long by map
            val buttonPressDelay: Long by map
            val persist: Boolean by map
            val logo: String? by map

            /**
             * The plain as cast requires navigationMenuItems to exist, unlike
             * secondNavigationMenuItems below.
             */
            val navigationMenuItems: NavigationMenuItems by lazy { NavigationMenuItems(map["navigationMenuItems"] as Map<String, Any>) }
            /**
             * as? turns a missing or non-map entry into null, which NavigationMenuItems treats as
             * an empty menu.
             */
            val secondNavigationMenuItems: NavigationMenuItems by lazy { NavigationMenuItems(map["secondNavigationMenuItems"] as? Map<String, Any>) }
        }

        data class NavigationMenuItems(private val map: Map<String, Any>?) {
            val items: Map<String, MenuItem> by lazy {
                // A null map yields an empty LinkedHashMap; otherwise every value must be a map
                // and becomes a MenuItem, in source order.
                map?.mapValues { MenuItem(it.value as Map<String, Any>) } ?: linkedMapOf()
            }
        }

        val navigationMenu: NavigationMenu by lazy { NavigationMenu(map["navigationMenu"] as Map<String, Any>) }

        data class MenuKeyPrompt(private val map: Map<String, Any>) {
            val display: String? by map
        }

        val menuKeyPrompt: MenuKeyPrompt by lazy { MenuKeyPrompt(map["menuKeyPrompt"] as Map<String, String>) }
    }

    class Search(private val map: Map<String, Any>) {
        /**
         * grid is required once this property is read; GridCount then reads its three counts by
         * key.
         */
        val grid: GridCount by lazy { GridCount(map["grid"] as Map<String, Any>) }

        val results_layout: String? by map
        val showKeyboardInitially: Boolean by map
        val autoPopulate: Boolean by map
        val capitalize: Boolean by map
        val forcedQuery: String? by map
        val minimumQueryLength: Int by map
    }

    class GridCount(private val map: Map<String, Any>) {
        val tablet: Int by map
        val tablet_land: Int by map
        val mobile: Int by map
    }

    class Ads(private val map: Map<String, Any>) {
        val enabled: Boolean by map
        val preRollUrl: String? by map
        val serverUrl: String? by map
        val channelId: String? by map
        val count: Int by map
        /**
         * This is a separate Int setting inside the ads section, distinct from the model's
         * top-level Long requestTimeout.
         */
        val requestTimeout: Int by map
        val ssai: Boolean by map
        val deviceAdInfoEnabled: Boolean by map
        val maxWrapperDepth: Int by map

        data class Providers(private val map: Map<String, Any>) {
            data class Amazon(private val map: Map<String, Any>) {
                val enabled: Boolean by map
                val adBreakID: String? by map
                val appID: String? by map
            }

            val amazon: Amazon by lazy { Amazon(map["amazon"] as Map<String, Any>) }
        }

        /**
         * Both levels are required: reading amazon needs a providers map that contains amazon.
         */
        val providers: Providers by lazy { Providers(map["providers"] as Map<String, Any>) }
    }

    data class Analytics(private val map: Map<String, Any>) {
        val enabled: Boolean by map
        val dryRun: Boolean by map
        /**
         * Assigned when Analytics is built, not delegated: a missing keys entry gives null instead
         * of an exception, while a non-map value throws during construction.
         */
        val keys: Map<String, Any>? = map["keys"] as Map<String, Any>?

        data class Providers(private val map: Map<String, Any>) {
            data class Google(private val map: Map<String, Any>) {
                data class Account(private val map: Map<String, Any>) {
                    val id: String? by map
                    val enabled: Boolean by map
                    val tag: String? by map
                }

                /**
                 * accounts must be a list of maps; on first read, each element becomes an Account,
                 * in list order.
                 */
                val accounts: List<Account> by lazy { (map["accounts"] as List<Map<String, Any>>).map { Account(it) } }
                /**
                 * Still a required key: an absent key throws, while a null value gives null.
                 */
                val customDimensionMap: Map<String, Any>? by map
                /** Where hits are posted; null posts to Google's batch endpoint. */
                val batchUrl: String? by map
                /** The GA key that turns on quantile events; absent in the schema, so null unless set. */
                val key: String? get() = map["key"] as String?
            }

            val google: Google by lazy { Google(map["google"] as Map<String, Any>) }

            data class JWReseller(private val map: Map<String, Any>) {
                val baseURL: String? by map
                val packageName: String? by map
                val trackingIds: List<String>? by map
            }

            val jwReseller: JWReseller by lazy { JWReseller(map["jwReseller"] as Map<String, Any>) }

            data class CustomProvider(private val map: Map<String, Any>) {
                val enabled: Boolean by map
                val enableLogging: Boolean by map
                val analyticsKey: String? by map
            }

            val customProvider: CustomProvider by lazy { CustomProvider(map["customProvider"] as Map<String, Any>) }
        }

        /**
         * Each provider is wrapped only when its own property is first read, so a provider missing
         * from providers fails only if that provider is used.
         */
        val providers: Providers by lazy { Providers(map["providers"] as Map<String, Any>) }

        class Playback(private val map: Map<String, Any>) {
            val progressPercentiles: List<Any>? by map
            val progressQuantiles: List<Any>? by map
            val heartbeatInterval: Double by map
        }

        val playback: Playback by lazy { Playback(map["playback"] as Map<String, Any>) }

        class VideoMonitor(private val map: Map<String, Any>) {
            val enabled: Boolean by map
            val accountId: String? by map
        }

        val videoMonitor: VideoMonitor by lazy { VideoMonitor(map["videoMonitor"] as Map<String, Any>) }
    }

    inner class Auth(private val map: Map<String, Any>) {
        val enabled: Boolean by map
        val tve: Boolean by map
        val iap: Boolean by map
        val deviceLinking: Boolean by map
        val deviceLinkingActivationUrl: String? by map
        val paywallBlocked: Boolean by map
        val iapViewBlocked: Boolean by map
        val logoRedirectUrls: Map<String, Any>? by map
        val showProviderGrid: Boolean by map
        val comcastLogoUrl: String? by map
        val spectrumLogoUrl: String? by map
        val tveAppRedirectUrl: String? by map
        val errorOrientation: String? by map
    }

    class UserPreferences(private val map: Map<String, Any>) {
        val enabled: Boolean by map

        data class AvailablePreferences(private val map: Map<String, Any>) {
            val trackerEvents: Boolean by map
        }

        val availablePreferences: AvailablePreferences by lazy { AvailablePreferences(map["availablePreferences"] as Map<String, Any>) }
    }

    /**
     * Every entry of menu must be a section map; each is wrapped once into a MenuSection, in
     * source order.
     */
    class Menu(private val map: Map<String, Any>) {
        val sections: Map<String, MenuSection> by lazy {
            map.mapValues { MenuSection(it.value as Map<String, Any>) }
        }
    }

    class MenuSection(private val map: Map<String, Any>) {
        val labelResource: String? by map
        /**
         * items wraps every entry of the section's map, whatever its key, so each value must be a
         * map by the time items is read.
         */
        val items: Map<String, MenuItem> by lazy {
            map.mapValues { MenuItem(it.value as Map<String, Any>) }
        }
    }

    /**
     * The same item shape serves both the navigation menus and the menu sections.
     */
    class MenuItem(private val map: Map<String, Any>) {
        val screen: String? by map
        val defaultActionScreen: Int by map
        val icon: String? by map
        /**
         * withDefault makes url the one property here that tolerates a missing key: {"screen":
         * "home"} gives a url of "", where reading icon would throw.
         */
        val url: String by map.withDefault { "" }
        val labelResource: String? by map
        /**
         * Boolean? keeps an explicit null distinct from false, but the key itself is still
         * required.
         */
        val authRequired: Boolean? by map
    }

    inner class Live(private val map: Map<String, Any>) {
        val enabled: Boolean by map
        val index: Int by map
        val interval: Long by map
    }

    inner class SnapHelper(private val map: Map<String, Any>) {
        val landscapeEnabled: Boolean by map
    }

    /** Whether the guide follows the device's rotation; otherwise it stays landscape. */
    inner class GuideRotation(private val map: Map<String, Any>) {
        val enabled: Boolean by map
    }

    /**
     * Theme is inner so that Fonts and Font, which are inner in turn, can reach the model's
     * assets.
     */
    inner class Theme(private val map: Map<String, Any>) {
        inner class Images(private val map: Map<String, Any>) {
            val accountViewBackground: String? by map
            val homeViewBackground: String? by map
            val accountViewLogo: String? by map
            val movieSpringboardViewBackground: String? by map
            val searchViewBackground: String? by map

            val useFeaturedInSeriesOverlay: Boolean by map
        }

        val images: Images by lazy { Images(map["images"] as Map<String, Any>) }

        inner class Colors(private val map: Map<String, String>) {
            val background: String? by map
            val foreground: String? by map
            val accent: String? by map
            val confirmDialogBackground: String? by map
            val errorDialogBackground: String? by map
            val buttonFocusedBackground: String? by map
            val buttonFocusedText: String? by map
            val buttonBackground: String? by map
            val buttonText: String? by map
            val springboardTitle: String? by map
            val springboardDetails: String? by map
            val springboardDescription: String? by map
            val season: String? by map
            val selectedSeason: String? by map
            val episodeTitle: String? by map
            val episodeSubtitle: String? by map
            val episodeDetails: String? by map
            val episodeDescription: String? by map
        }

        val colors: Colors by lazy { Colors(map["colors"] as Map<String, String>) }

        inner class Fonts(private val map: Map<String, Any>) {
            /**
             * Each Font is an AssetFont over the model's AssetManager and supplies its path and
             * base size through the two overrides below.
             */
            inner class Font(private val map: Map<String, String>) : AssetFont(assets) {
                val res: String? by map
                val size: String? by map

                /**
                 * These are getters, so each read goes back to the map; an absent res or size key
                 * throws rather than returning null.
                 */
                override val fontPath: String?
                    get() = res

                override val baseSize: String?
                    get() = size
            }

            /**
             * Each named font is built once on first read, so a missing entry, such as no "season"
             * font, throws only when that font is used.
             */
            val default: Font by lazy { Font(map["default"] as Map<String, String>) }
            val defaultBold: Font by lazy { Font(map["defaultBold"] as Map<String, String>) }
            val title: Font by lazy { Font(map["title"] as Map<String, String>) }
            val episodeTitle: Font by lazy { Font(map["episodeTitle"] as Map<String, String>) }
            val subtitle: Font by lazy { Font(map["subtitle"] as Map<String, String>) }
            val details: Font by lazy { Font(map["details"] as Map<String, String>) }
            val description: Font by lazy { Font(map["description"] as Map<String, String>) }
            val season: Font by lazy { Font(map["season"] as Map<String, String>) }
        }

        val fonts: Fonts by lazy { Fonts(map["fonts"] as Map<String, Any>) }

        inner class Limit(private val map: Map<String, Any>) {
            val showEmptyRows: Boolean by map
            val maxRowItems: Int by map
        }

        val limit: Limit by lazy { Limit(map["limit"] as Map<String, Any>) }

        inner class Lines(private val map: Map<String, Int>) {
            val default: Int by map
            val max: Int by map
        }

        val lines: Lines by lazy { Lines(map["lines"] as Map<String, Int>) }

        inner class Refresh(private val map: Map<String, Any>) {
            val home: Boolean by map
            val grid: Boolean by map
        }

        val refresh: Refresh by lazy { Refresh(map["refresh"] as Map<String, Any>) }
    }

    /**
     * The licence gate the ui asks: with licenseValidation on, only a licence granted by the
     * licence server (asked by FLIConfigManager.load("license")) passes.
     */
    fun isLicensed(): Boolean = !licenseValidation || licenseGranted

    /** App, install and user identity that analytics events and reports carry. */
    val model: AppModel by lazy { AppModel() }

    /**
     * Every member is a getter, so values are read again from installInfo and the sections on each
     * access rather than captured when AppModel is created.
     */
    inner class AppModel {
        /**
         * The publisher key must still be present in appInfo; only a null value becomes "".
         */
        val publisher: String get() = appInfo.publisher ?: ""
        val appId: String get() = installInfo.appIdentifier
        val clientId: String get() = installInfo.installationId
        val appName: String get() = installInfo.appName
        val appVersion: String get() = installInfo.appVersion ?: ""
        val userLanguage: String get() = installInfo.userLanguage
        val screenResolution: String get() = installInfo.screenResolution
        val buildNumber: Int get() = installInfo.versionCode
        /**
         * extras is read from the resolved top-level map with get, so an absent entry gives null;
         * its nested values are not resolved.
         */
        val extras: Map<String, Any?>? get() = resolvedMap["extras"] as Map<String, Any?>?
        val userInfo: UserInfo get() = UserInfo(installInfo.installationId, sessionId)
    }

    /** userId is the installation id; sessionId is made once per process. */
    data class UserInfo(val userId: String, val sessionId: String)

    companion object {
        /**
         * Created once when the class is first loaded and shared by every FLIConfigModel, so a
         * model built after a config refresh reports the same session id.
         */
        private val sessionId: String = UUID.randomUUID().toString()

        /** The licence server's last answer, kept across config refreshes. */
        @Volatile internal var licenseGranted: Boolean = false
    }

    /**
     * Only a top-level String starting with "@" is replaced; numbers, booleans, nulls, maps and
     * other strings pass through as the same object. A resolved reference is always a String, and
     * it is "" when the path ends on something that is not a string.
     */
    private fun resolveEntry(entry: Map.Entry<String, Any?>): Any? {
        val value = entry.value
        if (value is String && value.startsWith("@")) {
            val resource = resolveResource(value)
            @Suppress("UNUSED_VARIABLE") val message = "Setting resource for ${entry.key}: ${if (resource.isNotEmpty()) resource else "(undefined resource)"}"
            return resource
        }
        return value
    }

    /**
     * Follows a "@a/b/c" reference through the "resources" tree of the raw config,
     * resolving nested references; returns "" when the target is not a string.
     */
    private fun resolveResource(resource: String): String {
        // Strips the leading "@" when present; nested references handed over by the fold still
        // carry it.
        val res = if (resource.startsWith("@")) {
            resource.substring("@".length)
        } else resource

        // Walks the path one segment at a time, starting from the raw resources map in _map rather
        // than the resolved map. Example: with resources {"colors": {"accent": "@palette/red"},
        // "palette": {"red": "#FF0000"}}, the path "@colors/accent" steps into colors, finds
        // "@palette/red", resolves it to "#FF0000" and ends there.
        var (_, map) = res.split("/").fold(Pair<String?, Any?>(null, _map["resources"])) { (_, map), key ->
            when (map) {
                // Reached when the current step is not a map: resources is absent, a segment
                // before the last is missing, or a string was reached with segments left. Error is
                // not an Exception, so catch (e: Exception) does not stop it.
                !is Map<*, *> -> throw Error("Invalid resource string")
                else -> {
                    val m = map[key]
                    // A referenced string is resolved at once, so a chain of references ends on
                    // its final value; the key in the pair is never used afterwards.
                    if (m is String && m.startsWith("@")) Pair(key, resolveResource(m))
                    else Pair(key, m)
                }
            }
        }

        // A path ending on a map, a number or a missing last key returns "", as "@colors" would in
        // the example above.
        return (map as? String) ?: ""
    }

    /**
     * Reading resolvedMap here triggers resolution, so printing the model can throw the same
     * errors as reading a property.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("FLIConfigModel{")
        sb.append("map={").append(resolvedMap)
        sb.append("}")
        sb.append(", installInfo={").append(installInfo)
        sb.append("}")

        return sb.toString()
    }

    /**
     * Every section follows this pattern: a public getter over a private lazy that casts the
     * top-level entry to a map and wraps it once. A missing or non-map section throws on first
     * read, and because lazy caches only success, it throws again on every later read.
     */
    val appInfo: AppInfo
        get() = appInfoLazy
    private val appInfoLazy by lazy {
        // The map handed to AppInfo is the nested map still shared with _map, so writes through
        // its var properties show up in the raw config too.
        AppInfo(resolvedMap["appInfo"] as Map<String, String>)
    }

    val api: API
        get() = apiLazy
    private val apiLazy by lazy {
        API(resolvedMap["api"] as Map<String, Any>)
    }

    val guide: Guide
        get() = guideLazy
    private val guideLazy by lazy {
        Guide(resolvedMap["guide"] as Map<String, Any>)
    }

    val chromecast: Chromecast
        get() = chromecastLazy
    private val chromecastLazy by lazy {
        Chromecast(resolvedMap["chromecast"] as Map<String, Any>)
    }

    val video: Video
        get() = videoLazy
    private val videoLazy by lazy {
        Video(resolvedMap["video"] as Map<String, Any>)
    }

    val navigation: Navigation
        get() = navigationLazy
    private val navigationLazy by lazy {
        Navigation(resolvedMap["navigation"] as Map<String, Any>)
    }

    val search: Search
        get() = searchLazy
    private val searchLazy by lazy {
        Search(resolvedMap["search"] as Map<String, Any>)
    }

    val ads: Ads
        get() = adsLazy
    private val adsLazy by lazy {
        Ads(resolvedMap["ads"] as Map<String, Any>)
    }

    val analytics: Analytics
        get() = analyticsLazy
    private val analyticsLazy by lazy {
        Analytics(resolvedMap["analytics"] as Map<String, Any>)
    }

    val auth: Auth
        get() = authLazy
    private val authLazy by lazy {
        Auth(resolvedMap["auth"] as Map<String, Any>)
    }

    val userPreferences: UserPreferences
        get() = userPreferencesLazy
    private val userPreferencesLazy by lazy {
        UserPreferences(resolvedMap["userPreferences"] as Map<String, Any>)
    }

    val menu: Menu
        get() = menuLazy
    private val menuLazy by lazy {
        Menu(resolvedMap["menu"] as Map<String, Any>)
    }


    val live: Live
        get() = liveLazy
    private val liveLazy by lazy {
        Live(resolvedMap["live"] as Map<String, Any>)
    }

    val snapHelper: SnapHelper
        get() = snapHelperLazy
    private val snapHelperLazy by lazy {
        SnapHelper(resolvedMap["snapHelper"] as Map<String, Any>)
    }

    val guideRotation: GuideRotation
        get() = guideRotationLazy
    private val guideRotationLazy by lazy {
        GuideRotation(resolvedMap["guideRotation"] as Map<String, Any>)
    }

    val theme: Theme
        get() = themeLazy
    private val themeLazy by lazy {
        Theme(resolvedMap["theme"] as Map<String, Any>)
    }
}

/** Lets `var` properties be delegated to a read-only map by writing through to it. */
operator fun Map<String, String>.setValue(thisRef: Any?, property: KProperty<*>, value: String) {
    (this as MutableMap<String, String>)[property.name] = value
}

/*
 * Application base class that loads the remote config at startup and wires visibility tracking,
 * analytics and resume-position storage. It also records install and update events. onCreate runs
 * these steps in a fixed order. Visibility changes go to one ApplicationVisibilityListener. The
 * companion functions copy analytics settings from a config model onto the Analytics bridges.
 */
package tv.floatleft.flicore

import android.net.Uri
import android.support.multidex.MultiDexApplication
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.koushikdutta.ion.Ion
import rx.subjects.BehaviorSubject
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.analytics.AnalyticsSession
import tv.floatleft.flicore.auth.AuthService
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.data.preferences.AppPreferences
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.data.resume.source.ResumePositionPreferencesDataSource
import tv.floatleft.flicore.event.AppEvent.AppEventType
import tv.floatleft.flicore.info.ApplicationVisibility
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.playback2.PlaybackProvider

/**
 * A listener can be injected through the constructor. The default creates a new one.
 */
open class FliApplication(applicationVisibilityListener: ApplicationVisibilityListener = ApplicationVisibilityListener()) : MultiDexApplication(), ApplicationVisibility.VisibilityListener {

    val visibilityListener: ApplicationVisibilityListener = applicationVisibilityListener

    /** The client sets the services below in its onCreate; until then they read as null. */
    var contentRepository: ContentRepository? = null
    var dispatcher: PlaybackProvider? = null
    lateinit var uri: Uri
    var authService: AuthService? = null
    var mvpdProvider: MvpdProvider? = null
    var mvpdProviderSubject: BehaviorSubject<MvpdProvider>? = null
    lateinit var repository: ResumePositionRepository
    var videoMonitor: AnalyticsSession? = null

    /**
     * Built on first use. Cookies are kept in shared preferences, so they survive restarts.
     */
    val cookieJar by lazy { PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(this)) }

    /**
     * True until onCreate has finished its setup, just before the Ion cache is cleared.
     */
    var initializing = true


    val eventBus = EventBus
    private var readyToProcess = true

    override fun onCreate() {
        super.onCreate()
        // Connectivity is sampled once here. checkNetworkConnection refreshes it later.
        isAppEnabled = DeviceInfo.isConnected(applicationContext)

        val config = FLIConfig.AppConfigHolder.getModelFor(applicationContext)
        config.refresh(config.configCallback)
        // Runs every registered refresh callback at once with the config held now, without waiting
        // for the refresh to finish.
        config.refreshScheduler.callbacks.forEach { it.value(config.config) }

        // Must come before the lifecycle tracker is registered. onForeground and onBackground read
        // the lateinit context and would throw if it were not set yet.
        visibilityListener.applicationContext = this
        registerActivityLifecycleCallbacks(ApplicationVisibility.ActivityLifecycleTracker(this))
        Analytics.initialize(FLIConfig.AppConfigHolder.getInstance())
        // At startup only the dry-run setting is applied. GA filters are applied only through the
        // callback below.
        applyAnalyticsConfig(FLIConfig.AppConfigHolder.getInstance())

        // re-apply the analytics settings whenever the config changes
        FLIConfig.AppConfigHolder.getModelFor(applicationContext).registerCallback("analytics_dry_run") { config ->
            applyConfig(config)
            applyGaFilters(config)
        }

        repository = ResumePositionRepository(ResumePositionPreferencesDataSource(
                AppPreferences.getInstance(this).resumePositionPrefs,
                AppPreferences.getInstance(this).seriesLastEpisodePrefs))

        initializing = false
        // Clears Ion's file response cache on every launch.
        Ion.getDefault(this).configure().responseCache.fileCache.clear()

        // track an install on the first launch and an update when the version code grows
        val appEventTracker = Analytics.appTracker
        val preferences = AppPreferences.getInstance(applicationContext).appVersionInfoPrefs
        val currentVersion = FLIConfig.AppConfigHolder.getInstance().installInfo.versionCode
        // 0 means no version has been stored yet, which is treated as a first install.
        val previousVersion = preferences.getInt("app_previous_version_code", 0)
        // Stored 0 and current 15 track Install. Stored 12 and current 15 track Update. Equal
        // versions, or a downgrade, track nothing and leave the stored value as it is.
        if (previousVersion < currentVersion) {
            if (previousVersion == 0) {
                appEventTracker.track(AppEventType.Install)
            } else {
                appEventTracker.track(AppEventType.Update)
            }
            preferences.edit().putInt("app_previous_version_code", currentVersion).apply()
        }
    }

    /**
     * Re-samples connectivity, stores the result and returns it.
     */
    fun checkNetworkConnection(): Boolean {
        isAppEnabled = DeviceInfo.isConnected(applicationContext)
        return isAppEnabled
    }

    private var isAppEnabled = true

    /**
     * State lives in the listener, so the application holds no visibility of its own.
     */
    override var visibility: ApplicationVisibility
        get() = visibilityListener.visibility
        set(value) { visibilityListener.visibility = value }


    override fun onBackground() = visibilityListener.onBackground()

    override fun onForeground() = visibilityListener.onForeground()

    companion object {

        fun applyConfig(config: FLIConfigModel) {
            applyAnalyticsConfig(config)
        }

        private fun applyAnalyticsConfig(config: FLIConfigModel) {
            // For each bridge key, finds a Google account whose tag matches it exactly, case
            // included. Only bridges with a match get dryRun copied from the config. The others
            // keep their current value.
            Analytics.bridges.forEach { (type, auth) ->
                val analyticsConfig = config.analytics.providers.google?.accounts?.firstOrNull {
                    it.tag.equals(type, ignoreCase = false)
                }

                if (analyticsConfig != null) {
                    auth.dryRun = config.analytics.dryRun
                }
            }
        }

        fun applyGaFilters(config: FLIConfigModel) {
            val google = config.analytics.providers.google
            // Keeps the ids of enabled accounts and skips null ids.
            val trackingCodes = google.accounts.filter { it.enabled }.mapNotNull { it.id }
            // With no usable ids, the tracker's existing properties are left unchanged.
            if (trackingCodes.isEmpty()) return
            // Only the bridge keyed "flicast_ga" gets the tracking codes. If no such bridge
            // exists, nothing happens.
            Analytics.bridges.entries.firstOrNull { it.key == "flicast_ga" }?.value?.let {
                it.tracker.properties = trackingCodes
            }
        }
    }
}

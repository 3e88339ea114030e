/*
 * Builds the NBC app's services at startup and stores them in the shared FliApplication fields:
 * one data store, auth, content, playback, ads and analytics bridges. The service is started last,
 * once videoMonitor holds its tracker.
 */
package tv.floatleft.flicast.nbc.universal

import android.content.Intent
import tv.floatleft.flicast.nbc.universal.auth.NbcAuthProvider
import tv.floatleft.flicast.nbc.universal.data.nbc.NbcContentMapper
import tv.floatleft.flicast.nbc.universal.data.nbc.NbcContentRepository
import tv.floatleft.flicast.nbc.universal.data.nbc.NbcPlaybackProvider
import tv.floatleft.flicast.nbc.universal.data.nbc.datasources.NbcDataStore
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.ads.AdManager
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.getApi

/**
 * Main Application class, extends FLICore's FliApplication.
 */
class ClientApp : FliApplication() {

    override fun onCreate() {
        super.onCreate()
        val api = getApi()

        // One data store instance is shared by the auth provider and the content repository built
        // below.
        val cmsDataStore = NbcDataStore(this, api)
        videoMonitor = JumpPlaybackTracker()
        AdManager.adAdapter = AdPresenter(this)
        // The "dfp" analytics bridge is registered only when the app config enables
        // licenseValidation.
        if (FLIConfig.AppConfigHolder.getInstance().licenseValidation) {
            Analytics.addBridge("dfp", VastEventHandler(applicationContext, this))
        }

        // authService must be assigned before the next two statements, because both read it and
        // cast it back to NbcAuthProvider.
        authService = NbcAuthProvider(this, cmsDataStore)
        contentRepository = NbcContentRepository(this, cmsDataStore, NbcContentMapper(this), authService as? NbcAuthProvider)
        // The social, favourite and subscription actions (FliApplication.dispatcher).
        dispatcher = NbcPlaybackProvider()
        Analytics.addBridge("jump", JumpInsightsTracker(authService as NbcAuthProvider))
        // Started after videoMonitor is set, so the service finds the JumpPlaybackTracker when the task
        // is removed.
        startService(Intent(baseContext, JumpVideoService::class.java))
    }

}

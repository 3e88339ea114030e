package tv.floatleft.flicore

import android.content.Context
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.info.ApplicationVisibility

class ApplicationVisibilityListener : ApplicationVisibility.VisibilityTracker() {

    var isForeground: Boolean = true
        private set
    lateinit var applicationContext: Context

    override fun onForeground() {
        isForeground = true

        val config = FLIConfig.AppConfigHolder.getModelFor(applicationContext)
        // Fetches only while the scheduler is running and a refresh is pending.
        if(!config.refreshScheduler.isStopped && config.refreshScheduler.isPending) config.getFallbackUrl(config.configCallback)
    }

    override fun onBackground() {
        isForeground = false

        FLIConfig.AppConfigHolder.getModelFor(applicationContext).refreshScheduler.apply {
            isPending = false
            // Drops everything queued on the handler before scheduling anew, so stale refreshes
            // don't pile up.
            handler.removeCallbacksAndMessages(null)
            schedule()
        }
        // Nothing in onForeground resets this.
        Analytics.authTracker.dryRun = true
    }
}

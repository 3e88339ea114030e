/*
 * Tracks whether the app is in the foreground and adjusts the config refresh scheduler on each
 * transition.
 */
package tv.floatleft.flicore

import android.content.Context
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.info.ApplicationVisibility

class ApplicationVisibilityListener : ApplicationVisibility.VisibilityTracker() {

    var isInForeground: Boolean = true
        private set
    lateinit var applicationContext: Context

    override fun onForeground() {
        isInForeground = true

        val config = FLIConfig.AppConfigHolder.getModelFor(applicationContext)
        // A refresh that came due while backgrounded runs on return, unless the scheduler has been
        // stopped.
        if(!config.refreshScheduler.isStopped && config.refreshScheduler.pending) config.refresh(config.configCallback)
    }

    override fun onBackground() {
        isInForeground = false

        // Drops any pending flag and queued handler work before scheduling again, so only the
        // newly scheduled callbacks remain.
        FLIConfig.AppConfigHolder.getModelFor(applicationContext).refreshScheduler.apply {
            pending = false
            handler.removeCallbacksAndMessages(null)
            schedule()
        }
    }
}

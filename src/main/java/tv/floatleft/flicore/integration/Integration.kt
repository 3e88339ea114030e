package tv.floatleft.flicore.integration

import android.app.Activity

/**
 * The hook MainActivity calls on resume when the config enables third-party integrations. No
 * integration stands behind it, so there is nothing to start.
 */
object Integration {
    fun start(activity: Activity) {}
}

/**
 * The config's integration setting, read by MainActivity as `FliConfig.integration().isEnabled()`.
 * The config model holds no integration section, so integrations read as off.
 */
object IntegrationConfig {
    fun integration() = this
    fun isEnabled(): Boolean = false
}

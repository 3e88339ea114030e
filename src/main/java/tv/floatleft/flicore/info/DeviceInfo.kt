/*
 * Static helpers that read display size and device traits from Android system services and
 * resources. Each check except screenSize queries the given Context on every call.
 */
package tv.floatleft.flicore.info

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.net.ConnectivityManager
import android.util.Size

class DeviceInfo {

    companion object DeviceHelper {

        /**
         * Built from system resources on first access and then cached, so later rotation or
         * display changes do not update it.
         */
        val screenSize: Size by lazy {
            val res = Resources.getSystem()
            val dm = res.displayMetrics
            Size(dm.widthPixels, dm.heightPixels)
        }

        /**
         * Height relative to 1080 px as a Double, e.g. 2160 gives 2.0 and 720 gives about 0.667.
         */
        private val scaleFactor by lazy { screenSize.height / 1080.0 }

        fun isConnected(ctx: Context): Boolean {
            val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            // With no active network, activeNetworkInfo is null and the check returns false.
            return activeNetwork != null && activeNetwork.isConnected()
        }

        fun isTelevision(ctx: Context): Boolean {
            val uiModeManager = ctx.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        }

        fun isLandscape(ctx: Context): Boolean {
            return ctx.resources.displayMetrics.widthPixels > ctx.resources.displayMetrics.heightPixels
        }

        fun isTablet(ctx: Context): Boolean {
            // Smallest width does not change with rotation, so a device counts as a tablet in
            // either orientation.
            return ctx.resources.configuration.smallestScreenWidthDp >= 600
        }

        fun isFireTv(ctx: Context): Boolean {
            return ctx.packageManager.hasSystemFeature("amazon.hardware.fire_tv")
        }
    }
}

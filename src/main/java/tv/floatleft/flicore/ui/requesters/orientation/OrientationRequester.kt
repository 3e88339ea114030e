package tv.floatleft.flicore.ui.requesters.orientation

import android.content.Context
import android.content.pm.ActivityInfo
import tv.floatleft.flicore.info.DeviceInfo

/**
 * Allows you to request a different screen orientation based on the device type.
 * Because View is generally not aware of its parent Activity,
 * a delegate implemented by the hosting Activity connects it to your View.
 *
 * For example, the hosting Activity implements [OrientationRequestDelegate]
 * and the View resolves it from its context.
 */
interface OrientationRequester {

    /**
     * When this is null, orientation requests are dropped without any error.
     */
    val orientationRequestDelegate: OrientationRequestDelegate?

    fun requestOrientation(orientation: Int) = OrientationRequesterDefaults.forwardOrientation(this, orientation)

    fun applyDefaultOrientation(context: Context) = OrientationRequesterDefaults.applyDefaultOrientation(this, context)

    /** Attaching a view to its context applies the device's default orientation. */
    fun attachContext(context: Context) = applyDefaultOrientation(context)

    object OrientationRequesterDefaults {
        // Passes the value unchanged to the delegate. Nothing happens when no delegate is
        // attached.
        @JvmStatic fun forwardOrientation(requester: OrientationRequester, orientation: Int) {
            requester.orientationRequestDelegate?.setOrientation(orientation)
        }

        // Tablet is checked before television, so a device reporting both gets USER. Anything that
        // is neither, such as a phone, gets sensor portrait.
        @JvmStatic fun applyDefaultOrientation(requester: OrientationRequester, context: Context) {

            when {
                DeviceInfo.isTablet(context) -> requester.requestOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)

                DeviceInfo.isTelevision(context) -> requester.requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)

                else -> requester.requestOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
            }
        }
    }

}

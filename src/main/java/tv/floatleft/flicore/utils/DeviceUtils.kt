package tv.floatleft.flicore.utils

import android.content.Context
import tv.floatleft.flicore.info.DeviceInfo

/** The device kinds MainActivity tells apart, from DeviceInfo's checks. */
object DeviceUtils {
    /** Neither a tablet nor a television. */
    fun isPhone(ctx: Context) = !DeviceInfo.isTablet(ctx) && !DeviceInfo.isTelevision(ctx)

    fun isTv(ctx: Context) = DeviceInfo.isTelevision(ctx)
}

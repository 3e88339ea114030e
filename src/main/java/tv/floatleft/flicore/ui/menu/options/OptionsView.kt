/*
 * Inflates the options layout, requests an orientation that depends on the device type, and
 * exposes the list and footer children lazily. Orientation requests go through the host context,
 * held by weak reference, when it implements OrientationRequestDelegate.
 */
package tv.floatleft.flicore.ui.menu.options

import android.content.Context
import android.content.pm.ActivityInfo
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.ui.menu.options.view.OptionsFooterView
import tv.floatleft.flicore.ui.menu.options.view.OptionsListView
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.util.property.weakReference

open class OptionsView(ctx: Context) : BaseScreenView<OptionsScreen>(ctx), OrientationRequester {
    /** Taken from the hosting context when it handles orientation requests. */
    override val orientationRequestDelegate by weakReference { ctx as? OrientationRequestDelegate }

    init {
        inflate(ctx, R.layout.options_view, this)

        // The tablet check comes first, so a device that reports both tablet and television gets
        // free rotation, not landscape.
        if (DeviceInfo.isTablet(context)) {
            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
        }
        else {
            if (DeviceInfo.isTelevision(context))
                requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            else
                requestOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        }
    }

    /**
     * Lazy lookup runs after inflation has added the child, and open lets subclasses supply a
     * different view.
     */
    internal open val optionsListView by lazy<OptionsListView> {
        findViewById(R.id.options_list)
    }
    internal open val optionsFooterView by lazy<OptionsFooterView> {
        findViewById(R.id.options_footer)
    }

}

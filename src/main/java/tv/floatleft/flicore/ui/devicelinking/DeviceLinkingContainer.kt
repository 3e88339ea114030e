/*
 * Wraps a single DeviceLinkingView as the screen view whose deviceLinkingView DeviceLinkingScreen
 * attaches to its presenter.
 */
package tv.floatleft.flicore.ui.devicelinking

import android.content.Context
import com.tortarix.magellan.BaseScreenView

    class DeviceLinkingContainer(ctx: Context): BaseScreenView<DeviceLinkingScreen>(ctx) {

    internal val deviceLinkingView = DeviceLinkingView(ctx)

    init {
        addView(deviceLinkingView)
    }
}

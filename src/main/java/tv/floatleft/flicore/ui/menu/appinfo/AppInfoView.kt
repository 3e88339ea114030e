/*
 * Wraps an AppInfoLayout as the screen's root view, applies the default orientation through a
 * context delegate, and forwards clicks on the layout's footer to the screen.
 */
package tv.floatleft.flicore.ui.menu.appinfo

import android.content.Context
import tv.floatleft.flicore.AppResources
import android.widget.LinearLayout
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.menu.appinfo.view.AppInfoLayout
import tv.floatleft.flicore.util.property.weakReference
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester

/**
 * Container for all AppInfo-specific views.
 */
class AppInfoView(ctx: Context) : BaseScreenView<AppInfoScreen>(ctx), OrientationRequester {

    /**
     * Read through a weak reference; the as? cast yields null when the context does not implement
     * the delegate interface.
     */
    override val orientationRequestDelegate: OrientationRequestDelegate? by weakReference {ctx as? OrientationRequestDelegate}

    internal val appInfoView = AppInfoLayout(ctx)

    init {
        applyDefaultOrientation(context)
    }

    init {
        addView(appInfoView)
        // This runs after the layout has inflated its content in its own init, so the footer id
        // resolves here.
        appInfoView.findViewById<LinearLayout>(AppResources.Id.app_info_footer).setOnClickListener {
            screen.onFooterClicked()
        }
    }

}

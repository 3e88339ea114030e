/*
 * Container view for the provider list screen: it wraps a ProviderListView that reports choices to
 * the given listener, and forwards orientation requests.
 */
package tv.floatleft.flicore.ui.mvpd

import android.content.Context
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.util.property.weakReference

class MvpdListView(ctx: Context, delegate: MvpdLoginListener) : BaseScreenView<MvpdListScreen>(ctx), OrientationRequester {

    /**
     * This is null when the context is not an OrientationRequestDelegate.
     */
    override val orientationRequestDelegate by weakReference { ctx as? OrientationRequestDelegate }
    internal val listView = ProviderListView(ctx)
    init {
        OrientationRequester.OrientationRequesterDefaults.applyDefaultOrientation(this, context)

    }
    /**
     * Init blocks run in order after listView is set, so the list exists before it is added and
     * given the delegate.
     */
    init {
        addView(listView)
        listView.delegate = delegate
    }
    /**
     * Orientation requests are forwarded through the shared defaults helper.
     */
    override fun requestOrientation(orientation: Int) {
        OrientationRequester.OrientationRequesterDefaults.forwardOrientation(this, orientation)

    }

}

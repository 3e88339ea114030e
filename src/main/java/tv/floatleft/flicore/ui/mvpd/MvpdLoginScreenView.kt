/*
 * Hosts the MVPD login as a screen view: it builds an MvpdLoginView from the given URL, adds it as
 * a child and applies the default orientation through the hosting context.
 */
package tv.floatleft.flicore.ui.mvpd

import android.content.Context
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.util.property.weakReference

class MvpdLoginScreenView(context: Context, url: String?) : BaseScreenView<MvpdLoginScreen>(context), OrientationRequester {
    /**
     * Null when the context does not implement OrientationRequestDelegate, because the safe cast
     * yields null instead of throwing.
     */
    override val orientationRequestDelegate by weakReference { context as? OrientationRequestDelegate }
    internal val loginView = MvpdLoginView(context, url)
    
    init {
        this.applyDefaultOrientation(context)
        addView(loginView)
    }
}

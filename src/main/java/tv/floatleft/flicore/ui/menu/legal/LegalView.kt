/*
 * Root view for the legal screen. It holds one LegalScreenView, applies the default orientation
 * and then adds the inner view as a child.
 */
package tv.floatleft.flicore.ui.menu.legal

import android.content.Context
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.ui.menu.legal.view.LegalScreenView
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.util.property.weakReference

/**
 * Screen for legal information and agreements.
 */
class LegalView(ctx: Context): BaseScreenView<LegalScreen>(ctx), OrientationRequester {

    /**
     * Null when the context does not implement OrientationRequestDelegate, through the as? cast
     * behind a weak reference.
     */
    override val orientationRequestDelegate: OrientationRequestDelegate? by weakReference {ctx as? OrientationRequestDelegate}

    internal val legalView = LegalScreenView(ctx)

    init {
        applyDefaultOrientation(context)
        addView(legalView)
    }

}

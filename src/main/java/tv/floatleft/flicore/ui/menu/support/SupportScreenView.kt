/*
 * Inflates the support layout into itself, applies the default orientation, and shows whatever
 * help text the presenter pushes through setHelpText.
 */
package tv.floatleft.flicore.ui.menu.support

import android.content.Context
import android.view.View
import android.widget.TextView
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.ui.menu.support.presenter.SupportPresenter
import tv.floatleft.flicore.ui.menu.support.view.SupportView
import tv.floatleft.flicore.util.property.weakReference

class SupportScreenView(ctx: Context) : BaseScreenView<SupportScreen>(ctx),
    OrientationRequester,
    SupportView {

    /**
     * Held weakly; null when the context does not implement OrientationRequestDelegate.
     */
    override val orientationRequestDelegate : OrientationRequestDelegate? by weakReference {
        ctx as? OrientationRequestDelegate
    }

    override var presenter: SupportPresenter? = null

    init {
        // Inflating here makes support_text present before any setHelpText call.
        View.inflate(ctx, R.layout.support_view, this)
        applyDefaultOrientation(ctx)
    }

    /**
     * Each call replaces the whole text.
     */
    override fun setHelpText(supportText: String) {
        findViewById<TextView>(R.id.support_text).text = supportText
    }
}

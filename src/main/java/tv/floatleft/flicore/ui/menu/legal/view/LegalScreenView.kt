/*
 * Legal screen view that inflates the legal layout into itself and asks for the default
 * orientation. It shows the text the presenter passes through showText by setting that text and
 * the default font on the policyText view.
 */
package tv.floatleft.flicore.ui.menu.legal.view

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.ui.menu.legal.presenter.LegalPresenter
import tv.floatleft.flicore.vast.applyDefaultFont
import tv.floatleft.flicore.util.property.weakReference

/**
 * Shows the legal text.
 */
class LegalScreenView(ctx: Context) : RelativeLayout(ctx), OrientationRequester, LegalView {
  /**
   * Held weakly; null when the creating context does not implement OrientationRequestDelegate.
   */
  override val orientationRequestDelegate: OrientationRequestDelegate? by weakReference {
    ctx as? OrientationRequestDelegate
  }

  /**
   * Starts null; nothing in this class assigns it.
   */
  override var presenter: LegalPresenter? = null

  init {
    View.inflate(ctx, R.layout.legal_view, this)
    applyDefaultOrientation(context)
  }

  override fun showText(text: String) {
    (findViewById<View>(R.id.policyText) as TextView).text = text
    findViewById<TextView>(R.id.policyText)
        .applyDefaultFont()
  }
}

/*
 * Screen view for the Nielsen opt-out, which requests the default orientation and holds one
 * NielsenOptoutLayout. NielsenOptoutScreen attaches its presenter to that layout when shown.
 */
package tv.floatleft.flicore.ui.menu.nielsen.optout

import android.content.Context
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.ui.menu.nielsen.optout.view.NielsenOptoutLayout
import tv.floatleft.flicore.util.property.weakReference

/**
 * Screen view hosting the Nielsen opt-out layout.
 */
class NielsenOptoutScreenView(context: Context) : BaseScreenView<NielsenOptoutScreen>(context), OrientationRequester {
  /**
   * Weak reference to the context when it is an OrientationRequestDelegate, otherwise null.
   */
  override val orientationRequestDelegate: OrientationRequestDelegate? by weakReference {
    context as? OrientationRequestDelegate
  }

  internal val optoutView = NielsenOptoutLayout(context)

  init {
    applyDefaultOrientation(context)
    addView(optoutView)
  }
}

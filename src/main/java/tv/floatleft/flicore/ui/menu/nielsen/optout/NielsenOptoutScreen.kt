package tv.floatleft.flicore.ui.menu.nielsen.optout

import android.content.Context
import android.support.annotation.Keep
import com.tortarix.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.menu.nielsen.optout.presenter.NielsenOptoutPresenter

/**
 * Screen showing the Nielsen analytics opt-out.
 */
@Keep
class NielsenOptoutScreen : Screen<NielsenOptoutScreenView>() {
  /**
   * Lazy, so the activity and the screen state are read on first show rather than at construction;
   * storage may be null.
   */
  private val optoutPresenter by lazy {
    NielsenOptoutPresenter(
        context = getBaseActivity(),
        settings = getScreenState()?.videoMonitor,
        screen = this@NielsenOptoutScreen
    )
  }

  /**
   * Throws if the context is null.
   */
  override fun createView(context: Context?) = NielsenOptoutScreenView(context!!)

  override fun onShow(context: Context?) {
    super.onShow(context)
    getBaseActivity()?.title = activity.resources.getString(R.string.info)
    optoutPresenter.attachView(view.optoutView)
  }

  /**
   * Reached through the presenter's close().
   */
  fun close() {
    navigator.c()
  }

}

/*
 * Presenter for the Nielsen opt-out layout. On attach it loads the analytics session's name as a
 * URL when present and always shows the opt-out message; it closes the owning screen on request.
 */
package tv.floatleft.flicore.ui.menu.nielsen.optout.presenter

import android.content.Context
import tv.floatleft.flicore.analytics.AnalyticsSession
import tv.floatleft.flicore.config.getAppInfo
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.menu.nielsen.optout.NielsenOptoutScreen
import tv.floatleft.flicore.ui.menu.nielsen.optout.view.NielsenOptoutView

/**
 * context must be non-null, because the !! throws NullPointerException otherwise.
 */
class NielsenOptoutPresenter private constructor(context: Context?, private val settings: AnalyticsSession?)
  : BasePresenter<NielsenOptoutView>(context!!), OptoutListener {

  private var screen: NielsenOptoutScreen? = null

  internal constructor(context: Context?, settings: AnalyticsSession?, screen: NielsenOptoutScreen) : this(context, settings) {
    this.screen = screen
  }

  override fun onViewAttached(view: NielsenOptoutView) {
    super.onViewAttached(view)
    // The load is skipped when settings is null or getName() is null or blank.
    if (settings != null) {
      if (!settings.getName().isNullOrBlank()) {
        this.view?.loadUrl(settings.getName())
      }
    }
    this.view?.showMessage(getAppInfo().analyticsOptOut ?: "")
  }

  override fun close() {
    screen?.close()
  }
}

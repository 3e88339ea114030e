/*
 * Inflates the user preferences layout and, when the presenter calls setTrackerEventsEnabled,
 * reveals the tracker section and sets its switch to the given state. Toggling the switch passes
 * the new state to the presenter as a "status" map and posts a NavigationFlag carrying it on the
 * EventBus. The default orientation is applied during construction.
 */
package tv.floatleft.flicore.ui.menu.userpreferences.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.NavigationFlag
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.ui.menu.userpreferences.presenter.DefaultUserPreferencesPresenter
import tv.floatleft.flicore.ui.menu.userpreferences.presenter.UserPreferencesPresenter
import tv.floatleft.flicore.util.property.weakReference

class UserPreferencesLayout(ctx: Context)
  : RelativeLayout(ctx),
    OrientationRequester,
    UserPreferencesView {
  /**
   * Resolved from the construction context through weakReference; null when that context is not an
   * OrientationRequestDelegate.
   */
  override val orientationRequestDelegate: OrientationRequestDelegate?
      by weakReference { ctx as? OrientationRequestDelegate }

  override var presenter: UserPreferencesPresenter? = null


  init {
    View.inflate(ctx, R.layout.user_preferences_view, this)
    applyDefaultOrientation(context)
  }


  override fun setTrackerEventsEnabled(isTrackerEnabled: Boolean) {

    val title = findViewById(R.id.user_preferences_trackerEvents_title_section) as TextView
    title.visibility = View.VISIBLE

    val trackerContainer = findViewById(R.id.user_preferences_trackerEvents_container) as LinearLayout
    trackerContainer.visibility = View.VISIBLE

    val trackerControl = findViewById(R.id.user_preferences_trackerEvents_control) as Switch
    // The state is set before the listener below is attached, so on the first call this sync saves
    // nothing and posts no event.
    trackerControl.isChecked = isTrackerEnabled

    (findViewById(R.id.user_preferences_trackerEvents_control) as Switch).setOnCheckedChangeListener { buttonView, isChecked ->
      val map = mapOf("status" to isChecked)
      presenter?.savePreference(DefaultUserPreferencesPresenter.Property.TrackerProperty, map)
      EventBus.post(NavigationFlag(isChecked))
    }
  }
}

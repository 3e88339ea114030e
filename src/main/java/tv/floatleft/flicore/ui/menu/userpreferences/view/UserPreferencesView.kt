/*
 * Declares what a user preferences presenter can drive: showing the tracker-events control with a
 * given state.
 */
package tv.floatleft.flicore.ui.menu.userpreferences.view

import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.menu.userpreferences.presenter.UserPreferencesPresenter

interface UserPreferencesView: PresentableView<UserPreferencesPresenter> {

    fun setTrackerEventsEnabled(isTrackerEnabled: Boolean)
}

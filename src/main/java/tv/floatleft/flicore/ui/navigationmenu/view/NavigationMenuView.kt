/*
 * Declares what a presenter can ask of the navigation menu view: update the selection, toggle the
 * live indicator, hide the menu, and react to resume.
 */
package tv.floatleft.flicore.ui.navigationmenu.view

import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.navigationmenu.presenter.NavigationMenuContract

interface NavigationMenuView : PresentableView<NavigationMenuContract> {
    fun updateSelection()
    fun setLiveIndicatorVisible(isLive: Boolean)
    fun hideMenu()
    fun onResumed()
}

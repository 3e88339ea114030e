package tv.floatleft.flicore.ui.navigationmenu.presenter

import tv.floatleft.flicore.config.FLIConfigModel

/** What the menu view asks of its presenter. */
interface NavigationMenuContract {
    /** Shows the menu (with the current screen's item selected) when true, hides it when false. */
    var shouldShowMenu: Boolean

    fun showOption(option: Map.Entry<String, FLIConfigModel.MenuItem>)

    fun refresh()
}

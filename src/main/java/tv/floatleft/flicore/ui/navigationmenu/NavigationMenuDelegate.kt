package tv.floatleft.flicore.ui.navigationmenu

import tv.floatleft.flicore.data.domain.ContentItem

/** Implemented by the activity: opens the screen a menu item names. */
interface NavigationMenuDelegate {
    fun onOptionSelected(screen: MenuScreen)
    fun onOptionSelected(screen: MenuScreen, content: ContentItem?)
}

package tv.floatleft.flicore.ui.navigationmenu

/** Marks the screens and views that show the navigation menu. */
interface NavigationMenuMarker

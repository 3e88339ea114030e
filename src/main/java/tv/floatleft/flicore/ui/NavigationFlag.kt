package tv.floatleft.flicore.ui

/**
 * enabled is private with no accessor, so nothing outside reads it.
 */
class NavigationFlag(private val enabled: Boolean)

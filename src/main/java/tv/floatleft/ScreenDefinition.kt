package tv.floatleft

/**
 * A menu item's target: a MenuItem name or a Screen class name, and whether it needs a signed-in
 * user.
 */
data class ScreenDefinition(val name: String, val requiresLogin: Boolean)

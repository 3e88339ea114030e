package tv.floatleft.flicore.ui.menu

/**
 * Contains the set of [MenuItem]s consumed by the menu page.
 */
enum class MenuItem {
    /**
     * Declaration order sets each constant's ordinal and the order of values().
     */
    SUBSCRIPTIONS, FAVORITES, ACCOUNT, LEGAL, SUPPORT, APP_INFO, APP, NIELSEN_OPT_OUT, USER_PREFERENCES
}

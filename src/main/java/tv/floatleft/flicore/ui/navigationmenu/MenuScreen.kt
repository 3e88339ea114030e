package tv.floatleft.flicore.ui.navigationmenu

/**
 * The screens the navigation menu can open. Each name equals its screen's class simple name, which
 * is how the menu's config entries and the current screen are matched.
 */
enum class MenuScreen {
    HomeScreen,
    OptionsScreen,
    ContentScreen,
    GridScreen,
    ChannelsScreen,
    SecondGridScreen,
    UserMediaScreen,
    SearchScreen,
    GuideScreen,
    SimpleGuideScreen,
    SecondHomeScreen
}

/** The same screens under the name the toolbar code uses. */
typealias NavigationScreen = MenuScreen

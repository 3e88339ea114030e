package tv.floatleft.flicore.ui.navigationmenu.presenter

import android.view.View
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.navigationmenu.MenuScreen
import tv.floatleft.flicore.ui.navigationmenu.view.NavigationMenuView

/**
 * Drives the navigation menu: its items come from the config, a click opens the item's screen
 * through the activity, and the highlight follows the current screen.
 */
class NavigationMenuPresenter(private val activity: MainActivity) : BasePresenter<NavigationMenuView>(activity),
        NavigationMenuContract {

    /** The content a SecondHomeScreen item opens with (set by the brand's home while it shows). */
    var profile: Content? = null

    override var shouldShowMenu: Boolean = true
        set(value) {
            field = value
            if (value) view?.updateSelection() else view?.hideMenu()
        }

    override fun onViewAttached(view: NavigationMenuView) {
        super.onViewAttached(view)
        reload()
    }

    /** Loads the menu items from the config into the menu. */
    fun reload() {
        val items = FLIConfig.getInstance().navigation.navigationMenu.navigationMenuItems.items
        activity.setNavigationOptions(ArrayList(items.entries))
        view?.onResumed()
    }

    override fun showOption(option: Map.Entry<String, FLIConfigModel.MenuItem>) {
        val screen = MenuScreen.values().firstOrNull { it.name == option.value.screen } ?: return
        if (screen == MenuScreen.SecondHomeScreen) {
            activity.onOptionSelected(screen, profile)
        } else {
            activity.onOptionSelected(screen)
        }
    }

    override fun refresh() {
        if (shouldShowMenu) view?.updateSelection()
    }

    /** Expanded, the menu is shown and takes the focus (TV: Back at the root opens it). */
    fun setExpanded(expanded: Boolean) {
        shouldShowMenu = expanded
        if (expanded) (view as? View)?.requestFocus()
    }

    fun openMenu() = setExpanded(true)
}

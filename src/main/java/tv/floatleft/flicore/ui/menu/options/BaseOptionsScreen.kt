/*
 * A Magellan screen that builds a ToolbarOptionsView and, on every show, sets the activity title,
 * binds two presenters to the view's list and footer, and passes itself to the list presenter as
 * its option handler. On hide that handler is cleared. Subclasses must override showOption, which
 * throws here.
 */
package tv.floatleft.flicore.ui.menu.options

import android.content.Context
import com.tortarix.magellan.Screen
import tv.floatleft.ScreenDefinition
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.menu.options.presenter.FooterPresenter
import tv.floatleft.flicore.ui.menu.options.presenter.OptionsListPresenterImpl
import tv.floatleft.flicore.ui.navigationmenu.NavigationMenuMarker

open class BaseOptionsScreen : Screen<ToolbarOptionsView>(), OptionHandler, NavigationMenuMarker {

    /**
     * The !! throws if Magellan passes a null context.
     */
    override fun createView(context: Context?) = ToolbarOptionsView(context!!, this)

    override fun onShow(context: Context?) {
        super.onShow(context)

        getBaseActivity()?.let { it.title = activity.resources.getString(R.string.options_toolbar_title) }

        optionsPresenter.attachView(view.optionsListView)
        optionsFooterPresenter.attachView(view.optionsFooterView)
        // The presenter holds this screen only between onShow and onHide, since onHide passes
        // null.
        optionsPresenter.attach(this)
    }

    override fun onHide(context: Context?) {
        super.onHide(context)

        optionsPresenter.attach(null)
    }

    /**
     * Lazy, because activity is only usable once the screen is shown, so the presenter is built on
     * the first onShow.
     */
    private val optionsPresenter by lazy {
        OptionsListPresenterImpl(activity)
    }

    private val optionsFooterPresenter by lazy {
        FooterPresenter(activity)
    }

    override fun showOption(option: ScreenDefinition, argument: String?) {
        throw Error("Attempt to show OptionsScreen without overriding showOption() behavior.")
    }

    /**
     * Shows the menu.
     */
    open fun showMenu() {
        (activity as? MainActivity)?.navigationMenuPresenter?.openMenu()
    }

}

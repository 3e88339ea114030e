/*
 * Builds the options menu from the app's menu configuration when the list view attaches, and hands
 * a selected item to an option handler. The handler arrives through attach and is kept in view3.
 * attachView reads the auth state, then pushes section headers and items to the view in config
 * order. A selection does nothing unless attach has already run.
 */
package tv.floatleft.flicore.ui.menu.options.presenter

import android.content.Context
import tv.floatleft.ScreenDefinition
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.menu.options.OptionHandler
import tv.floatleft.flicore.ui.menu.options.view.OptionsListContract

/**
 * Implementation of option list presenter.
 */

class OptionsListPresenterImpl(
        private val ctx: Context
) : BasePresenter<OptionsListContract>(ctx), OptionsListPresenter {
    override fun attach(view: OptionHandler?) {
        this.view3 = view
    }

    private var view3: OptionHandler? = null

    override fun attachView(view: OptionsListContract) {
        super.attachView(view)

        // The context must be a MainActivity, or the cast throws. With no auth service the user
        // counts as logged out and has no id.
        val authService = (ctx as MainActivity).flicoreApplication.authService
        val userId = authService?.userId
        val isLoggedIn = authService?.isLoggedIn ?: false

        with(
                ArrayList<Map.Entry<String?, Any>>()
        ) {
            FLIConfig
                    .AppConfigHolder
                    .getInstance()
                    .menu
                    .sections
                    // the user section is only shown to logged in users
                    .filterKeys {
                        if (!isLoggedIn) {
                            it != "USER"
                        } else true
                    }
                    .mapKeysTo(LinkedHashMap<String?, Any>()) {
                        // The USER section key becomes the uppercased user id, or null when there
                        // is no id; the LinkedHashMap keeps the config order.
                        if (it.key == "USER") {
                            userId?.toUpperCase()
                        } else it.key
                    }
                    .forEach {
                        // Section headers are added only when social features are on; the items
                        // are added either way, so with it off the list holds only items.
                        if (FLIConfig.AppConfigHolder.getInstance().socialFeatures) {
                            add(it)
                        }

                        (it.value as FLIConfigModel.MenuSection).items
                                .forEach {
                                    add(it)
                                }
                    }
            view.setOptions(this)
        }
    }

    override fun detach(binding: OptionHandler?) {
        // nothing to bind
    }

    override fun onOptionSelected(option: Map.Entry<String, FLIConfigModel.MenuItem>) {
        with(
                option.value
        ) {
            // A missing screen name becomes an empty string, and a missing authRequired flag
            // counts as false.
            val screenDefinition = ScreenDefinition(screen ?: "", option.value.authRequired ?: false)
            // Nothing happens if no handler has been attached.
            view3?.showOption(screenDefinition, url)
        }
    }
}

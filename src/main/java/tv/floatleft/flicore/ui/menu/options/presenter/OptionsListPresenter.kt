package tv.floatleft.flicore.ui.menu.options.presenter

import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.ui.mvp.Attachable
import tv.floatleft.flicore.ui.menu.options.OptionHandler

/**
 * Option list presenter definition.
 */

interface OptionsListPresenter : Attachable<OptionHandler?> {
    /**
     * Callback for when the option is selected.
     * @param option a [MenuItem][tv.floatleft.flicore.config.FLIConfigModel.MenuItem] selected.
     */

    fun onOptionSelected(option: Map.Entry<String, FLIConfigModel.MenuItem>)
}

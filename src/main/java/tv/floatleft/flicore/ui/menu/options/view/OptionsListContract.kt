package tv.floatleft.flicore.ui.menu.options.view

import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.menu.options.presenter.OptionsListPresenter

/**
 * Option list contract definition.
 */

interface OptionsListContract : PresentableView<OptionsListPresenter> {
    /**
     * Method for setting the option list into ui.
     * @param options the list of options retrieved from configuration.
     */

    fun setOptions(options: ArrayList<Map.Entry<String?, Any>>)
}

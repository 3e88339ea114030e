package tv.floatleft.flicore.ui.menu.options.view

import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.menu.options.presenter.OptionsPresenter

/**
 * Option list footer contract definition.
 */

interface FooterContract : PresentableView<OptionsPresenter> {
    /**
     * Method for setting copyright label.
     * @param text a label value.
     */

    fun setCopyright(text: String)
}

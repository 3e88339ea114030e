/*
 * View contract for the support screen, with one call to set its help text.
 */
package tv.floatleft.flicore.ui.menu.support.view

import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.menu.support.presenter.SupportPresenter

interface SupportView : PresentableView<SupportPresenter> {

    fun setHelpText(supportText: String)
}

/*
 * Contract for the legal view: a presentable view that displays one block of text.
 */
package tv.floatleft.flicore.ui.menu.legal.view

import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.menu.legal.presenter.LegalPresenter

interface LegalView : PresentableView<LegalPresenter> {
  fun showText(text: String)
}

package tv.floatleft.flicore.ui.mvpd.view

import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.mvpd.presenter.MvpdLoginContract

interface IMvpdLoginView : PresentableView<MvpdLoginContract> {
    /** Hides the login page and shows the success panel. */
    fun showWebView()
}

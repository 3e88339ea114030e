package tv.floatleft.flicore.ui.menu.nielsen.optout.view

import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.menu.nielsen.optout.presenter.OptoutListener

/**
 * View of the Nielsen opt-out page, driven by an OptoutListener presenter.
 */
interface NielsenOptoutView : PresentableView<OptoutListener> {
    /**
     * Opens the given URL
     * @param url online resource
     */
    fun loadUrl(url: String?)

    /**
     * Shows a message
     * @param text message text
     */
    fun showMessage(text: String)
}

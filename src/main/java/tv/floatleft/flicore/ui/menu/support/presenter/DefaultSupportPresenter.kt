/*
 * Fills a SupportView with the help_text string, formatted with the app's client contact label, as
 * soon as the view is attached.
 */
package tv.floatleft.flicore.ui.menu.support.presenter

import android.content.Context
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getAppInfo
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.menu.support.view.SupportView

class DefaultSupportPresenter(ctx: Context) : BasePresenter<SupportView>(ctx),
    SupportPresenter {

    override fun attachView(view: SupportView) {
        super.attachView(view)
        // Falls back to empty text when no context is held.
        val text = context?.getString(R.string.help_text, getAppInfo().clientContactLabel) ?: ""
        view.setHelpText(text)
    }
}

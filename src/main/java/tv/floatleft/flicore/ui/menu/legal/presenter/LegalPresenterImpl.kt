/*
 * Builds the legal text from string resources and the app info links, then hands it to the
 * attached view.
 */
package tv.floatleft.flicore.ui.menu.legal.presenter

import android.content.Context
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getAppInfo
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.menu.legal.view.LegalView

internal class LegalPresenterImpl(ctx: Context) : BasePresenter<LegalView>(ctx), LegalPresenter {
  override fun onViewAttached(view: LegalView) {
    super.onViewAttached(view)

    // Legal text filled in with the links from the app info
    val msgArray = context?.resources?.getStringArray(R.array.legal_text)
    // The lines are joined with newlines, then the placeholders fill in order: terms of use,
    // privacy policy, EULA; a null context or resources gives an empty string.
    val message = msgArray?.joinToString(separator = "\n")
        ?.format(
            getAppInfo().termsOfUse,
            getAppInfo().privacyPolicy,
            getAppInfo().eula
        ) ?: ""
    view.showText(message)
  }
}

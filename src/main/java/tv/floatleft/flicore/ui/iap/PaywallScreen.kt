package tv.floatleft.flicore.ui.iap

import android.content.Context
import android.support.annotation.Keep
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.auth.AuthHolder
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.account.listener.AccountPresenter
import tv.floatleft.flicore.ui.base.dialogs.mainActivity
import tv.floatleft.flicore.ui.base.dialogs.screenState

@Keep
class PaywallScreen : AccountScreen() {
    /**
     * Throws NullPointerException if called with a null context; a view is never built without
     * one.
     */
    override fun createView(context: Context?): PaywallScreenView {
        return PaywallScreenView(context!!)
    }

    override fun onShow(context: Context?) {
        // The analytics path is sent every time the screen is shown, not only the first time.
        Analytics.navigationTracker.setPath("/devicelinking").setLabel("Link Device").send()
        var accountPresenter = AccountPresenter(mainActivity, null)
        // This is a process-wide value; each shown account screen overwrites it with its own
        // session.
        AuthHolder.mvpdProvider = screenState?.session
        accountPresenter.accountScreen = this
        accountPresenter.accountName = screenState?.tracker?.userId ?: ""
        accountPresenter.signedIn = screenState?.tracker?.isLoggedIn
        accountPresenter.authLogo = screenState?.session
        // Throws ClassCastException unless the view came from createView above.
        var paywallScreenView = view as PaywallScreenView
        accountPresenter.getView(paywallScreenView.paywallView)

        // The loading dialog is hidden only after the presenter is attached to the view.
        mainActivity?.setLoadingDialogShown(false)
    }
}

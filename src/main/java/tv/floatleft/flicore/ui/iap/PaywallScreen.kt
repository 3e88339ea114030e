/*
 * Shows the paywall as an account screen: createView builds the PaywallScreenView container, and
 * onShow records a navigation event and then wires a new AccountPresenter to the PaywallView
 * inside it. The presenter is seeded from the screen state's mvpdProvider and from the session's
 * user id and login flag.
 */
package tv.floatleft.flicore.ui.iap

import android.content.Context
import android.support.annotation.Keep
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.auth.AuthHolder
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.account.listener.AccountPresenter
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getSession

@Keep
class PaywallScreen : AccountScreen() {
    override fun createView(context: Context?): PaywallScreenView {
        // The context is force-unwrapped, so a null context throws here instead of building a
        // view.
        return PaywallScreenView(context!!)
    }

    override fun onShow(context: Context?) {
        Analytics.navigationTracker.setPath("/devicelinking").setTitle("Link Device").track()
        // A new presenter is created on every onShow call and is bound only to this screen and its
        // PaywallView.
        var accountPresenter = AccountPresenter(getBaseActivity(), null)
        AuthHolder.selectedProvider = getScreenState()?.mvpdProvider
        accountPresenter.accountScreen = this
        // With no session, accountName falls back to an empty string. signedIn, two lines below,
        // stays null instead.
        accountPresenter.accountName = getSession()?.userId ?: ""
        accountPresenter.signedIn = getSession()?.isLoggedIn
        accountPresenter.authLogo = getScreenState()?.mvpdProvider
        // The cast assumes view holds the container returned by createView; any other type throws
        // ClassCastException.
        var paywallScreenView = view as PaywallScreenView
        accountPresenter.attachView(paywallScreenView.paywallView)

        // The loading flag is cleared only after the presenter is attached.
        getBaseActivity()?.loadingDialogShown = false
    }
}

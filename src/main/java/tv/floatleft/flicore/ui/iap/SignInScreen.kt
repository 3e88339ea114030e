/*
 * Shows the sign-in form. createView builds a SignInContainer, and onShow binds a new
 * AccountPresenter to its signInView. The presenter gets the screen state's provider and the
 * session's user id and login flag.
 */
package tv.floatleft.flicore.ui.iap

import android.content.Context
import android.support.annotation.Keep
import tv.floatleft.flicore.auth.AuthHolder
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.account.listener.AccountPresenter
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getSession

@Keep
class SignInScreen() : AccountScreen() {
    override fun createView(context: Context?): SignInContainer {
        // A null context throws at the force-unwrap.
        return SignInContainer(context!!)
    }

    override fun onShow(context: Context?) {
        var accountPresenter = AccountPresenter(getBaseActivity(), null)
        AuthHolder.selectedProvider = getScreenState()?.mvpdProvider
        accountPresenter.accountScreen = this
        // Empty string when there is no session.
        accountPresenter.accountName = getSession()?.userId ?: ""
        accountPresenter.signedIn = getSession()?.isLoggedIn
        accountPresenter.authLogo = getScreenState()?.mvpdProvider
        // The cast assumes view is still the SignInContainer from createView.
        var signInScreenView = view as SignInContainer
        accountPresenter.attachView(signInScreenView.signInView)

        getBaseActivity()?.loadingDialogShown = false
    }
}

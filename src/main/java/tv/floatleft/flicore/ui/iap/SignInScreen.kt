package tv.floatleft.flicore.ui.iap

import android.content.Context
import android.support.annotation.Keep
import tv.floatleft.flicore.auth.AuthHolder
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.account.listener.AccountPresenter
import tv.floatleft.flicore.ui.base.dialogs.mainActivity
import tv.floatleft.flicore.ui.base.dialogs.screenState

@Keep
class SignInScreen() : AccountScreen() {
    /**
     * Throws NullPointerException if called with a null context.
     */
    override fun createView(context: Context?): SignInScreenView {
        return SignInScreenView(context!!)
    }

    /**
     * Builds a new presenter on every show and binds it to the sign-in view.
     */
    override fun onShow(context: Context?) {
        var accountPresenter = AccountPresenter(mainActivity, null)
        // This is a shared global, overwritten each time any account screen is shown.
        AuthHolder.mvpdProvider = screenState?.session
        accountPresenter.accountScreen = this
        accountPresenter.accountName = screenState?.tracker?.userId ?: ""
        accountPresenter.signedIn = screenState?.tracker?.isLoggedIn
        accountPresenter.authLogo = screenState?.session
        // Throws ClassCastException unless the view came from createView.
        var signInScreenView = view as SignInScreenView
        accountPresenter.getView(signInScreenView.signInView)

        mainActivity?.setLoadingDialogShown(false)
    }
}

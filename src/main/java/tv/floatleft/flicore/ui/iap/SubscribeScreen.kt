package tv.floatleft.flicore.ui.iap

import android.content.Context
import android.support.annotation.Keep
import tv.floatleft.flicore.auth.AuthHolder
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.account.listener.AccountPresenter
import tv.floatleft.flicore.ui.base.dialogs.mainActivity
import tv.floatleft.flicore.ui.base.dialogs.screenState

@Keep
class SubscribeScreen(val username: String? = null) : AccountScreen() {

    override fun createView(context: Context?): SubscribeScreenView {
        return SubscribeScreenView(context!!, username)
    }

    /**
     * Builds a new presenter on every show and binds it to the subscribe view.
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
        val subscribeScreenView = view as SubscribeScreenView
        accountPresenter.getView(subscribeScreenView.subscribeView)

        mainActivity?.setLoadingDialogShown(false)
    }

}

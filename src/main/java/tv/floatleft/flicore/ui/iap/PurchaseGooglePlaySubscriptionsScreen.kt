package tv.floatleft.flicore.ui.iap

import android.content.Context
import android.support.annotation.Keep
import com.android.billingclient.api.h
import tv.floatleft.flicore.auth.AuthHolder
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.account.listener.AccountPresenter
import tv.floatleft.flicore.ui.base.dialogs.mainActivity
import tv.floatleft.flicore.ui.base.dialogs.screenState

@Keep
class PurchaseGooglePlaySubscriptionsScreen(val googlePlayProducts: List<h>) : AccountScreen() {

    override fun createView(context: Context?): PurchaseGooglePlaySubscriptionsScreenView {
        return PurchaseGooglePlaySubscriptionsScreenView(context!!, googlePlayProducts)
    }

    /**
     * Builds a new presenter on every show and binds it to this screen's view.
     */
    override fun onShow(context: Context?) {
        var accountPresenter = AccountPresenter(mainActivity, null)
        // This is a shared global, overwritten each time any account screen is shown.
        AuthHolder.mvpdProvider = screenState?.session
        accountPresenter.accountScreen = this
        // With no tracker or user id the name is empty, while signedIn stays null.
        accountPresenter.accountName = screenState?.tracker?.userId ?: ""
        accountPresenter.signedIn = screenState?.tracker?.isLoggedIn
        accountPresenter.authLogo = screenState?.session
        // Throws ClassCastException unless the view came from createView.
        val subscribeScreenView = view as PurchaseGooglePlaySubscriptionsScreenView
        accountPresenter.getView(subscribeScreenView.purchaseSubscriptionsView)

        mainActivity?.setLoadingDialogShown(false)
    }

}

package tv.floatleft.flicore.ui.iap

import android.content.Context
import android.support.annotation.Keep
import com.amazon.device.iap.model.Product
import tv.floatleft.flicore.auth.AuthHolder
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.account.listener.AccountPresenter
import tv.floatleft.flicore.ui.base.dialogs.mainActivity
import tv.floatleft.flicore.ui.base.dialogs.screenState

@Keep
class PurchaseAmazonStoreSubscriptionsScreen(val amazonStoreProducts: Map<String, Product>) : AccountScreen() {

    override fun createView(context: Context?): PurchaseAmazonStoreSubscriptionsScreenView {
        return PurchaseAmazonStoreSubscriptionsScreenView(context!!, amazonStoreProducts)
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
        val subscribeScreenView = view as PurchaseAmazonStoreSubscriptionsScreenView
        accountPresenter.getView(subscribeScreenView.purchaseSubscriptionsView)

        mainActivity?.setLoadingDialogShown(false)
    }

}

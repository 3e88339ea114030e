/*
 * Shows a Google Play subscription screen for a list of SkuDetails given at construction.
 * createView wraps that list in a GooglePurchaseContainer, and onShow binds a new AccountPresenter
 * to the container's purchaseSubscriptionsView. The presenter is seeded from the screen state's
 * provider and the session, then the loading flag is cleared.
 */
package tv.floatleft.flicore.ui.iap

import android.content.Context
import android.support.annotation.Keep
import com.android.billingclient.api.SkuDetails
import tv.floatleft.flicore.auth.AuthHolder
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.account.listener.AccountPresenter
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getSession

@Keep
class PurchaseGooglePlaySubscriptionsScreen(val googlePlayProducts: List<SkuDetails>) : AccountScreen() {

    override fun createView(context: Context?): GooglePurchaseContainer {
        // Force-unwraps the context; the SKU list is handed over as given, including when it is
        // empty.
        return GooglePurchaseContainer(context!!, googlePlayProducts)
    }

    override fun onShow(context: Context?) {
        var accountPresenter = AccountPresenter(getBaseActivity(), null)
        // Overwrites the shared selected provider each time this screen is shown.
        AuthHolder.selectedProvider = getScreenState()?.mvpdProvider
        accountPresenter.accountScreen = this
        accountPresenter.accountName = getSession()?.userId ?: ""
        accountPresenter.signedIn = getSession()?.isLoggedIn
        accountPresenter.authLogo = getScreenState()?.mvpdProvider
        // The cast throws unless view is the GooglePurchaseContainer from createView.
        val subscribeScreenView = view as GooglePurchaseContainer
        accountPresenter.attachView(subscribeScreenView.purchaseSubscriptionsView)

        getBaseActivity()?.loadingDialogShown = false
    }

}

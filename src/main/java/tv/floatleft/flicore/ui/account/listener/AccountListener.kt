package tv.floatleft.flicore.ui.account.listener

import com.amazon.device.iap.model.Product
import com.android.billingclient.api.h
import tv.floatleft.flicore.auth.UserCredentials

public interface AccountListener {

    fun onSignInStateChanged(signedIn: Boolean)

    fun onProductSelected(product: Product)

    /**
     * The purchase may be null, so handlers must cope with an update that carries none.
     */
    fun onPurchaseUpdated(purchase: h?)

    fun onSubscriptionChanged(subscription: UserCredentials)

    fun onSignInClicked()

    fun onActivationCodeSubmitted(code: String)

    fun onDeviceSelected(device: UserCredentials?)

    fun onSignOutClicked()

    fun onLinkDeviceResult(result: String)

    fun onRefresh()

}

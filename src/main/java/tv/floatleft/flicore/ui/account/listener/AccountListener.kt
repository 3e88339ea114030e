/*
 * Lists the callbacks an account view sends back to its handler: sign-in and sign-out actions,
 * credential and activation code entry, device choice, link results, refresh, and product choices
 * from two stores.
 */
package tv.floatleft.flicore.ui.account.listener

import com.amazon.device.iap.model.Product
import com.android.billingclient.api.SkuDetails
import tv.floatleft.flicore.auth.UserCredentials

public interface AccountListener {

    fun showSignInScreen(goForward: Boolean)

    fun onProductSelected(product: Product)

    /**
     * Starts the store purchase of the chosen product.
     */
    fun onSubscriptionChanged(skuDetail: SkuDetails)

    fun onCredentialsSubmitted(credentials: UserCredentials)

    fun onSignInClicked()

    fun onActivationCodeSubmitted(code: String)

    fun onDeviceSelected(credentials: UserCredentials)

    fun onSignOutClicked()

    fun onLinkDeviceResult(result: String?)

    fun onRefresh()

}

/*
 * Declares the auth contract: listing MVPD countries and providers, picking a provider, logging in
 * or out, linking devices and store purchases, and exposing credentials, profile and login state.
 * Results come back through callbacks that get either an error or a value, and the nine calls
 * returning an rx Subscription let callers cancel them.
 */
package tv.floatleft.flicore.auth

import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import rx.Subscription
import rx.subjects.BehaviorSubject
import tv.floatleft.flicore.data.domain.MvpdCountry
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.data.domain.Video

/**
 * Auth service for providing mvpd, IDP, and SVOD authorization
 */
interface AuthService {
    /**
     * Returns a BehaviorSubject, so each new subscriber at once gets the latest emitted video,
     * which may be null.
     */
    fun observeAuthState(video: Video): BehaviorSubject<Video?>

    /**
     * The callback itself is nullable, so a caller may request profiles without receiving the
     * result.
     */
    fun fetchProfiles(callback: ((error: Throwable?, countries: List<MvpdCountry>?) -> Unit)?)

    fun fetchProviders(callback: (error: Throwable?, providers: List<MvpdProvider>?) -> Unit, TempPActionType: (offerId: String) -> Unit)

    fun fetchProvidersFor(country: MvpdCountry, callback: (error: Throwable?, providers: List<MvpdProvider>?) -> Unit)

    fun validateUserId(userId: String, callback: (error: Throwable?, status: Boolean?) -> Unit): Subscription

    fun resetPassword(callback: (error: Throwable?, status: Boolean?) -> Unit): Subscription

    fun logout()

    fun fetchLinkInfo(callback: (error: Throwable?, info: LinkInfo?) -> Unit): Subscription

    fun fetchLinkedDevices(callback: (error: Throwable?, devices: java.util.ArrayList<String>?) -> Unit): Subscription

    fun fetchUserId(callback: (error: Throwable?, id: String?) -> Unit): Subscription

    fun requestToken(callback: (error: Throwable?, token: String?) -> Unit): Subscription

    fun refreshEntitlement(callback: (error: Throwable?, success: Boolean?) -> Unit)

    /**
     * Both billing arguments are nullable, matching what a Play Billing purchase listener
     * receives.
     */
    fun linkBillingPurchases(billingResult: BillingResult?, purchases: List<Purchase>?, callback: (error: Throwable?, success: Boolean?) -> Unit): Subscription

    fun linkAmazonAccount(receipt: Receipt, userData: UserData, callback: (error: Throwable?, success: Boolean?) -> Unit): Subscription

    fun loginWithCredentials(user: String, password: String, callback: (error: Throwable?, success: Boolean?) -> Unit): Subscription

    val credentials: UserCredentials?
    val profile: MvpdCountry?
    val userId: String?
    val isLoggedIn: Boolean

    fun updateAuthState(video: Video)

    fun setSelectedProvider(mvpdProvider: MvpdProvider)

    fun selectProvider(provider: String)
}

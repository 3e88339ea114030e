package tv.floatleft.flicast.nbc.universal.auth

import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subscriptions.Subscriptions
import tv.floatleft.flicast.nbc.universal.data.nbc.datasources.NbcDataStore
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.auth.AuthHolder
import tv.floatleft.flicore.auth.AuthService
import tv.floatleft.flicore.auth.LinkInfo
import tv.floatleft.flicore.auth.UserCredentials
import tv.floatleft.flicore.data.domain.MvpdCountry
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.preferences.AppPreferences
import tv.floatleft.flicore.tracking.model.AccessLevel

/**
 * The app's TV-provider (MVPD) auth: countries and provider lists, the selected provider and user
 * kept in sessionStore, per-video authorization and stream end, through HboAuthenticationService
 * (config api entry "mvpdAuth"). There is no IAP, device linking or password login here.
 */
class NbcAuthProvider(private val app: FliApplication, private val dataStore: NbcDataStore) : AuthService {

    val sessionStore = HboSessionStore(app)

    private val service = HboAuthenticationService(app, dataStore.endpoint("mvpdAuth"), sessionStore)

    /** Runs a call that blocks for its token on an io thread, reporting to the callback. */
    private fun <T> call(request: () -> Observable<T>?, callback: (Throwable?, T?) -> Unit): Subscription =
        Observable.defer { request() ?: Observable.empty() }
            .subscribeOn(Schedulers.io())
            .subscribe({ callback(null, it) }, { callback(it, null) })

    override fun observeAuthState(video: Video): BehaviorSubject<Video?> {
        val state = BehaviorSubject.create<Video?>()
        val provider = sessionStore.selectedProvider
        if (provider == null) {
            state.onError(IllegalStateException("Not signed in with a TV provider"))
            return state
        }
        val request = mapOf<String, Any>("UserId" to (userId ?: ""), "MvpdId" to provider.id, "MediaId" to video.contentId)
        call({ service.authorizeMedia(request) }) { error, auth ->
            when {
                error != null -> state.onError(error)
                auth?.validationType != "Authorized" -> state.onError(IllegalStateException("Not authorized: ${auth?.validationType}"))
                else -> {
                    video.streamId = auth.streamId ?: ""
                    state.onNext(video)
                    state.onCompleted()
                }
            }
        }
        return state
    }

    override fun fetchProfiles(callback: ((error: Throwable?, countries: List<MvpdCountry>?) -> Unit)?) {
        call({ service.getHttpClient2() }) { error, countries ->
            callback?.invoke(error, countries?.map { MvpdCountry(it.id.toString(), it.displayName ?: "", it.language) })
        }
    }

    override fun fetchProviders(callback: (error: Throwable?, providers: List<MvpdProvider>?) -> Unit, TempPActionType: (offerId: String) -> Unit) {
        profile?.let { fetchProvidersFor(it, callback) } ?: callback(null, emptyList())
    }

    override fun fetchProvidersFor(country: MvpdCountry, callback: (error: Throwable?, providers: List<MvpdProvider>?) -> Unit) {
        call({ service.getMvpds2(country) }, callback)
    }

    /** The user id handed back by the provider's login page: activated, then kept. */
    override fun validateUserId(userId: String, callback: (error: Throwable?, status: Boolean?) -> Unit): Subscription =
        call({ service.activateUser(userId) }) { error, _ ->
            if (error == null) {
                sessionStore.userId = userId
                Analytics.authTracker.setState(AccessLevel.AUTHENTICATED).flush()
            }
            callback(error, error == null)
        }

    override fun resetPassword(callback: (error: Throwable?, status: Boolean?) -> Unit): Subscription = unsupported(callback)

    override fun logout() {
        service.logout()
        AuthHolder.selectedProvider = null
        AuthHolder.selectedProviderName = null
        Analytics.authTracker.setState(AccessLevel.UNAUTHENTICATED).flush()
    }

    override fun fetchLinkInfo(callback: (error: Throwable?, info: LinkInfo?) -> Unit): Subscription {
        callback(null, LinkInfo(sessionStore.selectedProvider?.displayName, userId))
        return Subscriptions.empty()
    }

    override fun fetchLinkedDevices(callback: (error: Throwable?, devices: java.util.ArrayList<String>?) -> Unit): Subscription = unsupported(callback)

    override fun fetchUserId(callback: (error: Throwable?, id: String?) -> Unit): Subscription {
        callback(null, userId)
        return Subscriptions.empty()
    }

    override fun requestToken(callback: (error: Throwable?, token: String?) -> Unit): Subscription = unsupported(callback)

    /** The stored user: the user id and the selected provider, as far as they are kept. */
    private val storedUser: Map<String, String>
        get() = listOfNotNull(userId?.let { "user_uuid" to it }, sessionStore.selectedProvider?.let { "mvpd" to it.id }).toMap()

    /** Any stored user counts as entitled (HboAuthenticationService.checkLoggedIn). */
    override fun refreshEntitlement(callback: (error: Throwable?, success: Boolean?) -> Unit) {
        HboAuthenticationService.checkLoggedIn(storedUser).subscribe({ callback(null, it) }, { callback(it, null) })
    }

    override fun linkBillingPurchases(billingResult: BillingResult?, purchases: List<Purchase>?, callback: (error: Throwable?, success: Boolean?) -> Unit): Subscription = unsupported(callback)

    override fun linkAmazonAccount(receipt: Receipt, userData: UserData, callback: (error: Throwable?, success: Boolean?) -> Unit): Subscription = unsupported(callback)

    override fun loginWithCredentials(user: String, password: String, callback: (error: Throwable?, success: Boolean?) -> Unit): Subscription = unsupported(callback)

    private fun <T> unsupported(callback: (Throwable?, T?) -> Unit): Subscription {
        callback(UnsupportedOperationException("Not offered by the TV-provider sign-in"), null)
        return Subscriptions.empty()
    }

    override val credentials: UserCredentials?
        get() = null

    /** The country chosen in the provider list, stored by the repository's registerListener. */
    override val profile: MvpdCountry?
        get() = AppPreferences.getInstance(app).userCredentialsPrefs.getString("country", null)
            ?.let { Gson().fromJson(it, MvpdCountry::class.java) }

    override val userId: String?
        get() = sessionStore.userId

    override val isLoggedIn: Boolean
        get() = HboAuthenticationService.checkLoggedIn(storedUser).toBlocking().single()

    /** Reports the end of the video's authorized stream. */
    override fun updateAuthState(video: Video) {
        if (video.streamId.isNotEmpty()) {
            call({ service.endStream2(video) }) { _, _ -> }
        }
    }

    override fun setSelectedProvider(mvpdProvider: MvpdProvider) {
        sessionStore.selectedProvider = mvpdProvider
        AuthHolder.selectedProvider = mvpdProvider
        AuthHolder.selectedProviderName = mvpdProvider.displayName
    }

    override fun selectProvider(provider: String) {
        AuthHolder.selectedProviderName = provider
    }
}

package tv.floatleft.flicast.nbc.universal.auth

import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import rx.Observable
import rx.Scheduler
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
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
 * The app's auth through HboAuthenticationService (config api entry "mvpdAuth"): TV-provider (MVPD)
 * countries and provider lists, the selected provider and user kept in sessionStore, per-video
 * authorization and stream end; username/password sign-in, device linking by activation code, the
 * subscription product ids and the registration of Google Play and Amazon appstore purchases.
 */
class NbcAuthProvider(private val app: FliApplication, private val dataStore: NbcDataStore) : AuthService {

    val sessionStore = HboSessionStore(app)

    private val service = HboAuthenticationService(app, dataStore.endpoint("mvpdAuth"), sessionStore)

    /** Runs a call that blocks for its token on an io thread, reporting to the callback on [answerOn] (by default the io thread). */
    private fun <T> call(request: () -> Observable<T>?, answerOn: Scheduler = Schedulers.immediate(), callback: (Throwable?, T?) -> Unit): Subscription =
        Observable.defer { request() ?: Observable.empty() }
            .subscribeOn(Schedulers.io())
            .observeOn(answerOn)
            .subscribe({ callback(null, it) }, { callback(it, null) })

    /** As call, answering on the main thread, where the account screens take the answers. */
    private fun <T> callOnMain(request: () -> Observable<T>?, callback: (Throwable?, T?) -> Unit): Subscription =
        call(request, AndroidSchedulers.mainThread(), callback)

    /** The activation code requested last, until the server reports it activated. */
    @Volatile
    private var activationCode: String? = null

    /** Keeps the user the server named as the signed-in user, and reports the sign-in (no caller does on these paths). */
    private fun keepUser(userId: String) {
        sessionStore.userId = userId
        Analytics.authTracker.setState(AccessLevel.AUTHENTICATED).flush()
    }

    override fun observeAuthState(video: Video): BehaviorSubject<Video?> {
        val state = BehaviorSubject.create<Video?>()
        val provider = sessionStore.selectedProvider
        if (provider == null && userId == null) {
            state.onError(IllegalStateException("Not signed in"))
            return state
        }
        // A user without a provider is asked about with no MVPD: the server decides by the user's purchases.
        val request = mapOf<String, Any>("UserId" to (userId ?: ""), "MvpdId" to (provider?.id ?: ""), "MediaId" to video.contentId)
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
        call({ service.getMvpds2(country) }, callback = callback)
    }

    /**
     * The user id entered to subscribe (or handed back by the provider's login page): activated,
     * then kept. True when the user is already entitled: through a selected TV provider or a store
     * purchase the server holds for the user; false sends the subscribe flow to the store.
     */
    override fun validateUserId(userId: String, callback: (error: Throwable?, status: Boolean?) -> Unit): Subscription =
        callOnMain({ service.activateUser(userId)?.last()?.flatMap { service.getPurchases(userId) } }) { error, purchases ->
            if (error == null) {
                keepUser(userId)
            }
            callback(error, if (error == null) sessionStore.selectedProvider != null || !purchases.isNullOrEmpty() else null)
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

    /** The store ids of the subscription products, from the server. */
    override fun fetchLinkedDevices(callback: (error: Throwable?, devices: java.util.ArrayList<String>?) -> Unit): Subscription =
        callOnMain({ service.getProductIds() }, callback)

    override fun fetchUserId(callback: (error: Throwable?, id: String?) -> Unit): Subscription {
        callback(null, userId)
        return Subscriptions.empty()
    }

    /** A new device activation code from the server; refreshEntitlement then polls it. */
    override fun requestToken(callback: (error: Throwable?, token: String?) -> Unit): Subscription =
        callOnMain({ service.requestActivationCode() }) { error, issued ->
            activationCode = issued?.code ?: activationCode
            callback(error, issued?.code)
        }

    /** The stored user: the user id and the selected provider, as far as they are kept. */
    private val storedUser: Map<String, String>
        get() = listOfNotNull(userId?.let { "user_uuid" to it }, sessionStore.selectedProvider?.let { "mvpd" to it.id }).toMap()

    /**
     * Any stored user counts as entitled (HboAuthenticationService.checkLoggedIn). While an
     * activation code is pending, the server is asked first whether it was activated, and the user
     * it names is kept once it was.
     */
    override fun refreshEntitlement(callback: (error: Throwable?, success: Boolean?) -> Unit) {
        fun answer() = HboAuthenticationService.checkLoggedIn(storedUser).subscribe({ callback(null, it) }, { callback(it, null) })
        val code = activationCode
        if (code == null) {
            answer()
            return
        }
        callOnMain({ service.checkActivationCode(code) }) { _, status ->
            // An answer about a code replaced meanwhile is not taken.
            val activatedUser = status?.userId?.takeIf { status.status == "activated" && activationCode == code }
            if (activatedUser != null) {
                activationCode = null
                keepUser(activatedUser)
            }
            answer()
        }
    }

    /** Registers each Google Play purchase (product id and purchase token) for the signed-in user. */
    override fun linkBillingPurchases(billingResult: BillingResult?, purchases: List<Purchase>?, callback: (error: Throwable?, success: Boolean?) -> Unit): Subscription =
        callOnMain({
            Observable.from(purchases.orEmpty())
                .concatMap { service.registerGooglePurchase(userId, it.sku, it.purchaseToken) }
                .toList()
                .map { it.isNotEmpty() }
        }, callback)

    /** Registers the Amazon receipt for the signed-in user (and the Amazon user it came from). */
    override fun linkAmazonAccount(receipt: Receipt, userData: UserData, callback: (error: Throwable?, success: Boolean?) -> Unit): Subscription =
        callOnMain({ service.registerAmazonPurchase(userId, receipt.receiptId, userData.userId).map { true } }, callback)

    /** Username/password sign-in; the user id the server answers is kept, and the caller reports the sign-in. */
    override fun loginWithCredentials(user: String, password: String, callback: (error: Throwable?, success: Boolean?) -> Unit): Subscription =
        callOnMain({ service.signIn(user, password) }) { error, info ->
            info?.userId?.let { sessionStore.userId = it }
            callback(error, if (error == null) info?.userId != null else null)
        }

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
        Analytics.authTracker.setState(AccessLevel.AUTHENTICATED).flush()
    }

    override fun selectProvider(provider: String) {
        AuthHolder.selectedProviderName = provider
    }
}

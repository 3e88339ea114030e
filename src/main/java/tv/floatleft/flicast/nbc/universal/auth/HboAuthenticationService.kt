/*
 * Calls a set of REST endpoints, each behind a cached bearer token. Every public call first runs
 * authHeaders. That reuses accessToken while tokenExpiryMillis lies ahead; otherwise it posts a
 * password-grant form built from the decoded seed credentials and waits for the reply. The header
 * map then goes to a Retrofit proxy of HboAuthenticationApi created for that one call, and the
 * returned Observable carries the server reply, with providers mapped to domain types. Without a
 * retrofit instance most calls give an empty Observable and two give null. The companion holds the
 * wire-to-domain converters.
 */
package tv.floatleft.flicast.nbc.universal.auth

import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers
import tv.floatleft.flicast.nbc.universal.data.nbc.model.HboAuthSession
import tv.floatleft.flicast.nbc.universal.data.nbc.model.HboMvpd
import tv.floatleft.flicast.nbc.universal.data.nbc.model.HboMvpdCountry
import tv.floatleft.flicore.FliApiClient
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.auth.LinkInfo
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.data.domain.MvpdCountry
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.preferences.AppPreferences
import tv.floatleft.flicore.info.CredentialSeedUtil
import tv.floatleft.flicore.vast.toMillis

class HboAuthenticationService(application: FliApplication, request: FLIConfigModel.Request?, val userCredentialStore: HboSessionStore)
    : FliApiClient(application, request) {
    /**
     * Starts at 0, a time already past, so the first authHeaders call always fetches a token.
     */
    private var tokenExpiryMillis: Long = 0
    private var accessToken:String = ""

    // Returns the bearer header, fetching a new token first when none is cached or it has expired
    private fun authHeaders(): Map<String, String> {
        val outHeaders:Map<String, String>
        if (accessToken.isNotBlank() && System.currentTimeMillis() < tokenExpiryMillis) {
            outHeaders = mapOf("Authorization" to "Bearer $accessToken")
        }
        else {
            // The stream starts empty, so with no retrofit instance the list below is empty rather
            // than null.
            val blank                = Observable.empty<Any>()
            var authenticationStream = blank

            val now = System.currentTimeMillis()
            if (accessToken.isBlank() || now >= tokenExpiryMillis) {
                // Both credentials are rebuilt from their seed pairs on every fetch; nothing
                // decoded is kept in a field.
                val user         = CredentialSeedUtil.decode(userNameSeedA, userNameSeedB)
                val password     = CredentialSeedUtil.decode(passwordSeedA, passwordSeedB)
                val httpService2 = retrofit?.create(HboAuthenticationApi::class.java)
                val authSession  = httpService2?.getAccessToken(user, password, "password")

                // Each emitted AccessToken becomes an HboAuthSession, which is what the cast below
                // expects.
                authenticationStream = authSession?.map(AccessTokenMapper(this)) ?: blank
            }

            // The caller's thread waits here until the token request ends; toList always yields
            // one list, so single() gets exactly one item, and an error from the request is thrown
            // to the caller of authHeaders.
            val authConfig = authenticationStream
                .subscribeOn(Schedulers.io())
                .toList()
                .toBlocking()
                .single()

            // An empty list leaves accessToken blank, so the header is "Bearer " and the next call
            // fetches again.
            val authFirst = authConfig.firstOrNull() as HboAuthSession?
            this.accessToken = authFirst?.accessToken ?: ""
            // expiresIn is in seconds, so 3600 gives now + 3,600,000 ms. The -1 from a missing
            // expiry makes the token stale at once.
            this.tokenExpiryMillis = System.currentTimeMillis() + (authFirst?.expiresIn ?: 0L).toMillis()

            outHeaders = mapOf("Authorization" to "Bearer $accessToken")
        }

        return outHeaders
    }

    /**
     * Typed over Any so it fits the Observable<Any> stream in authHeaders; any item that is not an
     * AccessToken throws ClassCastException.
     */
    private class AccessTokenMapper(val service: HboAuthenticationService) : Func1<Any, Any> {
        override fun call(value: Any?): Any = (value as AccessToken).toAuthSession()
    }

    /**
     * The token is fetched when this method is called, not when the Observable is subscribed, and
     * the same holds for every method that calls authHeaders.
     */
    fun getHttpClient2() : Observable<List<HboMvpdCountry>> {
        val headers = authHeaders()
        return retrofit?.create(HboAuthenticationApi::class.java)
            ?.getCountries(headers) ?: Observable.empty()
    }

    /**
     * country.id is put into the path as is, since the path parameter is marked encoded; each
     * HboMvpd in the reply is mapped by toMvpdInfos.
     */
    fun getMvpds2(country: MvpdCountry) : Observable<List<MvpdProvider>> {
        val headers = authHeaders()
        return retrofit?.create(HboAuthenticationApi::class.java)
            ?.getMvpds(headers, country.id)
            ?.map{ hboMvpds -> hboMvpds.toMvpdInfos()} ?: Observable.empty()
    }

    /**
     * Only the three preference keys are removed, and apply() writes them in the background; the
     * cached token stays. Subscribers get completion with no item.
     */
    fun logout(): Observable<Boolean> {
        AppPreferences.getInstance(userCredentialStore.context).userCredentialsPrefs.edit()
            .remove("user_uuid")
            .remove("mvpd")
            .remove("country")
            .apply()
        return Observable.empty()
    }

    /**
     * Returns null, not an empty Observable, when there is no retrofit instance; the map is sent
     * as the request body.
     */
    fun authorizeMedia(data: Map<String, Any>) : Observable<BusinessRules>? {
        val headers = authHeaders()
        val auth = retrofit?.create(HboAuthenticationApi::class.java)?.mediaAuthorization(headers, data)
        return auth
    }

    /**
     * Also null without a retrofit instance.
     */
    fun activateUser(userId: String): Observable<ResponseBody>? {
        val headers = authHeaders()
        return retrofit?.create(HboAuthenticationApi::class.java)?.setUserActive(headers, userId)
    }

    /**
     * Uses the video's streamId as the path segment; empty without a retrofit instance.
     */
    fun endStream2(content: Video): Observable<Any> {
        val headers = authHeaders()
        return retrofit?.create(HboAuthenticationApi::class.java)?.endStream(headers, content.streamId)
            ?: Observable.empty()
    }

    /** A call of the API with the bearer header; empty when there is no retrofit instance. */
    private fun <T> authorized(request: HboAuthenticationApi.(Map<String, String>) -> Observable<T>): Observable<T> {
        val headers = authHeaders()
        return retrofit?.create(HboAuthenticationApi::class.java)?.request(headers) ?: Observable.empty()
    }

    /** Username/password sign-in; the server answers the user id (HTTP 401 for bad credentials). */
    fun signIn(username: String, password: String): Observable<LinkInfo> = authorized { signIn(it, username, password) }

    /** A new device activation code, for the user to enter on the web from another device. */
    fun requestActivationCode(): Observable<ActivationCode> = authorized { requestActivationCode(it) }

    /** Whether the code is still pending or was activated, with the user id once it was. */
    fun checkActivationCode(code: String): Observable<ActivationCode> = authorized { getActivationCode(it, code) }

    /** The store ids of the subscription products. */
    fun getProductIds(): Observable<java.util.ArrayList<String>> = authorized { getProducts(it) }

    /**
     * Sends only the product and purchase-token fields; the two receipt fields stay null and are
     * left out of the form.
     */
    fun registerGooglePurchase(userId: String?, productId: String?, purchaseToken: String?): Observable<AuthSvcResponse> =
        authorized { registerPurchase(it, "google", userId, productId, purchaseToken, null, null) }

    /**
     * The mirror of the call above: sends the receipt fields, leaves the product fields null, and
     * uses the other store segment.
     */
    fun registerAmazonPurchase(userId: String?, receiptId: String?, amazonUserId: String?): Observable<AuthSvcResponse> =
        authorized { registerPurchase(it, "amazon", userId, null, null, receiptId, amazonUserId) }

    /** The store purchases registered for the user. */
    fun getPurchases(userId: String): Observable<List<Map<String, String>>> = authorized { getPurchases(it, userId) }

    /**
     * Every path starts with "/", so Retrofit resolves it from the host of the base URL and drops
     * any path the base URL has.
     */
    interface HboAuthenticationApi {
        @FormUrlEncoded
        @POST("/broadband/token")
        fun getAccessToken(
            @Field("username") username: String,
            @Field("password") password: String,
            @Field("grant_type") grantType: String
        ): Observable<AccessToken>

        @retrofit2.http.GET("/broadband/api/v2/services/getcountries")
        fun getCountries(@retrofit2.http.HeaderMap headers: Map<String, String>): Observable<List<HboMvpdCountry>>

        @retrofit2.http.GET("/broadband/api/v2/services/GetMvpdList/{country}/ENBCU")
        fun getMvpds(
            @HeaderMap headers: Map<String, String>,
            @Path(value = "country", encoded = true) country: String
        ): Observable<List<HboMvpd>>

        @POST("/broadband/api/v2/Services/Authorize")
        fun mediaAuthorization(
            @retrofit2.http.HeaderMap headers: Map<String, String>,
            @retrofit2.http.Body params: Map<String, @kotlin.jvm.JvmSuppressWildcards Any>
        ): Observable<BusinessRules>

        @POST("/broadband/api/v1/services/SetUserActive/{userId}")
        fun setUserActive(@retrofit2.http.HeaderMap headers: Map<String, String>, @Path(value = "userId") userId: String): Observable<ResponseBody>

        @retrofit2.http.GET("/broadband/api/v1/services/SetEndStreamTime/{streamId}")
        fun endStream(@retrofit2.http.HeaderMap headers: Map<String, String>, @Path(value = "streamId") streamId: String): Observable<Any>

        @FormUrlEncoded
        @POST("/broadband/api/v1/services/SignIn")
        fun signIn(
            @HeaderMap headers: Map<String, String>,
            @Field("username") username: String,
            @Field("password") password: String
        ): Observable<LinkInfo>

        @POST("/broadband/api/v1/services/ActivationCode")
        fun requestActivationCode(@HeaderMap headers: Map<String, String>): Observable<ActivationCode>

        @retrofit2.http.GET("/broadband/api/v1/services/ActivationCode/{code}")
        fun getActivationCode(@HeaderMap headers: Map<String, String>, @Path(value = "code") code: String): Observable<ActivationCode>

        @retrofit2.http.GET("/broadband/api/v1/services/GetProducts")
        fun getProducts(@HeaderMap headers: Map<String, String>): Observable<java.util.ArrayList<String>>

        // Fields left null are not sent.
        @FormUrlEncoded
        @POST("/broadband/api/v1/services/RegisterPurchase/{store}")
        fun registerPurchase(
            @HeaderMap headers: Map<String, String>,
            @Path(value = "store") store: String,
            @Field("user_id") userId: String?,
            @Field("product_id") productId: String?,
            @Field("purchase_token") purchaseToken: String?,
            @Field("receipt_id") receiptId: String?,
            @Field("amazon_user_id") amazonUserId: String?
        ): Observable<AuthSvcResponse>

        @retrofit2.http.GET("/broadband/api/v1/services/GetPurchases/{userId}")
        fun getPurchases(@HeaderMap headers: Map<String, String>, @Path(value = "userId") userId: String): Observable<List<Map<String, String>>>
    }

    companion object {
        @JvmStatic
        fun checkLoggedIn(user: Map<String, String>): Observable<Boolean> {
            val loggedIn = user.isNotEmpty()
            return if (loggedIn) Observable.just(true) else Observable.just(false)
        }

        /**
         * A missing expiry becomes -1 here, so authHeaders treats the session as already stale.
         */
        fun AccessToken.toAuthSession(): HboAuthSession =
            HboAuthSession(this.accessToken.toString(), this.expiresIn ?: -1L)

        /**
         * Keeps the input order, and an empty input gives an empty list; each id is converted to
         * text, a missing name or logo becomes "", and redirectUrl is passed through unchanged.
         */
        fun List<HboMvpd>.toMvpdInfos(): List<MvpdProvider> {
            var providers: List<MvpdProvider> = emptyList()
            for (mvpd in this) {
                providers = providers + MvpdProvider(
                    mvpd.id.toString(),
                    mvpd.displayName ?: "",
                    mvpd.logo ?: "",
                    mvpd.redirectUrl
                )
            }
            return providers
        }
    }

    // Seed pairs combined by CredentialSeedUtil into the token credentials (placeholder values)
    private val userNameSeedA = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
    private val userNameSeedB = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)

    /**
     * The password's seed pair, read by authHeaders in the same way as the user-name pair.
     */
    private val passwordSeedA = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
    private val passwordSeedB = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
}

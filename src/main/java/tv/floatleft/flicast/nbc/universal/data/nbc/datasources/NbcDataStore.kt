/*
 * Wraps a set of Retrofit endpoints behind RxJava Observables for a video catalog: category lists,
 * guide schedules, video lists, media details, search, a geo check and a client-credential access
 * token. Each request method looks up a Retrofit instance in the inherited retrofits map and the
 * request config in API.requests under the same key, creates a NbcSource proxy and returns its
 * Observable, or Observable.empty() if either lookup misses. The search-style calls send the
 * shared accessToken as a Bearer header. Nothing here writes accessToken or tokenExpiry, so
 * whoever handles getAccessToken's result has to store them before those calls are subscribed.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.datasources

import android.util.Base64
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap
import rx.Observable
import tv.floatleft.flicast.nbc.universal.data.nbc.model.AccessToken
import tv.floatleft.flicast.nbc.universal.data.nbc.model.BrandsResponse
import tv.floatleft.flicast.nbc.universal.data.nbc.model.Clip
import tv.floatleft.flicast.nbc.universal.data.nbc.model.HboMvpdCountry
import tv.floatleft.flicast.nbc.universal.data.nbc.model.Schedule
import tv.floatleft.flicast.nbc.universal.data.nbc.model.Video
import tv.floatleft.flicast.nbc.universal.data.nbc.model.VideoList
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.data.RetrofitClientFactory
import tv.floatleft.flicore.info.CredentialSeedUtil
import tv.floatleft.flicore.vast.toSeconds

class NbcDataStore(app: FliApplication, API: FLIConfigModel.API) : RetrofitClientFactory(app, API) {

    /**
     * Every path parameter uses encoded = true, so the configured basePath is inserted verbatim,
     * with its slashes and any existing escapes kept. Query maps marked encoded are also sent
     * exactly as given, so callers must pass values that are already percent-escaped.
     */
    interface NbcSource {

        @GET("{basePath}")
        fun requestMainCategories(
            @Path(
                value = "basePath",
                encoded = true
            ) basePath: String
        ): Observable<BrandsResponse>

        @GET("{basePath}")
        fun requestGuideContent(
            @Path(
                value = "basePath",
                encoded = true
            ) basePath: String
        ): Observable<Schedule>

        @GET("{basePath}")
        fun requestGridContent(
            @Path(
                value = "basePath",
                encoded = true
            ) basePath: String
        ): Observable<BrandsResponse>

        /**
         * The two path parts are joined with no separator, so basePath "videos/" and id "42" give
         * the path "videos/42".
         */
        @GET("{basePath}{id}")
        fun requestCategoryContent(
            @Path(
                value = "basePath",
                encoded = true
            ) basePath: String,
            @Path(
                value = "id",
                encoded = true
            ) id: String,
            @QueryMap(encoded = true) params: Map<String, String>,
            @HeaderMap headers: Map<String, String>
        ): Observable<VideoList>

        @GET("{basePath}{id}")
        fun requestMediaContent(
            @Path(
                value = "basePath",
                encoded = true
            ) basePath: String,
            @Path(
                value = "id",
                encoded = true
            ) id: String,
            @HeaderMap headers: Map<String, String>
        ): Observable<Video>

        /**
         * A POST with no body: grant_type travels in the query string and the Basic credentials in
         * the headers.
         */
        @POST("{basePath}")
        fun requestAccessToken(
            @Path(
                value = "basePath",
                encoded = true
            ) basePath: String,
            @QueryMap(encoded = true) params: Map<String, String>,
            @HeaderMap headers: Map<String, String>
        ): Observable<AccessToken>

        @GET("{basePath}")
        fun requestCategorySeriesContent(
            @Path(
                value = "basePath",
                encoded = true
            ) basePath: String,
            @QueryMap(encoded = true) params: Map<String, String>,
            @HeaderMap headers: Map<String, String>
        ): Observable<List<Clip>>

        @GET("{basePath}")
        fun search(
            @Path(
                value = "basePath",
                encoded = true
            ) basePath: String,
            @QueryMap(encoded = true) params: Map<String, String>,
            @HeaderMap headers: Map<String, String>
        ): Observable<List<Clip>>

        @GET("{basePath}")
        fun allShows(
            @Path(
                value = "basePath",
                encoded = true
            ) basePath: String,
            @QueryMap(encoded = true) params: Map<String, String>,
            @HeaderMap headers: Map<String, String>
        ): Observable<List<Clip>>

        @GET("{basePath}")
        fun requestGeoRestricted(
            @Path(
                value = "basePath",
                encoded = true
            ) basePath: String,
            @HeaderMap headers: Map<String, String>
        ): Observable<ResponseBody>

        /**
         * Sends the three fields as an application/x-www-form-urlencoded body, and encoded = true
         * writes their values without further escaping.
         */
        @POST("{basePath}")
        @FormUrlEncoded
        fun requestHboAccessToken(
            @Path(
                value = "basePath",
                encoded = true
            ) basePath: String,
            @Field(value = "grant_type", encoded = true) grantType: String,
            @Field(value = "username", encoded = true) user: String,
            @Field(value = "password", encoded = true) password: String
        ): Observable<AccessToken>

        @GET("{basePath}")
        fun requestMvpdCountryList(
            @Path(
                value = "basePath",
                encoded = true
            ) basePath: String,
            @HeaderMap headers: Map<String, String>
        ): Observable<List<HboMvpdCountry>>

        @GET("{basePath}")
        fun requestMvpdList(
            @Path(
                value = "basePath",
                encoded = true
            ) basePath: String,
            @HeaderMap headers: Map<String, String>
        ): Observable<List<Any>>

    }

    // Placeholder: split client id (part A)
    private val clientIdKeyA = intArrayOf(
        0x00, 0x00, 0x00, 0x00
    )

    // Placeholder: split client id (part B)
    private val clientIdKeyB = intArrayOf(
        0x00, 0x00, 0x00, 0x00
    )

    // Placeholder: split client secret (part A)
    private val clientSecretKeyA = intArrayOf(
        0x00, 0x00, 0x00, 0x00
    )

    // Placeholder: split client secret (part B)
    private val clientSecretKeyB = intArrayOf(
        0x00, 0x00, 0x00, 0x00
    )

    /**
     * Compared with the current time in seconds in getAccessToken. The start value 0 together with
     * the empty accessToken forces a fetch on the first call.
     */
    var tokenExpiry: Long = 0
    /**
     * Read when each Bearer header is built, so a blank value yields the header "Bearer " with
     * nothing after it.
     */
    var accessToken = ""

    /** The config "api" entries, by key. */
    private val endpoints = API.requests

    /** The config "api" entry for a key, e.g. the TV-provider API's "mvpdAuth". */
    fun endpoint(key: String): FLIConfigModel.Request? = endpoints[key]

    fun getMainCategories(): Observable<BrandsResponse> {

        // Both the Retrofit and the endpoint config must exist under "mainCategories"; if either
        // is null the elvis falls through to an Observable that completes without emitting.
        return retrofits["mainCategories"]?.let { retrofit ->
            endpoints["mainCategories"]?.let {
                retrofit
                .create(NbcSource::class.java)
                .requestMainCategories(it.basePath.orEmpty())
            }
        } ?: Observable.empty()

    }

    /**
     * Issues the same GET as getGridContent, because both use the "gridCategory" config and
     * requestMainCategories and requestGridContent carry identical annotations and return type.
     */
    fun getGridCategories(): Observable<BrandsResponse> {

        return retrofits["gridCategory"]?.let { retrofit ->
            endpoints["gridCategory"]?.let {
                retrofit
                    .create(NbcSource::class.java)
                    .requestMainCategories(it.basePath.orEmpty())
            }
        } ?: Observable.empty()

    }

    fun getSeriesByChannel(channel: String?): Observable<List<Clip>> {

        return retrofits["search"]?.let { retrofit ->
            endpoints["search"]?.let { config ->

                val querySection = "%2Bcontent_type:SeriesParent%20"
                // The channel is inserted unescaped. For channel "abc" the server receives q as
                // "+content_type:SeriesParent +channel:abc +schedule.starts_at:..NOW
                // +schedule.ends_at:NOW.. +state:ACTIVE", where %2B stands for "+" and %20 for a
                // space.
                val channelSection ="%2Bchannel:$channel"
                val scheduleSection = "%20%2Bschedule.starts_at:..NOW%20%2Bschedule.ends_at:NOW.."
                val stateSection = "%20%2Bstate:ACTIVE"
                val queryParam = "$querySection$channelSection$scheduleSection$stateSection"

                val headers = mapOf(
                    "Authorization" to "Bearer $accessToken"
                )

                // getValue throws NoSuchElementException if the config has no "limit" entry,
                // including when params is null, since orEmpty then yields an empty map.
                val queryMap = mapOf(
                    "q" to queryParam,
                    "limit" to config.params.orEmpty().getValue("limit").toString(),
                    "sort" to "-schedule.starts_at"
                )

                retrofit
                    .create(NbcSource::class.java)
                    .allShows(config.basePath.orEmpty(), queryMap, headers)
            }
        } ?: Observable.empty()

    }

    /**
     * Builds the same query as getSeriesByChannel except that the content_type filter is Movie.
     */
    fun getMoviesByChannel(channel: String?): Observable<List<Clip>> {

        return retrofits["search"]?.let { retrofit ->
            endpoints["search"]?.let { config ->

                val querySection = "%2Bcontent_type:Movie%20"
                val channelSection ="%2Bchannel:$channel"
                val scheduleSection = "%20%2Bschedule.starts_at:..NOW%20%2Bschedule.ends_at:NOW.."
                val stateSection = "%20%2Bstate:ACTIVE"
                val queryParam = "$querySection$channelSection$scheduleSection$stateSection"

                val headers = mapOf(
                    "Authorization" to "Bearer $accessToken"
                )

                val queryMap = mapOf(
                    "q" to queryParam,
                    "limit" to config.params.orEmpty().getValue("limit").toString(),
                    "sort" to "-schedule.starts_at"
                )

                retrofit
                    .create(NbcSource::class.java)
                    .allShows(config.basePath.orEmpty(), queryMap, headers)
            }
        } ?: Observable.empty()

    }

    fun getGridContent(): Observable<BrandsResponse> {

        return retrofits["gridCategory"]?.let { retrofit ->
            endpoints["gridCategory"]?.let {
                retrofit
                    .create(NbcSource::class.java)
                    .requestGridContent(it.basePath.orEmpty())
            }
        } ?: Observable.empty()

    }

    fun getGuide(channel: String?): Observable<Schedule> {

        return retrofits["guide"]?.let { retrofit ->
            endpoints["guide"]?.let {
                val lowercaseChannel = channel?.toLowerCase()
                // For basePath "guide/" and channel "ABC" the request path becomes
                // "guide/abc.tsv.json".
                val href = it.basePath + "${lowercaseChannel}.tsv.json"

                retrofit
                    .create(NbcSource::class.java)
                    .requestGuideContent(href)
            }
        } ?: Observable.empty()

    }

    fun getCategoryContent(id: String): Observable<VideoList> {

        return retrofits["categoryContent"]?.let { retrofit ->
            endpoints["categoryContent"]?.let {
                // The limit comes from the config params, and the configured headers are passed as
                // a new HashMap built from them.
                retrofit
                    .create(NbcSource::class.java)
                    .requestCategoryContent(
                        it.basePath.orEmpty(),
                        id, mapOf("limit" to it.params.orEmpty().getValue("limit").toString()),
                        HashMap(it.headers.orEmpty())
                    )
            }
        } ?: Observable.empty()

    }

    fun getMediaContent(id: String): Observable<Video> {

        return retrofits["mediaContent"]?.let { retrofit ->
            endpoints["mediaContent"]?.let {
                // The path is basePath followed directly by the id, with the configured headers
                // attached.
                retrofit
                    .create(NbcSource::class.java)
                    .requestMediaContent(it.basePath.orEmpty(), id, HashMap(it.headers.orEmpty()))
            }
        } ?: Observable.empty()

    }

    fun getSeriesContent(title: String): Observable<List<Clip>> {

        return retrofits["seriesCategoryContent"]?.let { retrofit ->
            endpoints["seriesCategoryContent"]?.let { config ->

                val filter = "%2Bseries_name:\"$title\""
                val scheduleSection = "%20%2Bschedule.starts_at:..NOW%20%2Bschedule.ends_at:NOW.."
                // The title is wrapped in literal double quotes and inserted without escaping. The
                // series filter is followed by the same schedule and state clauses that the
                // channel queries use.
                val queryParam = "$filter$scheduleSection%20%2Bstate:ACTIVE"

                val headers = mapOf(
                    "Authorization" to "Bearer $accessToken"
                )

                // Unlike the other search-style calls, the limit here is fixed at 50 rather than
                // read from the config.
                val queryMap = mapOf(
                    "q" to queryParam,
                    "limit" to "50"
                )

                retrofit
                    .create(NbcSource::class.java)
                    .requestCategorySeriesContent(config.basePath.orEmpty(), queryMap, headers)
            }
        } ?: Observable.empty()

    }

    fun getAccessToken() : Observable<AccessToken> {

        // Converted with toSeconds so that it can be compared with tokenExpiry in the same unit.
        val timeInSeconds = System.currentTimeMillis().toSeconds()

        // Only request a new token when none is held or the current one has expired
        if (!accessToken.isBlank() && timeInSeconds < tokenExpiry) {
            // Emits nothing and completes, so a subscriber receives no item and should keep using
            // the stored token.
            return Observable.empty()
        }

        return retrofits["accessToken"]?.let { retrofit ->
            endpoints["accessToken"]?.let { config ->

                val clientId = CredentialSeedUtil.generateSeed(clientIdKeyA, clientIdKeyB)
                // Both values are derived at call time from their split key arrays by
                // CredentialSeedUtil.
                val clientSecret = CredentialSeedUtil.generateSeed(clientSecretKeyA, clientSecretKeyB)
                // NO_WRAP keeps the Base64 text on one line, as an HTTP header value requires. The
                // header takes the Basic form "Basic " + base64("id:secret").
                val encoded = Base64.encodeToString(
                    "$clientId:$clientSecret".toByteArray(),
                    Base64.NO_WRAP
                )
                val authString = "Basic $encoded"

                // grant_type is read from the config params, and getValue throws if that entry is
                // missing.
                val queryParams: Map<String, String> = mapOf(
                    "grant_type" to config.params.orEmpty().getValue("grant_type").toString()
                )

                // The Content-Type comes from the config entry "content-type", which must exist or
                // getValue throws.
                val headers: Map<String, String> = mapOf(
                    "Content-Type" to config.params.orEmpty().getValue("content-type").toString(),
                    "Authorization" to authString
                )

                retrofit
                    .create(NbcSource::class.java)
                    .requestAccessToken(config.basePath.orEmpty(), queryParams, headers)
            }
        } ?: Observable.empty()

    }

    /**
     * The query text is prefixed with %2B and inserted as-is, so the caller passes an
     * already-escaped term. No sort parameter is sent here, unlike the channel listings.
     */
    fun searchContent(query: String, channel: String?): Observable<List<Clip>> {

        return retrofits["search"]?.let { retrofit ->
            endpoints["search"]?.let { config ->

                val querySection = "%2B$query%20"
                val channelSection ="%2Bchannel:$channel"
                val scheduleSection = "%20%2Bschedule.starts_at:..NOW%20%2Bschedule.ends_at:NOW.."
                val stateSection = "%20%2Bstate:ACTIVE"
                val queryParam = "$querySection$channelSection$scheduleSection$stateSection"
                
                val headers = mapOf(
                    "Authorization" to "Bearer $accessToken"
                )

                val queryMap = mapOf(
                    "q" to queryParam,
                    "limit" to config.params.orEmpty().getValue("limit").toString()
                )

                retrofit
                    .create(NbcSource::class.java)
                    .search(config.basePath.orEmpty(), queryMap, headers)
            }
        } ?: Observable.empty()

    }

    fun getGeoRestricted(mediaId: String, policyKey: String) : Observable<ResponseBody> {

        // The return inside the inner let leaves the function with the request Observable. If
        // either lookup yields null, the elvis branch returns Observable.empty() instead.
        retrofits["geoRestricted"]?.let { retrofit ->
            endpoints["geoRestricted"]?.let {
                // The policy key is supplied per call rather than taken from the config, and
                // Cache-Control: no-cache is sent on every request.
                val headers = mapOf(
                    "BCOV-Policy" to policyKey,
                    "Cache-Control" to "no-cache"
                )

                // mediaId is appended directly to basePath with no separator, so basePath must end
                // with the separator it needs.
                return retrofit
                    .create(NbcSource::class.java)
                    .requestGeoRestricted("${it.basePath}$mediaId", headers)
            }
        } ?: return Observable.empty()

    }

}

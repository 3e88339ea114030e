/*
 * Builds one Retrofit client per named request entry in the API config, all sharing one OkHttp
 * client with the app's cookie jar, a disk cache and logging and user agent interceptors. The init
 * block fills the map keyed by request name, so it is complete once the constructor returns.
 */
package tv.floatleft.flicore.data

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.interceptor.HttpSupport
import java.util.concurrent.TimeUnit

/**
 * Factory for providing new Retrofit instances configured from [FLIConfigModel.API] elements
 *
 * @param application The [FliApplication] in which this factory exists.  Needed for access to [okhttp3.CookieJar]
 * @param API [FLIConfigModel.API] section of a config
 */
@Suppress("MagicNumber")
open class RetrofitClientFactory(private val application: FliApplication, API: FLIConfigModel.API) {
    private val loggingInterceptor = HttpLoggingInterceptor()
    /**
     * 100 * 1024 * 1024 bytes is 104,857,600, a 100 MiB response cache in the app cache directory.
     */
    val httpCache = Cache(application.cacheDir, 100L * 1024 * 1024)

    private val httpClient by lazy {
        OkHttpClient.Builder()
            .cookieJar(application.cookieJar)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .cache(httpCache)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(HttpSupport().UserAgentInterceptor())
            .build()
    }

    protected val retrofits = mutableMapOf<String, Retrofit>()

    companion object {
        // Read once when the class first loads and shared by every factory; used for both read and
        // connect timeouts.
        private val timeoutSeconds = FLIConfig.AppConfigHolder.instance.requestTimeout
    }

    init {
        val gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .serializeNulls()
            .create()

        // Level NONE keeps the interceptor attached but logs nothing.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        // A request entry with a null base URL throws here through the non-null assertion.
        API.requests.forEach { (key, api) ->
            retrofits[key] = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(api.baseUrl!!)
                .client(httpClient)
                .build()
        }
    }
}

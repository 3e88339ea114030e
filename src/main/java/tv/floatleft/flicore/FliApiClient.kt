/*
 * Builds the Retrofit instance that subclasses use for API calls. It sits on one OkHttp client
 * with a persistent cookie jar, a disk cache, logging and a user-agent header. The client is built
 * once and reused when the base URL changes. The converter is chosen once per instance from the
 * mode, JSON through Gson or XML through SimpleXml.
 */
package tv.floatleft.flicore

import android.webkit.URLUtil
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.interceptor.HttpSupport
import java.util.concurrent.TimeUnit

open class FliApiClient(val application: FliApplication, apiConfig: FLIConfigModel.Request?, private val mode: ConverterType = ConverterType.JSON) {
    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes, kept in the app's cache directory.
     */
    private val cache = Cache(application.cacheDir, (1024 * 1024 * 100).toLong()) // 100 MB

    /**
     * Maps camelCase fields to snake_case in both directions, so baseUrl becomes base_url. Null
     * fields are written out instead of being dropped.
     */
    var gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).serializeNulls().create()
    /**
     * Lazy because loggingInterceptor is declared below. An eager initializer would read it before
     * it is assigned. The first access happens in init, after it exists.
     */
    private val httpClient by lazy {
        OkHttpClient.Builder()
                .cookieJar(application.cookieJar)
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .cache(cache)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(HttpSupport().UserAgentInterceptor())
                .build()
    }

    /**
     * Stays null when init finds no valid base URL, so subclasses must handle null until
     * updateBaseUrl is called.
     */
    protected var retrofit : Retrofit? = null

    private val loggingInterceptor = HttpLoggingInterceptor()

    enum class ConverterType {
        JSON,
        XML
    }

    init {
        // NONE turns logging off, although the interceptor remains in the chain.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        // When apiConfig or its baseUrl is missing or not a valid URL, no Retrofit is built.
        if (URLUtil.isValidUrl(apiConfig?.baseUrl)) {
            var builder = Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(apiConfig?.baseUrl ?: "")
                    .client(httpClient)

            when(mode) {
                FliApiClient.ConverterType.JSON -> builder.addConverterFactory(GsonConverterFactory.create(gson))
                FliApiClient.ConverterType.XML -> builder.addConverterFactory(SimpleXmlConverterFactory.create())
            }

            retrofit = builder.build()
        }
    }

    /**
     * Replaces retrofit with a new instance that reuses the same httpClient, so cookies, cache and
     * interceptors carry over. Retrofit's baseUrl throws for a string that is not a valid HTTP
     * URL.
     */
    fun updateBaseUrl(baseUrl: String) {
        var retrofitBuilder = Retrofit.Builder()
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(baseUrl)
            .client(httpClient)

        when(mode) {
            FliApiClient.ConverterType.JSON -> retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson))

            FliApiClient.ConverterType.XML -> retrofitBuilder.addConverterFactory(SimpleXmlConverterFactory.create())

        }

        retrofit = retrofitBuilder.build()
    }
}

package tv.floatleft.flicore.interceptor

import java.net.HttpURLConnection.HTTP_MULT_CHOICE
import java.net.HttpURLConnection.HTTP_OK
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The collection of support objects for the HTTP support.
 */
class HttpSupport {

    /**
     * An enum for getting named [IntRange]s representing HTTP status code ranges.
     */
    enum class StatusRange(private val range: IntRange) {
        /**
         * Covers 200 through 299, because until excludes HTTP_MULT_CHOICE (300).
         */
        Success(HTTP_OK until HTTP_MULT_CHOICE);

        /**
         * Tests whether this [StatusRange] contains a given status code.
         */
        @JvmField
        val contains: (Int) -> Boolean = this.range::contains
    }

    /**
     * An [Interceptor] that adds the system's HTTP user agent name to all requests.
     */
    inner class UserAgentInterceptor : Interceptor {
        /**
         * Read once, when the interceptor is created, not per request.
         */
        private val userAgent: String =
            System.getProperty("http.agent")

        /**
         * header replaces any existing User-Agent rather than adding a second value.
         */
        override fun intercept(chain: Interceptor.Chain): Response =
            chain.proceed(
                chain.request()
                    .newBuilder()
                    .header(
                        "User-Agent",
                        this.userAgent
                    ).build()
            )
    }
}

/*
 * Fills the placeholder macros in a VAST ad tag URL with the advertising ID, the limit-tracking
 * flag, a timestamp and app identifiers. It then requests the tag's XML through Retrofit as an
 * Observable<Vast>. Ad info comes either from Settings.Secure (fetchVastWithSettings) or from
 * AdvertisingIdClient (fetchAdIdentifier, wrapped as AdIdFetcher), and it is stored in the shared
 * adTracking object. That object is read later when the request is built, so a lookup that has not
 * run leaves those macros empty. Tracking pixels are fired as fire-and-forget GETs whose outcome
 * is only logged.
 */
package tv.floatleft.flicast.nbc.universal

import android.content.Context
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.webkit.URLUtil
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.net.URI
import java.net.URLEncoder
import java.util.concurrent.Callable
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url
import rx.Observable
import rx.functions.Func1
import tv.floatleft.flicore.FliApiClient
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.config.FLIConfig.AppConfigHolder
import tv.floatleft.flicore.data.domain.DeviceAdInfo
import tv.floatleft.flicore.data.domain.Vast
import tv.floatleft.flicore.info.DeviceInfo

class VastService(val context: Context, private val app: FliApplication) : FliApiClient(app,
        null,
        FliApiClient.ConverterType.XML) {

    /**
     * Mutable ad info written by the fetch methods and read by buildVastRequest; it keeps its last
     * values between calls.
     */
    private val adTracking = DeviceAdInfo()

    private fun buildVastRequest(vastUrl:String) :Observable<Vast>? {
        // Build the Request
        val id = adTracking.advertisingIdentifier ?: ""
        // "1" when ad tracking is limited, "0" when not, empty when unknown
        val isLimited = (adTracking.limitAdTracking?.let { if (it) 1 else 0 } ?: "").toString()
        // One timestamp fills both the correlator and scor macros.
        val timestamp = System.currentTimeMillis().toString()
        // The idtype macro becomes "Fire TV" on television devices, otherwise "idfa".
        val store = if (DeviceInfo.isTelevision(context)) "Fire TV" else "idfa"
        // The app identifier is URL-encoded once and reused for the msid, url and description_url
        // macros.
        val appId = URLEncoder.encode(AppConfigHolder.getInstance().installInfo.appIdentifier)
        val appName = URLEncoder.encode(AppConfigHolder.getInstance().installInfo.appName)

        // Plain text replacement, so macros absent from the tag are ignored. For example, with
        // tracking limited, "rdid=__rdid__&is_lat=__is_lat__" becomes "rdid=&is_lat=1".
        val vastRequest = vastUrl
                .replace("__rdid__", id)
                .replace("__is_lat__", isLimited)
                .replace("__correlator__", timestamp)
                .replace("__scor__",timestamp)
                .replace("__vid__","")
                .replace("__vpos__","")
                .replace("__idtype__", store)
                .replace("__msid__", appId)
                .replace("__url__",appId)
                .replace("__description_url__",appId)
                .replace("__an__",appName)

        // URI.create throws on a malformed result. The base URL keeps only scheme and host, and
        // the absolute @Url passed below still carries the full address.
        val uri = URI.create(vastRequest)
        updateBaseUrl(uri.scheme + "://" + uri.host)
        // If retrofit is null, the method returns null instead of a request.
        val service = retrofit?.create(VastService.VastServiceInterface::class.java)
        return service?.requestVastXml(vastRequest)
    }

    internal fun fetchVastWithSettings(vastUrl:String): Observable<Vast>? {
        // Fetch the Ad info and add the values to the request.
        try {
                // getInt throws when the key is missing; the catch then leaves adTracking
                // unchanged.
                adTracking.limitAdTracking = (Settings.Secure.getInt(app.contentResolver, "limit_ad_tracking") == 1)
                 if (!adTracking.limitAdTracking!!) {
                     adTracking.advertisingIdentifier = Settings.Secure.getString(app.contentResolver, "advertising_id")
                 } else {
                     adTracking.advertisingIdentifier = null
                 }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        // The request is built even when the settings lookup failed, using whatever adTracking
        // already holds.
        return buildVastRequest(vastUrl)
    }

    fun fireTrackingEvent( trackingEventURL : String) {
        // Invalid URLs are dropped silently, with no callback.
        if (!URLUtil.isValidUrl(trackingEventURL)) {
            return
        }
        val uri = Uri.parse(trackingEventURL)
        updateBaseUrl(uri.scheme + "://" + uri.host)
        val service = retrofit?.create(VastServiceInterface::class.java)
        val call = service?.fireEvent(trackingEventURL)
        // The call runs asynchronously; TrackingCallback only logs the result.
        call?.enqueue(TrackingCallback(trackingEventURL))
    }

    class TrackingCallback(val trackingEventURL:String) : Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                Log.d("VastService", "Reported AdTracking Event: ${trackingEventURL}")
            } else {
                Log.d("VastService", "Failed AdTracking Event: ${trackingEventURL}, error code: ${response.code()}")
            }
        }
    }

    /**
     * Ignores its input and emits the VAST for the fixed tag URL s. This lets it be used inside
     * flatMap to trigger a fetch.
     */
    class VastFetchMapper(private val service: VastService, private val s: String) : Func1<Any, Observable<Vast>?> {

        override fun call(o: Any?): Observable<Vast>? {
            val call = fetchVast(service,s)
            return call?.flatMap(VastWrapMapper)
        }

        internal object VastWrapMapper : Func1<Vast, Observable<Vast>> {
            override fun call(vast: Vast): Observable<Vast> {
                return Observable.just(vast)
            }
        }
    }

    companion object {

        fun fetchVast(service:VastService, s:String): Observable<Vast>? {
            return service.buildVastRequest(s)
        }

        /**
         * getAdvertisingIdInfo blocks, so AdIdFetcher exposes this call as a Callable that can run
         * off the calling thread.
         */
        fun fetchAdIdentifier(service:VastService) {
                    try {
                        val info = AdvertisingIdClient.getAdvertisingIdInfo(service.context)
                        service.adTracking.limitAdTracking = info?.isLimitAdTrackingEnabled
                        // A null flag is handled like a limited one, and the identifier is
                        // cleared.
                        if (service.adTracking.limitAdTracking == false) {
                            service.adTracking.advertisingIdentifier = info?.id
                        } else {
                            service.adTracking.advertisingIdentifier = null
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
        }
    }



    class AdIdFetcher(private val service:VastService) : Callable<Unit> {

        override fun call() {
            fetchAdIdentifier(service)
        }
    }


    internal interface VastServiceInterface {
        @GET
        fun fireEvent(@Url trackingEvent:String): Call<ResponseBody>

        @GET
        fun requestVastXml(@Url url: String): Observable<Vast>
    }
}

/*
 * Sends Google Analytics hits as one batch request. sendEvent adds the event fields to the
 * caller's parameters and passes them to send. send builds one URL-encoded query line per
 * configured property and posts all the lines, separated by newlines, to the batch URL. Each line
 * merges app and device fields from the config singleton with the hit type and the caller's
 * parameters. The response is only logged.
 */
package tv.floatleft.flicore.reporting

import android.util.Log
import com.github.kittinunf.fuel.httpPost
import tv.floatleft.flicore.config.FLIConfig
import java.net.URLEncoder

/**
 * GoogleReporter sends batched hits to [https://www.google-analytics.com/batch]
 */

class GoogleReporter(trackerIds: List<String>, publisher: String) : ReporterBase(trackerIds, publisher) {
    private var scheme = "https"
    private val host = "www.google-analytics.com/batch?"

    /**
     * Send the event reports to the configured trackerIds.
     */

    fun sendEvent(category: String, action: String, label: String = "", eventValue: String? = null, parameters: Map<String, String> = mapOf()) {
        // The event fields are added on top of the given parameters
        var ps = (parameters + mapOf("ec" to category, "ea" to action, "el" to label)).toMutableMap()

        // The value is added only when one is given, but the label is always sent, as an empty
        // string by default.
        if (eventValue != null) {
            ps.put("ev", eventValue)
        }

        send("event", ps)
    }

    fun send(hitType: String, parameters: Map<String, String>) {
        // If no properties are set or the publisher is blank, send throws an Error, so
        // configuration must come before any hit.
        if (properties.isEmpty() or publisher.isBlank()) {
            Log.e("GoogleReporter", "GoogleReporter event ignored.")
            throw Error(
                    """
                |You must set your tracker ID and publisher name with GoogleReporter.configure(withTrackerId:
                |<String>, publisherName: <String>) or GoogleReporter.configure(withTrackerIds: <[String, String, ...]>,
                |publisherName: <String>))
                |""")
        }

        var reports = ArrayList<String>()

        // Each property produces one report line, so two properties put two lines in the body.
        properties.mapTo(reports, { propertyId ->

            val eventBase = hashMapOf(
                    "tid" to propertyId,
                    "aid" to FLIConfig.AppConfigHolder.getInstance().model.appId,
                    "cid" to FLIConfig.AppConfigHolder.getInstance().model.clientId,
                    "an" to FLIConfig.AppConfigHolder.getInstance().model.appName,
                    "av" to FLIConfig.AppConfigHolder.getInstance().model.appVersion,
                    "ua" to System.getProperty("http.agent"),
                    "ul" to FLIConfig.AppConfigHolder.getInstance().model.userLanguage,
                    "sr" to FLIConfig.AppConfigHolder.getInstance().model.screenResolution,
                    "v" to "1",
                    "aip" to "1"
            )
            eventBase["t"] = hitType

            // On duplicate keys the right-hand map wins, so caller parameters override the base
            // fields, including t.
            buildQuery(eventBase + parameters)
        })


        Log.d("GoogleReporter", "Sending GA report: ${url()}")
        url().httpPost()
                .body(reports.joinToString("\n"))
                .response { _, response, result ->
                    Log.d("GoogleReporter", "Sent GA report and got result: $response $result")
                }

    }

    /**
     * A null map gives an empty string. Otherwise each key and value is encoded and the pairs are
     * joined as key=value with &.
     */
    private fun buildQuery(parameters: Map<String, String>?): String {
        return parameters.orEmpty().map { (key, value) ->
                    Pair(URLEncoder.encode(key, "UTF8"), URLEncoder.encode(value, "UTF8"))
                }.joinToString(separator = "&")
        { (key, value) -> "$key=$value" }
    }

    private fun url(): String {
        // The batch URL from the config is used when it is set, and the built-in scheme and host
        // are used otherwise.
        return FLIConfig.AppConfigHolder.getInstance().analytics.providers.google.batchUrl ?: "$scheme://$host"
    }

    companion object DEFAULT {
    }
}

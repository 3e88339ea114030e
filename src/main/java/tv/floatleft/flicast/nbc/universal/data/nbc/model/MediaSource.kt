/*
 * Gson model of one playable source: its type, its src, and a private map of key systems keyed by
 * system name. That map is reachable only through the computed widevineLicenseUrl.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MediaSource {
    @Expose @SerializedName("type")
    var type: String? = null

    @Expose @SerializedName("src")
    var src: String? = null

    @Expose @SerializedName("key_systems")
    private var keySystems: Map<String, KeySystem>? = null

    // License URL of the first Widevine key system whose URL contains "https://", or "" if none.
    val widevineLicenseUrl: String
        get() {
            keySystems?.let { keySystems ->
                keySystems.entries.forEach {
                    if (it.key == "com.widevine.alpha"
                            && it.value.licenseUrl?.contains("https://") == true) {
                        // This non-local return from the inline forEach lambda exits the getter
                        // itself.
                        return it.value.licenseUrl ?: ""
                    }
                }
            }
            return ""
        }
}

/*
 * Caption track holding either a list of sources or a direct src string; src defaults to an empty
 * string.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TextTrack {
    @Expose @SerializedName("sources")
    var sources: List<TextTrackSource>? = null

    @Expose @SerializedName("src")
    var src: String? = ""
}

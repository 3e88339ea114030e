/*
 * Wraps the entries array of Episode objects; it stays null when the key is absent.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EpisodeList {
    @Expose @SerializedName("entries")
    var entries: List<Episode>? = null
}

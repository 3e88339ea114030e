/*
 * Gson model of one episode entry.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Episode {
    @Expose @SerializedName("title")
    var title: String? = null

    /**
     * Defaults to 0 when the key is absent.
     */
    @Expose @SerializedName("unix")
    var unix: Long = 0

    /**
     * These are non-null Strings that default to empty, so episode and season numbers stay as
     * text.
     */
    @Expose @SerializedName("episodeNumber")
    var episodeNumber: String = ""

    @Expose @SerializedName("seasonNumber")
    var seasonNumber: String = ""
}

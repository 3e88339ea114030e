/*
 * Gson model of the custom metadata attached to a Clip or Video. Every field is a nullable String,
 * including season number and release year. Callers must therefore parse numeric values
 * themselves, and any absent key leaves its field null.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CustomFields {
    @Expose @SerializedName("content_type")
    var contentType: String? = null

    @Expose @SerializedName("season_episode")
    var seasonEpisode: String? = null

    @Expose @SerializedName("ratings")
    var ratings: String? = null

    @Expose @SerializedName("season_number")
    var seasonNumber: String? = null

    @Expose @SerializedName("channel")
    var channel: String? = null

    @Expose @SerializedName("series_name")
    var seriesName: String? = null

    @Expose @SerializedName("release_year")
    var releaseYear: String? = null

    @Expose @SerializedName("director")
    var director: String? = null
    @Expose @SerializedName("sub_category")
    var subCategory: String? = null
}

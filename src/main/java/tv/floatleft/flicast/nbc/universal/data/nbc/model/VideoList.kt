/*
 * Gson model of a named list of videos with a reference id; the JSON name key maps to title.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VideoList {
    @Expose @SerializedName("videos")
    var videos: List<Video>? = null

    @Expose @SerializedName("reference_id")
    var referenceId: String? = null

    @Expose @SerializedName("name")
    var title: String? = null

    /**
     * Read-only alias of videos; it has no backing field, so Gson ignores it.
     */
    val items: List<Video>?
        get() = videos
}

package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One row of a home screen: the playlist id and its title.
 */
class ContentItem {
    @Expose @SerializedName("id")
    var id: String? = null
    @Expose @SerializedName("title")
    var title: String? = null
}

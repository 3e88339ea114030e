/*
 * Holds the nested thumbnail object, so a clip's image source is reached as images.thumbnail.src.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Images {
    @Expose @SerializedName("thumbnail")
    var thumbnail: Thumbnail? = null
}

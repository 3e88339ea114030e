/*
 * Wraps the content array of ContentItem entries; it stays null when the key is absent.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Home {
    @Expose @SerializedName("content")
    var content: List<ContentItem>? = null
}

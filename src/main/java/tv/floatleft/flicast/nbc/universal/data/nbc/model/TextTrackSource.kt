/*
 * One text track source entry that holds only a nullable src string.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TextTrackSource {
    @Expose @SerializedName("src")
    var src: String? = null
}

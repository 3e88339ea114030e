/*
 * Gson model of a clip: its id, name and description, CustomFields metadata, a nested Images
 * thumbnail, a duration, caption TextTracks and CuePoints. Every field is nullable and starts
 * null, so any key missing from the JSON leaves that field null.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Clip {
    @Expose @SerializedName("id")
    var id: String? = null

    @Expose @SerializedName("name")
    var name: String? = null

    @Expose @SerializedName("description")
    var description: String? = null

    @Expose @SerializedName("custom_fields")
    var customFields: CustomFields? = null

    @Expose @SerializedName("images")
    var images: Images? = null

    @Expose @SerializedName("duration")
    var duration: Long? = null

    @Expose @SerializedName("text_tracks")
    var textTracks: List<TextTrack>? = null

    @Expose @SerializedName("cue_points")
    var cuePoints: List<CuePoint>? = null
}

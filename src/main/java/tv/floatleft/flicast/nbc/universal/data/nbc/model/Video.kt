/*
 * Gson model of a playable video, shaped like Clip but with a flat thumbnail string and a list of
 * MediaSource entries for playback. Its serialized fields are nullable and start null.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Video {
    @Expose @SerializedName("id")
    var id: String? = null

    @Expose @SerializedName("name")
    var name: String? = null

    @Expose @SerializedName("description")
    var description: String? = null

    @Expose @SerializedName("custom_fields")
    var customFields: CustomFields? = null

    @Expose @SerializedName("thumbnail")
    var thumbnail: String? = null

    /**
     * Read-only alias of thumbnail; it has no backing field, so Gson neither reads nor writes it.
     */
    val imageUrl: String?
        get() = thumbnail

    @Expose @SerializedName("duration")
    var duration: Long? = null

    @Expose @SerializedName("text_tracks")
    var textTracks: List<TextTrack>? = null

    /**
     * Each MediaSource computes its own widevineLicenseUrl, which is empty when no https Widevine
     * URL is present.
     */
    @Expose @SerializedName("sources")
    var sources: List<MediaSource>? = null

    @Expose @SerializedName("cue_points")
    var cuePoints: List<CuePoint>? = null
}

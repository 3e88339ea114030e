/*
 * Gson model of one cue point that carries only a nullable float time.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CuePoint {
    @Expose @SerializedName("time")
    var time: Float? = null
}

package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A guide region: its id and the key of its entry list in Schedule.schedule.
 */
class Country {
    @Expose @SerializedName("id")
    var id: String? = null
    @Expose @SerializedName("scheduleKey")
    var scheduleKey: String? = null
}

/*
 * Gson model mapping schedule keys to EpisodeList objects, plus a countryKey list of Country
 * entries; both fields are nullable.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Schedule {
    @Expose @SerializedName("schedule") //EpisodeList
    var schedule: Map<String, EpisodeList>? = null

    @Expose @SerializedName("countryKey")
    var countryKey: List<Country>? = null
}

/*
 * Gson data class for a country entry mapped from CountryID, Name and Language; id is an Int here,
 * while HboMvpd reads CountryID as a Long.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class HboMvpdCountry(
        @Expose @SerializedName("CountryID") var id: Int?,
        @Expose @SerializedName("Name") var displayName:String?,
        @Expose @SerializedName("Language") var language: String?
)

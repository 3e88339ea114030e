/*
 * Gson data class for one HboMvpd entry read from capitalized JSON keys; AuthzEndPoint lands in
 * redirectUrl and MobileLogoUrl in logo.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class HboMvpd(
        @Expose @SerializedName("ID") var id: Long?,
        @Expose @SerializedName("displayName") var displayName: String?,
        @Expose @SerializedName("CountryID") private var countryId: Long?,
        @Expose @SerializedName("AuthzEndPoint") var redirectUrl: String?,
        @Expose @SerializedName("MobileLogoUrl") var logo: String?
)

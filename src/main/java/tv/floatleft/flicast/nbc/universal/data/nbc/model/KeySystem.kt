/*
 * One DRM key system entry, holding only its nullable license URL.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class KeySystem{
    @Expose @SerializedName("license_url")
    var licenseUrl: String? = null
}

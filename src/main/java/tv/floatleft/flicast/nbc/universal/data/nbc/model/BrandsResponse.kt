/*
 * Top-level Gson response that pairs an optional Home section with the list of Brand entries;
 * either stays null when its key is absent.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BrandsResponse {
    @Expose @SerializedName("home")
    var home: Home? = null
    @Expose @SerializedName("brands")
    var brands: List<Brand>? = null
}

/*
 * Gson model of one brand entry: flags for shows and movies, an optional nested Home section, and
 * its name, code and display fields.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Brand {
    @Expose @SerializedName("shows")
    var shows: Boolean = false
    @Expose @SerializedName("movies")
    var movies: Boolean = false
    @Expose @SerializedName("home")
    var home: Home? = null
    @Expose @SerializedName("name")
    var name: String = ""
    @Expose @SerializedName("code")
    var code: String = ""
    /**
     * These nullable fields start as empty strings, so a missing key keeps "", but a JSON null can
     * still leave them null.
     */
    @Expose @SerializedName("thumbnail")
    var thumbnail:String? =""
    @Expose @SerializedName("icon")
    var icon: String? =""
    @Expose @SerializedName("color")
    var color: String? =""
}

/*
 * Gson model of the token reply; either field is null when the JSON leaves it out.
 */
package tv.floatleft.flicast.nbc.universal.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AccessToken(@Expose @SerializedName("access_token") val accessToken: String?, @Expose @SerializedName("expires_in") val expiresIn: Long?)

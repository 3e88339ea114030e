/*
 * Gson model of a service reply that carries only a status string.
 */
package tv.floatleft.flicast.nbc.universal.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AuthSvcResponse(@Expose @SerializedName("status") val status: String? = "")

package tv.floatleft.flicast.nbc.universal.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A device activation code: as issued (code, expires_in in seconds) and as polled (status
 * "pending", "activated" or "expired", and the user id once activated).
 */
data class ActivationCode(
        @Expose @SerializedName("code") val code: String? = null,
        @Expose @SerializedName("expires_in") val expiresIn: Long? = null,
        @Expose @SerializedName("status") val status: String? = null,
        @Expose @SerializedName("user_id") val userId: String? = null
)

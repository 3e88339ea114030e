/*
 * Gson model of an access token string and its expires_in value, both declared non-null.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AccessToken(
        @SerializedName("access_token") @Expose var accessToken: String,
        @SerializedName("expires_in") @Expose var expiresIn: Long)

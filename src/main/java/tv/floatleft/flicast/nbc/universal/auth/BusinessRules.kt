/*
 * Gson model of the media authorization reply, with the validation type and the stream id, each
 * null unless the JSON supplies it.
 */
package tv.floatleft.flicast.nbc.universal.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BusinessRules (
        @Expose
        @SerializedName("ValidationType")
        val validationType: String? = null,
        @Expose
        @SerializedName("StreamId")
        val streamId: String? = null
)

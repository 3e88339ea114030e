/*
 * Gson model of the event-tracking reply: a failed-record count and per-record status entries
 * under capitalized JSON names, plus a message field read under its own name.
 */
package jump.insights.models.api;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class EventTrackingResponse {

    @SerializedName(value = "FailedRecordCount")
    public Integer failedRecordCount;
    @SerializedName(value = "RequestResponses")
    public List<EventStatusResponse> requestResponses;
    public String message;

    public class EventStatusResponse {
        @SerializedName(value = "RecordId")
        public String recordId;
        @SerializedName(value = "ErrorCode")
        public String errorCode;
        @SerializedName(value = "ErrorMessage")
        public String errorMessage;
    }
}

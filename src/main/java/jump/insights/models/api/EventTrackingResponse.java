package jump.insights.models.api;

import java.util.List;

import jump.c.a.a.c;

/**
 * Response to an event post: a count of failed records and one status entry per record.
 */
public class EventTrackingResponse {

    @c(a = "FailedRecordCount")
    public Integer failedRecordCount;
    @c(a = "RequestResponses")
    public List<EventStatusResponse> requestResponses;
    public String message;

    public class EventStatusResponse {
        @c(a = "RecordId")
        public String recordId;
        @c(a = "ErrorCode")
        public String errorCode;
        @c(a = "ErrorMessage")
        public String errorMessage;
    }
}

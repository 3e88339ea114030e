package jump.insights.network;

import java.util.List;

import jump.insights.models.api.EventTrackingResponse;
import jump.insights.models.api.InsightsEvent;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The insights upload: one batch of stored events per call, sent as a JSON array.
 */
public interface InsightsAPI {

    @POST(value = "events")
    Call<EventTrackingResponse> postEventsTracking(
            @Header(value = "Jump-App-Key") String apiKey,
            @Header(value = "Jump-Bundle-Id") String bundleId,
            @Body List<InsightsEvent> events);
}

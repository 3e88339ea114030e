/*
 * Retrofit interface for the two conversion endpoints. Every method POSTs with a fixed
 * Jump-Version: 1 header and identifies the app by key and bundle id headers. Experiments are
 * requested with a device description body, and metadata is sent with the collected variant and
 * goal records.
 */
package jump.conversion.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import jump.conversion.device.DeviceHolder;
import jump.conversion.experiment.ExperimentsResponse;
import jump.conversion.payload.MetadataRequest;
import jump.conversion.payload.MetadataResponse;

public interface JumpAPI {
    /**
     * Form that also sends the installation id header and the cache_completed_at query value;
     * Retrofit leaves out a null query value or header.
     */
    @Headers(value = "Jump-Version: 1")
    @POST(value = "conversion/experiments")
    public Call<ExperimentsResponse> getExperiments(
            @Header(value = "Jump-App-Key") String apiKey,
            @Header(value = "Jump-Bundle-Id") String bundleId,
            @Header(value = "Jump-Installation-Id") String installationId,
            @Query(value = "cache_completed_at") String cacheCompletedAt,
            @Body DeviceHolder request);

    /**
     * Same endpoint and body, but with no installation id header and no query parameter.
     */
    @Headers(value = "Jump-Version: 1")
    @POST(value = "conversion/experiments")
    public Call<ExperimentsResponse> getExperiments(
            @Header(value = "Jump-App-Key") String apiKey,
            @Header(value = "Jump-Bundle-Id") String bundleId,
            @Body DeviceHolder request);

    /**
     * The reply lists per-category DeviceErrors in MetadataResponse.
     */
    @Headers(value = "Jump-Version: 1")
    @POST(value = "conversion/metadata")
    public Call<MetadataResponse> sendMetadata(
            @Header(value = "Jump-App-Key") String apiKey,
            @Header(value = "Jump-Bundle-Id") String bundleId,
            @Header(value = "Jump-Installation-Id") String installationId,
            @Body MetadataRequest request);
}

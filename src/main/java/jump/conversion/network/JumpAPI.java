package jump.conversion.network;

import jump.c.d.b.a_2;
import jump.c.d.b.i;
import jump.c.d.b.k;
import jump.c.d.b.o;
import jump.c.d.b.t;
import jump.c.d.b_2;
import jump.conversion.device.DeviceHolder;
import jump.conversion.experiment.ExperimentsResponse;
import jump.conversion.payload.MetadataRequest;
import jump.conversion.payload.MetadataResponse;

public interface JumpAPI {
    /**
     * Differs from the next overload only by also taking an installation id and a
     * cache_completed_at value.
     */
    @k(a = "Jump-Version: 1")
    @o(a = "conversion/experiments")
    public b_2<ExperimentsResponse> getExperiments(
            @i(a = "Jump-App-Key") String apiKey,
            @i(a = "Jump-Bundle-Id") String bundleId,
            @i(a = "Jump-Installation-Id") String installationId,
            @t(a = "cache_completed_at") String cacheCompletedAt,
            @a_2 DeviceHolder request);

    /**
     * Same path as above, without the installation id or cache_completed_at.
     */
    @k(a = "Jump-Version: 1")
    @o(a = "conversion/experiments")
    public b_2<ExperimentsResponse> getExperiments(
            @i(a = "Jump-App-Key") String apiKey,
            @i(a = "Jump-Bundle-Id") String bundleId,
            @a_2 DeviceHolder request);

    /**
     * Takes the installation id like the first overload; request is the MetadataRequest that
     * MetadataSyncTask builds.
     */
    @k(a = "Jump-Version: 1")
    @o(a = "conversion/metadata")
    public b_2<MetadataResponse> sendMetadata(
            @i(a = "Jump-App-Key") String apiKey,
            @i(a = "Jump-Bundle-Id") String bundleId,
            @i(a = "Jump-Installation-Id") String installationId,
            @a_2 MetadataRequest request);
}

package jump.conversion.network.models2;

import java.util.GregorianCalendar;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import jump.conversion.experiment.ExperimentsResponse;

/**
 * Serialized with Gson into the experiment cache file; only exposed fields are written and read.
 */
public class CachedExperiments {

    /**
     * When did we receive these experiments last time
     */
    @Expose
    @SerializedName("updated_at")
    private long updatedAt;

    /**
     * When must we update these experiments
     */
    @Expose
    @SerializedName("expires_at")
    public long expiresAt;

    /**
     * The received experiments the last time
     */
    @Expose
    @SerializedName("response")
    public ExperimentsResponse response;

    /**
     * Public constructor to create a new cache entry at the given experiment,
     * that will be renewed in one day
     *
     * @param experiments The experiments
     */
    public CachedExperiments(ExperimentsResponse experiments) {
        response = experiments;

        // One calendar reading gives both timestamps the same base: expiresAt = updatedAt +
        // 86,400,000 ms (24 hours).
        GregorianCalendar calendar = new GregorianCalendar();
        updatedAt = calendar.getTimeInMillis();
        // One day in milliseconds
        expiresAt = calendar.getTimeInMillis() + 86400000L;
    }
}

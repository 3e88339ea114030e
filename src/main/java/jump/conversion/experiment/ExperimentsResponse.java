/*
 * Gson model of the experiments reply, splitting experiments into running and finished lists; both
 * start empty, so a missing key reads as an empty list.
 */
package jump.conversion.experiment;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ExperimentsResponse {

    @Expose
    @SerializedName(value = "running")
    private List<Experiment> running = new ArrayList<>();
    @Expose
    @SerializedName(value = "finished")
    private List<Experiment> finished = new ArrayList<>();
}

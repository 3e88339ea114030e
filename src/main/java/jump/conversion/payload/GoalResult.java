package jump.conversion.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class GoalResult implements Comparable {

    @Expose
    @SerializedName(value = "goal_id")
    public String goalId;

    @Expose
    @SerializedName(value = "variant_id")
    public String variantId;

    @Expose
    @SerializedName(value = "result")
    public Double result;

    @Expose
    @SerializedName(value = "device_at")
    public String deviceAt;

    @Override
    public int compareTo(Object o) {
        // Orders by variant id then goal id, ignoring case, e.g. "V1"+"g2" ties with "v1"+"G2"; a
        // null id joins as "null".
        String thisVariation = this.variantId + this.goalId;
        GoalResult incoming = (GoalResult) o;
        String otherVariation = incoming.variantId + incoming.goalId;
        return thisVariation.compareToIgnoreCase(otherVariation);
    }
}

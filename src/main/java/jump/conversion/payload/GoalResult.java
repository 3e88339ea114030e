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
        // null id compares as "null".
        String thisVariation = String.valueOf(this.variantId);
        GoalResult incoming = (GoalResult) o;
        String otherVariation = String.valueOf(incoming.variantId);
        int byVariant = thisVariation.compareToIgnoreCase(otherVariation);
        return byVariant != 0 ? byVariant : String.valueOf(this.goalId).compareToIgnoreCase(String.valueOf(incoming.goalId));
    }
}

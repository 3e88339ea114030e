/*
 * Groups repeated goal results for one variant and goal pair. The constructor starts values as an
 * empty list, and addValue appends to it; each entry is a GoalValue pairing a result with a
 * device_at string.
 */
package jump.conversion.payload;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class GoalRepeat {

    @Expose
    @SerializedName(value = "variant_id")
    private String variantId;

    @Expose
    @SerializedName(value = "goal_id")
    private String goalId;

    @Expose
    @SerializedName(value = "values")
    private List<GoalValue> values;

    public GoalRepeat(String variantId, String goalId) {
        this.goalId = goalId;
        this.variantId = variantId;
        this.values = new ArrayList<>();
    }

    public void addValue(GoalValue value) {
        this.values.add(value);
    }
}

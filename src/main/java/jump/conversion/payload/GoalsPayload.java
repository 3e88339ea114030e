/*
 * Goals part of the metadata request: single results in uniques and grouped repeats per variant
 * and goal; both lists start empty.
 */
package jump.conversion.payload;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class GoalsPayload {

    @Expose
    @SerializedName(value = "uniques")
    public List<GoalResult> uniques = new ArrayList<>();

    @Expose
    @SerializedName(value = "repeats")
    public List<GoalRepeat> repeats = new ArrayList<>();
}

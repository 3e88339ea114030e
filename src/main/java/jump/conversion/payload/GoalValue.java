/*
 * One repeated goal result paired with its device_at string, both set once in the constructor; the
 * fields are private and read only through Gson.
 */
package jump.conversion.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class GoalValue {

    @Expose
    @SerializedName(value = "result")
    private Double result;

    @Expose
    @SerializedName(value = "device_at")
    private String deviceAt;

    public GoalValue(Double result, String deviceAt) {
        this.result = result;
        this.deviceAt = deviceAt;
    }
}

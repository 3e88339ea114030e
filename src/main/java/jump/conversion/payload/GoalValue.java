package jump.conversion.payload;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

/**
 * One result with its device time, stored as given, nulls included.
 */
public final class GoalValue {

    @a_2
    @c(a = "result")
    private Double result;

    @a_2
    @c(a = "device_at")
    private String deviceAt;

    public GoalValue(Double result, String deviceAt) {
        this.result = result;
        this.deviceAt = deviceAt;
    }
}

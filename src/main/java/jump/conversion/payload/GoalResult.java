package jump.conversion.payload;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

public final class GoalResult implements Comparable {

    @a_2
    @c(a = "goal_id")
    public String goalId;

    @a_2
    @c(a = "variant_id")
    public String variantId;

    @a_2
    @c(a = "result")
    public Double result;

    @a_2
    @c(a = "device_at")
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

package jump.conversion.payload;

import java.util.ArrayList;
import java.util.List;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

/**
 * All values of one goal in one variant; values starts empty and grows only through addValue, in
 * call order.
 */
public final class GoalRepeat {

    @a_2
    @c(a = "variant_id")
    private String variantId;

    @a_2
    @c(a = "goal_id")
    private String goalId;

    @a_2
    @c(a = "values")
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

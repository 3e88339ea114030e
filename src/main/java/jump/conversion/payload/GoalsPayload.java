package jump.conversion.payload;

import java.util.ArrayList;
import java.util.List;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

/**
 * Lists start empty, so size() works on a fresh instance.
 */
public final class GoalsPayload {

    @a_2
    @c(a = "uniques")
    public List<GoalResult> uniques = new ArrayList<>();

    @a_2
    @c(a = "repeats")
    public List<GoalRepeat> repeats = new ArrayList<>();
}

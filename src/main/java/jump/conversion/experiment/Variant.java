package jump.conversion.experiment;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

/**
 * Carries only a name, which starts null.
 */
public final class Variant {

    @a_2
    @c(a = "name")
    public String name;
}

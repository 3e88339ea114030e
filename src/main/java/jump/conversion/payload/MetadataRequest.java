package jump.conversion.payload;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

/**
 * Both parts start null; MetadataSyncTask sets both before reading their sizes.
 */
public final class MetadataRequest {

    @a_2
    @c(a = "variants")
    public VariantsPayload variants;

    @a_2
    @c(a = "goals")
    public GoalsPayload goals;
}

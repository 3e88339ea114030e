package jump.insights.models.contextinformation;

import jump.c.a.a.c;

public enum JKUserSex
{
    @c(a = "male")
    MALE,
    @c(a = "female")
    FEMALE,
    @c(a = "undefined")
    UNDEFINED;

    /**
     * Returns the same strings as the annotations on the constants, so keep both in step when
     * adding a value.
     */
    @Override
    public final String toString() {
        if(this == MALE)
            return "male";
        if(this == FEMALE)
            return "female";
        return "undefined";
    }
}

package jump.insights.models.contextinformation;

import jump.c.a.a.c;

public enum JKUserType
{
    @c(a = "registered user")
    REGISTERED,
    @c(a = "anonymous")
    ANONYMOUS,
    @c(a = "mvpd")
    MVPD;

    @Override
    public final String toString()
    {
        // The default branch covers ANONYMOUS and any value added later, which would then print
        // "anonymous".
        switch (this)
        {
            case REGISTERED:
                return "registered user";
            case MVPD:
                return "mvpd";
            default:
                return "anonymous";
        }
    }
}

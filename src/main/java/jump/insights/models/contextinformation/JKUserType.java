package jump.insights.models.contextinformation;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of user account. The Gson names and toString produce the same text, for example "registered
 * user" for REGISTERED.
 */
public enum JKUserType
{
    @SerializedName(value = "registered user")
    REGISTERED,
    @SerializedName(value = "anonymous")
    ANONYMOUS,
    @SerializedName(value = "mvpd")
    MVPD;

    @Override
    public final String toString()
    {
        switch (this)
        {
            case REGISTERED:
                return "registered user";
            case MVPD:
                return "mvpd";
            // The default branch covers ANONYMOUS, the only constant left.
            default:
                return "anonymous";
        }
    }
}

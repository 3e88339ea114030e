package jump.insights.models.contextinformation;

import com.google.gson.annotations.SerializedName;

/**
 * Sex of a user. The Gson names and toString return the same lower-case text, so JSON output and
 * string use agree; for example, FEMALE gives "female".
 */
public enum JKUserSex
{
    @SerializedName(value = "male")
    MALE,
    @SerializedName(value = "female")
    FEMALE,
    @SerializedName(value = "undefined")
    UNDEFINED;

    @Override
    public final String toString() {
        if(this == MALE)
            return "male";
        if(this == FEMALE)
            return "female";
        return "undefined";
    }
}

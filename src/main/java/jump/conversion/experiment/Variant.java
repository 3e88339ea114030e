/*
 * Gson model of an experiment's assigned variant, carrying only its name.
 */
package jump.conversion.experiment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Variant {

    @Expose
    @SerializedName(value = "name")
    public String name;
}

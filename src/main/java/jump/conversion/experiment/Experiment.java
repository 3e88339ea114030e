/*
 * Gson model of one experiment in the server's reply: its name, its assigned variant, and
 * variables and goals kept as untyped lists that start empty, so a reply without those keys leaves
 * empty lists rather than null.
 */
package jump.conversion.experiment;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Experiment {

    @Expose
    @SerializedName(value = "name")
    public String name;

    @Expose
    @SerializedName(value = "variant")
    public Variant variant;

    @Expose
    @SerializedName(value = "variables")
    private List<Object> variables = new ArrayList<>();
    @Expose
    @SerializedName(value = "goals")
    private List<Object> goals = new ArrayList<>();
}

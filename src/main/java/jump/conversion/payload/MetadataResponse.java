/*
 * Gson model of the metadata endpoint's reply. It gives a list of DeviceErrors for each of the
 * four record kinds sent: variant uniques, variant repeats, goal uniques and goal repeats. Each
 * list starts empty, so an absent key reads as an empty list.
 */
package jump.conversion.payload;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class MetadataResponse {

    @Expose
    @SerializedName(value = "variants_uniques")
    public List<DeviceErrors> variantsUniques = new ArrayList<>();

    @Expose
    @SerializedName(value = "variants_repeats")
    public List<DeviceErrors> variantsRepeats = new ArrayList<>();

    @Expose
    @SerializedName(value = "goals_uniques")
    public List<DeviceErrors> goalsUniques = new ArrayList<>();

    @Expose
    @SerializedName(value = "goals_repeats")
    public List<DeviceErrors> goalsRepeats = new ArrayList<>();

}

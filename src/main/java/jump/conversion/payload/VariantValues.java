/*
 * Groups repeated variable records under one variant id. The constructor starts values as an empty
 * list, and addValue appends VariableDevices entries to it.
 */
package jump.conversion.payload;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class VariantValues {

    @Expose
    @SerializedName(value = "variant_id")
    private String variantId;

    @Expose
    @SerializedName(value = "values")
    public List<VariableDevices> values;

    public VariantValues(String variantId) {
        this.variantId = variantId;
        values = new ArrayList<>();
    }

    public void addValue(VariableDevices value) {
        values.add(value);
    }
}

package jump.conversion.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class VariantUnique implements Comparable {

    @Expose
    @SerializedName(value = "variant_id")
    public String variantId;

    @Expose
    @SerializedName(value = "variable_id")
    public String variableId;

    @Expose
    @SerializedName(value = "device_at")
    public String deviceAt;

    @Override
    public int compareTo(Object o) {
        // Orders by variant id then variable id, ignoring case; a null id joins as "null", and a
        // non-VariantUnique argument throws ClassCastException.
        String thisVariation = this.variantId + this.variableId;
        VariantUnique incoming = (VariantUnique) o;
        String otherVariation = incoming.variantId + incoming.variableId;
        return thisVariation.compareToIgnoreCase(otherVariation);
    }
}

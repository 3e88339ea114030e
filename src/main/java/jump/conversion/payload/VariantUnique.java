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
        // Orders by variant id then variable id, ignoring case; a null id compares as "null", and a
        // non-VariantUnique argument throws ClassCastException.
        String thisVariation = String.valueOf(this.variantId);
        VariantUnique incoming = (VariantUnique) o;
        String otherVariation = String.valueOf(incoming.variantId);
        int byVariant = thisVariation.compareToIgnoreCase(otherVariation);
        return byVariant != 0 ? byVariant
                : String.valueOf(this.variableId).compareToIgnoreCase(String.valueOf(incoming.variableId));
    }
}

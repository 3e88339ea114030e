package jump.conversion.payload;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

public final class VariantUnique implements Comparable {

    @a_2
    @c(a = "variant_id")
    public String variantId;

    @a_2
    @c(a = "variable_id")
    public String variableId;

    @a_2
    @c(a = "device_at")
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

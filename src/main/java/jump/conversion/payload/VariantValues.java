package jump.conversion.payload;

import java.util.ArrayList;
import java.util.List;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

public final class VariantValues {

    @a_2
    @c(a = "variant_id")
    private String variantId;

    @a_2
    @c(a = "values")
    public List<VariableDevices> values;

    /**
     * Starts with an empty list; addValue appends in call order with no duplicate check.
     */
    public VariantValues(String variantId) {
        this.variantId = variantId;
        values = new ArrayList<>();
    }

    public void addValue(VariableDevices value) {
        values.add(value);
    }
}

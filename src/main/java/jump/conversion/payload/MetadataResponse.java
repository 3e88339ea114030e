package jump.conversion.payload;

import java.util.ArrayList;
import java.util.List;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

/**
 * One error list per list sent in MetadataRequest; each starts empty on a new instance.
 */
public final class MetadataResponse {

    @a_2
    @c(a = "variants_uniques")
    public List<DeviceErrors> variantsUniques = new ArrayList<>();

    @a_2
    @c(a = "variants_repeats")
    public List<DeviceErrors> variantsRepeats = new ArrayList<>();

    @a_2
    @c(a = "goals_uniques")
    public List<DeviceErrors> goalsUniques = new ArrayList<>();

    @a_2
    @c(a = "goals_repeats")
    public List<DeviceErrors> goalsRepeats = new ArrayList<>();

}

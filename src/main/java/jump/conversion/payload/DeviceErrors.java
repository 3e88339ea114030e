package jump.conversion.payload;

import java.util.ArrayList;
import java.util.List;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

/**
 * A device time with its error texts; errors starts empty.
 */
public final class DeviceErrors {

    @a_2
    @c(a = "device_at")
    public String deviceAt;

    @a_2
    @c(a = "errors")
    private List<String> errors = new ArrayList<>();
}

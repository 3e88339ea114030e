package jump.conversion.device;

import android.content.Context;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

/**
 * Wraps one DeviceInfo built from the context; it is the request argument of getExperiments.
 */
public final class DeviceHolder {

    @a_2
    @c(a = "device")
    private DeviceInfo device;

    public DeviceHolder(Context context) {
        this.device = new DeviceInfo(context);
    }
}

/*
 * Wraps a DeviceInfo built from the given Context so Gson serializes it under a single "device"
 * key.
 */
package jump.conversion.device;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class DeviceHolder {

    @Expose
    @SerializedName(value = "device")
    private DeviceInfo device;

    public DeviceHolder(Context context) {
        this.device = new DeviceInfo(context);
    }
}

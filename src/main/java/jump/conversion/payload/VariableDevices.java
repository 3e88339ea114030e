/*
 * Lists the device_at values recorded for one variable id; devicesAt starts empty and is filled
 * only through addDeviceAt.
 */
package jump.conversion.payload;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class VariableDevices {

    @Expose
    @SerializedName(value = "variable_id")
    public String variableId;

    @Expose
    @SerializedName(value = "devices_at")
    private List<String> devicesAt = new ArrayList<>();

    public void addDeviceAt(String deviceAt) {
        this.devicesAt.add(deviceAt);
    }
}

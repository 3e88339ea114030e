/*
 * Gson model of one error entry in the metadata reply: the device_at value it refers to and its
 * error messages.
 */
package jump.conversion.payload;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class DeviceErrors {

    @Expose
    @SerializedName(value = "device_at")
    public String deviceAt;

    @Expose
    @SerializedName(value = "errors")
    private List<String> errors = new ArrayList<>();
}

package jump.conversion.payload;

import java.util.ArrayList;
import java.util.List;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

public final class VariableDevices {

    @a_2
    @c(a = "variable_id")
    public String variableId;

    @a_2
    @c(a = "devices_at")
    private List<String> devicesAt = new ArrayList<>();

    /**
     * Appends as given, with no duplicate or null check; call order is kept.
     */
    public void addDeviceAt(String deviceAt) {
        this.devicesAt.add(deviceAt);
    }
}

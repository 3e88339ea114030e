/*
 * Static helpers that read the stored installation id from the private "CONVERSION" preferences,
 * fetch the package name without throwing, and build a device name string.
 */
package jump.conversion.info;

import android.content.Context;
import android.os.Build;

import jump.logging.Logger;

public final class ConversionHelper {
    /**
     * An absent uuid reads as the empty default, so a missing id and an empty id both count as no
     * id.
     */
    public static boolean hasUuid(Context context) {
        return !context.getSharedPreferences("CONVERSION", Context.MODE_PRIVATE).getString("uuid", "").isEmpty();
    }

    public static String getUuid(Context context) {
        return context.getSharedPreferences("CONVERSION", Context.MODE_PRIVATE).getString("uuid", "");
    }

    public static String getPackageNameSafe(Context context) {
        try {
            return context.getPackageName();
        } catch (Throwable throwable) {
            // Any throwable is logged at debug level and turned into an empty string instead of
            // reaching the caller.
            Logger.log(Logger.LogTag.Undefined, "Cannot get PackageName" + throwable.getMessage(), Logger.LogLevel.DEBUG);
            return "";
        }
    }

    /**
     * Joins manufacturer and model with "@" and lowercases the result, e.g. MAKER and Model X give
     * "maker@model x".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER, model = Build.MODEL;
        return (manufacturer + "@" + model).toLowerCase();
    }
}

/*
 * Collects device facts for the experiments request body: a platform code, screen specs, a
 * lowercased manufacturer@model name, a fixed framework string, the app's versionName, the SDK
 * level and the default locale. The no-argument constructor leaves every field null.
 */
package jump.conversion.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import jump.conversion.info.ConversionHelper;
import jump.device.screen.DeviceScreen;

public final class DeviceInfo {

    @Expose
    @SerializedName(value = "platform")
    private Integer platform;

    @Expose
    @SerializedName(value = "specs")
    private DeviceScreen specs;

    @Expose
    @SerializedName(value = "device_model")
    private String deviceModel;

    @Expose
    @SerializedName(value = "version_framework")
    private String frameworkVersion;

    @Expose
    @SerializedName(value = "version_app")
    private String appVersion;

    @Expose
    @SerializedName(value = "version_os")
    private String osVersion;

    @Expose
    @SerializedName(value = "language")
    private String language;

    public DeviceInfo() {

    }

    /**
     * Fills every field once, at construction; the fields are private and nothing here changes
     * them afterwards.
     */
    public DeviceInfo(Context context) {
        this.platform = 0;
        this.specs = new DeviceScreen(context);
        this.deviceModel = ConversionHelper.getDeviceName();
        this.frameworkVersion = "2.6.1";

        // versionName may be null, or the package lookup may throw; both cases fall back to an
        // empty string, so appVersion is never null.
        try {
            this.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (this.appVersion == null) {
                this.appVersion = "";
            }
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            this.appVersion = "";
        }

        // Sends the API level number as text, e.g. 30 becomes "30", rather than a release name.
        this.osVersion = Integer.toString(Build.VERSION.SDK_INT);
        // Locale.toString joins language and country with an underscore, so en_US becomes "en_us"
        // after lowercasing.
        this.language = Locale.getDefault().toString().toLowerCase();
    }
}

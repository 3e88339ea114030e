/*
 * Collects facts about the running Android device for analytics: model, UDID, platform, form
 * factor, screen size, app, OS and framework versions, language and time zone offset. The Context
 * constructor fills all of them at once from the platform and from the DeviceScreen and
 * ConversionHelper helpers. The no-argument constructor sets only the time zone offset and leaves
 * the rest to the setters. Gson skips the transient fields (versions, language and screen specs),
 * so the JSON can carry only model, UDID, platform, form factor, screen sizes and offset.
 */
package jump.insights.models.contextinformation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import jump.conversion.info.ConversionHelper;
import jump.device.screen.DeviceScreen;
import jump.logging.Logger;

public class JKDeviceInfo
{
    @Expose @SerializedName(value = "deviceModel")
    private String model;

    @SerializedName(value = "deviceUdid")
    private String deviceUDID;

    private String devicePlatform;
    private String deviceFormFactor;

    private String screenWidth;
    private String screenHeight;

    private transient String versionFramework;
    private transient String versionApp;
    private transient String versionOs;

    public String getDevicePlatform()
    {
        return devicePlatform;
    }

    public void setDevicePlatform(String devicePlatform)
    {
        this.devicePlatform = devicePlatform;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDeviceFormFactor()
    {
        return deviceFormFactor;
    }

    public void setDeviceFormFactor(String deviceFormFactor)
    {
        this.deviceFormFactor = deviceFormFactor;
    }

    public String getScreenWidth()
    {
        return screenWidth;
    }

    public void setScreenWidth(String screenWidth)
    {
        this.screenWidth = screenWidth;
    }

    public String getScreenHeight()
    {
        return screenHeight;
    }

    public void setScreenHeight(String screenHeight)
    {
        this.screenHeight = screenHeight;
    }

    public String getVersionFramework()
    {
        return versionFramework;
    }

    public void setVersionFramework(String versionFramework)
    {
        this.versionFramework = versionFramework;
    }

    public String getVersionApp()
    {
        return versionApp;
    }

    public void setVersionApp(String versionApp)
    {
        this.versionApp = versionApp;
    }

    public String getVersionOs()
    {
        return versionOs;
    }

    public void setVersionOs(String versionOs)
    {
        this.versionOs = versionOs;
    }

    /**
     * Kept only while the constructor reads screen data; it is transient, so Gson leaves it out.
     */
    private transient DeviceScreen specs;

    public void setDeviceUDID(String udid)
    {
        this.deviceUDID = udid;
    }

    private transient String language;

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    /**
     * Offset from UTC in milliseconds at the moment of construction, including any daylight saving
     * then in effect; for example, 3600000 for UTC+1 without daylight saving.
     */
    private long timeZoneOffset;

    public long getTimeZoneOffset()
    {
        return this.timeZoneOffset;
    }

    public void setTimeZoneOffset(long offset)
    {
        this.timeZoneOffset = offset;
    }
     public JKDeviceInfo(Context context)
    {
        devicePlatform = "Android";

        // When no stored UUID exists, deviceUDID stays null.
        if(ConversionHelper.hasUuid(context))
        {
            deviceUDID = ConversionHelper.getUuid(context);
        }

        specs = new DeviceScreen(context);

        deviceFormFactor = specs.deviceType;
        // Height is filled from longEdge and width from shortEdge, each as that object's toString
        // text.
        screenHeight = specs.longEdge.toString();
        screenWidth = specs.shortEdge.toString();

        model = ConversionHelper.getDeviceName();

        versionFramework = "2.6.1";

        try
        {
            // Flags 0 requests the basic PackageInfo for this app's own package; a null
            // versionName is turned into an empty string just below.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionApp = pi.versionName;

            if (versionApp == null)
                versionApp = "";
        }
        catch(PackageManager.NameNotFoundException npe)
        {
            // A missing package also yields an empty version, so versionApp is not null once this
            // constructor returns.
            versionApp = "";
            Logger.log(Logger.LogTag.Undefined, "App package name not found", Logger.LogLevel.ERROR);
        }

        // API level as text; for example, level 30 becomes "30".
        versionOs = Integer.toString(Build.VERSION.SDK_INT);
        // Locale text in lower case; for example, en_US becomes en_us.
        language  = Locale.getDefault().toString().toLowerCase();
        timeZoneOffset = TimeZone.getDefault().getOffset(new Date().getTime());
    }
    /**
     * Leaves every other field null, including devicePlatform and the UDID, for the caller to fill
     * through the setters.
     */
    public JKDeviceInfo()
    {
        timeZoneOffset = TimeZone.getDefault().getOffset(new Date().getTime());
    }
}

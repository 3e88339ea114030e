/*
 * Classifies the device as a set-top box, tablet or phone, and records its screen edges in pixels
 * and its density. The constructor computes everything once, from the Context's package features
 * and display metrics. A static defaultDeviceType set to another value overrides detection for
 * every instance created afterwards, but the edge sizes are measured either way.
 */
package jump.device.screen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class DeviceScreen
{
	public String deviceType = DeviceType.UNSPECIFIED.value;
	public Integer shortEdge;
	public Integer longEdge;

	private Float density;

	/**
	 * Shared by all instances; when it holds another DeviceType value, the constructor copies it
	 * instead of detecting the type.
	 */
	public static String defaultDeviceType = DeviceType.UNSPECIFIED.value;

	public DeviceScreen(Context context)
	{
		if (defaultDeviceType.equalsIgnoreCase(DeviceType.UNSPECIFIED.value)) {
			PackageManager packageManager = context.getPackageManager();

			boolean hasTelevisionFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION);
			// Either TV feature marks a set-top box, which takes precedence over any screen-size
			// test.
			boolean isMFV = hasTelevisionFeature || packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK);

			if (isMFV) {
				deviceType = DeviceType.STB.value;

			} else {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;

				// a shortest edge of at least 600dp counts as a tablet
				boolean isTablet = (Math.min(screenWidth, screenHeight) >= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 600, context.getResources().getDisplayMetrics()));

				// At density 2.0 the 600dp threshold is 1200px, so a 1080x2340 screen, with a
				// short side of 1080, is a Phone.
				deviceType = isTablet ? DeviceType.TABLET.value : DeviceType.PHONE.value;
			}

		} else {
			deviceType = defaultDeviceType;
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// Taking the min and the max makes the edges independent of orientation: 1920x1080 and
		// 1080x1920 both give 1080 and 1920.
		shortEdge = (dm.widthPixels < dm.heightPixels) ? dm.widthPixels : dm.heightPixels;
		longEdge = (dm.widthPixels < dm.heightPixels) ? dm.heightPixels : dm.widthPixels;

		density = dm.density;
	}

	public enum DeviceType
	{
		UNSPECIFIED(""),
		PHONE("Phone"),
		TABLET("Tablet"),
		STB("STB");

		final String value;

		DeviceType(String value)
		{
			this.value = value;
		}
	}
}

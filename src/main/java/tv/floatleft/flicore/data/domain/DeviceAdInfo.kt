/*
 * Holds a device advertising identifier and a limit-ad-tracking flag, both nullable; toString
 * labels the flag isLimitAdTrackingEnabled.
 */
package tv.floatleft.flicore.data.domain

data class DeviceAdInfo(
        var advertisingIdentifier: String? = null,
        var limitAdTracking: Boolean? = null
)  {
    override fun toString(): String {
        return "DeviceAdInfo(advertisingIdentifier=$advertisingIdentifier" +
                ", isLimitAdTrackingEnabled=$limitAdTracking)"
    }
}

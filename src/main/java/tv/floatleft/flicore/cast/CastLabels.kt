/*
 * Shared label strings settable only inside this object, plus a selected device name any caller
 * may write.
 */
package tv.floatleft.flicore.cast

object CastLabels {

    var onLabel = "on"
        private set
    var offLabel = "off"
        private set
    var connectLabel = "Connect"
        private set
    var disconnectLabel = "Disconnect"
        private set
    var selectedDeviceName: String? = null

}

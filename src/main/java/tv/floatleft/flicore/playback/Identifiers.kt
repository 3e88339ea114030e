package tv.floatleft.flicore.playback

import java.util.UUID

/**
 * An object holding statically-accessible, globally application-wide identifiers (i.e. app name and UUID).
 * The player reads them as the DRM licence URL (appName) and DRM scheme UUID (deviceUuid).
 */
object Identifiers {
    /**
     * The application name, or `null` if it has not been set.
     */
    @JvmField
    var appName: String? = null

    /**
     * The device UUID, or `null` if it has not been set.
     */
    @JvmField
    var deviceUuid: UUID? = null
}

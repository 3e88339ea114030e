/*
 * Pairs a nullable DRM license server URL with a nullable DRM scheme UUID, and toString prints the
 * UUID under the label drmUUID.
 */
package tv.floatleft.flicore.data.domain

import java.util.UUID

data class DrmInfo(
    /**
     * URL to the DRM license server.
     */
    var drmLicenseUrl: String?,
    var drmUuid: UUID?
) {
    override fun toString(): String {
        return ("DrmInfo(drmLicenseUrl=" + drmLicenseUrl
                + ", drmUUID=" + drmUuid + ")")
    }
}

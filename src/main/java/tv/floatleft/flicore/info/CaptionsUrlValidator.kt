package tv.floatleft.flicore.info

import android.net.Uri
import android.webkit.URLUtil

object CaptionsUrlValidator {
    /** A sidecar captions URL is usable when it is an http(s) URL naming a file. */
    fun isValidCaptionsUrl(url: String?): Boolean =
        url != null && URLUtil.isNetworkUrl(url) && Uri.parse(url).lastPathSegment != null
}

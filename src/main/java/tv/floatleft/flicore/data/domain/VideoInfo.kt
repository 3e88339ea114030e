/*
 * Mutable description of a video to play: its address, format, resume position and durations, auth
 * and ad data, DRM, and Cast ad break lists. Every field has a default.
 */
package tv.floatleft.flicore.data.domain

import com.google.android.gms.cast.AdBreakClipInfo
import com.google.android.gms.cast.AdBreakInfo

data class VideoInfo(
    var url: String = "",
    var format: String = "",
    var mimeType: String = "",
    var resumePosition: Long = 0,
    var duration: Long = 0,
    var msDuration: Long = 0,
    val isLive: Boolean = false,
    var authInfo: VideoAuthInfo? = null,
    var requiresAuth: Boolean = false,
    var adInfo: AdInfo? = null,
    var publishDate: String? = "",
    var drm: DrmInfo? = null,
    var castAdBreakClips: List<AdBreakClipInfo> = listOf(),
    var castAdBreaks: List<AdBreakInfo> = listOf(),
)

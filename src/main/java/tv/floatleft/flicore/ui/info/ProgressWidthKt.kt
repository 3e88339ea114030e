/*
 * Turns a video's watched share into a pixel width, scaled by the view's fixed width or the screen
 * width.
 */
package tv.floatleft.flicore.ui.info

import android.view.View
import tv.floatleft.flicore.data.domain.Video

fun progressWidth(view: View, mediaItem: Video): Int {
    // A zero duration gives NaN or infinity, so the ratio becomes 0.
    val ratioWatched = try {
        (mediaItem.videoInfo.resumePosition.toFloat() / mediaItem.videoInfo.msDuration.toFloat()).takeIf { it.isFinite() } ?: 0.0f
    } catch (e: Exception) {
        0.0f
    }
    val containerWidth = if (view.layoutParams.width > 0) {
        view.layoutParams.width
    } else {
        view.resources.displayMetrics.widthPixels
    }
    return (ratioWatched * containerWidth).toInt()
}

/*
 * Mutable request to play a video; autoPlay and fullscreen default to false and resumeSeconds
 * defaults to zero.
 */
package tv.floatleft.flicore.data.domain

import android.net.Uri
import com.tortarix.magellan.Screen

class PlaybackRequest(private var uri: Uri? = null, var autoPlay: Boolean = false) {

    var fullscreen: Boolean = false
    var resumeSeconds: Int = 0
    var screen: Screen<*>? = null
    var video: Video? = null
}

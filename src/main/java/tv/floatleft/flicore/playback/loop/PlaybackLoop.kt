/*
 * Declares a Handler, a Runnable, a pending flag, a stop state and named T callbacks behind
 * schedule().
 */
package tv.floatleft.flicore.playback.loop

import android.os.Handler

interface PlaybackLoop<T> {
    fun schedule()
    val handler: Handler
    val runnable: Runnable
    val callbacks: Map<String, (T) -> Unit>
    var pending: Boolean
    val isStopped: Boolean
}

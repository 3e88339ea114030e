package tv.floatleft.flicore.util.handler

import android.os.Handler

/**
 * Adds a block of code to the [Handler] queue.
 *
 * @param delay The number of milliseconds in which to add the
 * [action] to this [Handler]'s message queue.
 * @param action The [Function0] to call.
 * @return `true` if the block was successfully added to the queue.
 */
fun Handler.postDelayed(delay: Long, action: () -> Unit) =
    this.postDelayed(ActionRunnable(action), delay)

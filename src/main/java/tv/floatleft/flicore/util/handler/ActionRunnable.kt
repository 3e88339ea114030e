/*
 * Wraps a Kotlin lambda as a Runnable so that Handler.postDelayed can queue it.
 */
package tv.floatleft.flicore.util.handler

/**
 * Runs an [action].
 */
internal class ActionRunnable(private val action: () -> Unit) : Runnable {
    override fun run(): Unit = this.action()
}

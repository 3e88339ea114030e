package tv.floatleft.flicore.ui.guide

/**
 * Runnable that invokes the given function.
 */
class ActionRunnable(private val action: () -> Unit) : Runnable {

    /**
     * Runs action on the calling thread, and its exceptions reach the caller.
     */
    override fun run() {
        action()
    }

}

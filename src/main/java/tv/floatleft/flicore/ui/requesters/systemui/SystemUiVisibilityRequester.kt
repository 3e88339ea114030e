package tv.floatleft.flicore.ui.requesters.systemui

/**
 * Allows you to request a different SystemUI visibility setting.
 * Because View is generally not aware of its parent Activity,
 * a delegate implemented by the hosting Activity connects it to your View.
 *
 * For example, the hosting Activity implements [SystemUiVisibilityDelegate],
 * which then performs the systemui visibility changes requested by the View.
 */
interface SystemUiVisibilityRequester {
    /**
     * When this is null, visibility requests are dropped without any error.
     */
    val systemUiVisibilityRequestDelegate: SystemUiVisibilityDelegate?

    fun forwardVisibility(visibility: Int) = SystemUiVisibilityDefaults.forwardVisibility(this, visibility)

    object SystemUiVisibilityDefaults {
        @JvmStatic fun forwardVisibility(requester: SystemUiVisibilityRequester, visibility: Int) {
            // The mask is passed on unchanged, and nothing happens when no delegate is attached.
            requester.systemUiVisibilityRequestDelegate?.applyVisibility(visibility)
        }
    }
}

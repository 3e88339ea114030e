/*
 * Receives a system UI visibility mask, such as a SystemUiMode mask, to apply.
 */
package tv.floatleft.flicore.ui.requesters.systemui

interface SystemUiVisibilityDelegate {
    fun applyVisibility(visibility: Int)
}

/*
 * Takes an orientation code forwarded from a view's OrientationRequester.
 */
package tv.floatleft.flicore.ui.requesters.orientation

interface OrientationRequestDelegate {
    fun setOrientation(orientation: Int)
}

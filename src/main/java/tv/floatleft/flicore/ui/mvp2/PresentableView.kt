/*
 * Gives a view a nullable, settable presenter of type P.
 */
package tv.floatleft.flicore.ui.mvp2

interface PresentableView<P> {
    var presenter: P?
}

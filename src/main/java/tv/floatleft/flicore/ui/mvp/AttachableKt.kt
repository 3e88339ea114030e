/*
 * Helpers that attach null, or attach an item and immediately detach it again.
 */
package tv.floatleft.flicore.ui.mvp

inline fun <T, reified U : Attachable<T?>> attachEmpty(bound: U) {
    bound.attach(null)
}

inline fun <T, reified U : Attachable<T?>> attachDetach(item: T, bound: U) {
    bound.attach(item)
    bound.detach(item)
}

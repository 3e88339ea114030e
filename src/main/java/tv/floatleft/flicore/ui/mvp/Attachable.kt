/*
 * Binds an item on attach and releases it, possibly null, on detach.
 */
package tv.floatleft.flicore.ui.mvp

interface Attachable<in T> {
    fun attach(item: T)

    fun detach(item: T?)
}

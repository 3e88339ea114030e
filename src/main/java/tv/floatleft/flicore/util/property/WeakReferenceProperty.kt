/*
 * Delegated property that holds its value weakly; after the value is collected or cleared, a read
 * rebuilds it from the optional initializer.
 */
package tv.floatleft.flicore.util.property

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class WeakReferenceProperty<T>(initializer: (() -> T)?) : ReadWriteProperty<Any, T?> {

    private val initializer: (() -> T)? = initializer

    private var ref: WeakReference<T>? = null

    init {
        ref = initializer?.let { WeakReference(it()) }
    }

    /**
     * Returns the live referent; otherwise it reruns the initializer and caches the result. It
     * yields null without an initializer.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T? {
        ref?.get()?.let { return it }
        initializer?.invoke()?.let {
            ref = WeakReference(it)
            return it
        }
        return null
    }

    /**
     * Assigning null drops the reference, so the next read reruns the initializer.
     */
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
        ref = value?.let { WeakReference(it) }
    }
}

package tv.floatleft.flicore.util.property

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Creates a [Delegates.observable] that delays change by the given [delay], only invoking the callback after changes
 * have ceased for the given number of milliseconds.
 *
 * @param initialValue The initial value of [T].
 * @param delay The duration, in milliseconds, with which to delay the change callback.
 */
inline fun <T> Delegates.observable(
    initialValue: T,
    delay: Long,
    crossinline onChange: (property: KProperty<*>, oldValue: T, newValue: T) -> Unit
): ReadWriteProperty<Any, T> = object : DelayedChangeProperty<T>(initialValue, delay) {
    // onChange runs on a Timer thread once changes settle. oldValue is the last applied value, not
    // the last value assigned.
    override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) =
        onChange(property, oldValue, newValue)
}

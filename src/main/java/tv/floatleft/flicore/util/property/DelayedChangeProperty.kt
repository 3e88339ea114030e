package tv.floatleft.flicore.util.property

import java.util.Timer
import java.util.TimerTask
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Observes changes to a delegated property, similar to [Delegates.observable], but delays invoking the callback until
 * the change has ceased for the given [delay].
 *
 * @param value The initial value of [T].
 * @param delay The duration, in milliseconds, with which to delay the change callback.
 */
abstract class DelayedChangeProperty<T>(private var value: T, private val delay: Long) : ReadWriteProperty<Any, T> {
    private var timer: Timer? = null

    /**
     * Returns the old value until the timer fires.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>) = value

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        // Cancelling the previous timer drops its pending change, so only the last value set
        // within the delay is applied. For example, with a delay of 500 ms, setting values at 0
        // and 300 ms gives one callback at 800 ms with the second value.
        timer?.cancel()
        timer = null
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    this@apply.cancel()
                    val oldValue = this@DelayedChangeProperty.value
                    this@DelayedChangeProperty.value = value
                    // Runs on the Timer's own thread, not the caller's.
                    this@DelayedChangeProperty.afterChange(property, oldValue, value)
                }

            }, delay)
        }
    }

    protected open fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {

    }
}

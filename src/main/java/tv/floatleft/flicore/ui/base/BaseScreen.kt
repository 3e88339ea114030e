package tv.floatleft.flicore.ui.base

import android.content.Context
import android.view.KeyEvent
import android.view.ViewGroup
import com.tortarix.magellan.Screen
import com.tortarix.magellan.ScreenView
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * A screen whose work is tied to its view being shown: onSubscribe runs when it is shown, and the
 * subscriptions handed to autoUnsubscribe end when it is hidden. Key events reach the top screen
 * through MainActivity.
 */
abstract class BaseScreen<V> : Screen<V>() where V : ViewGroup, V : ScreenView<*> {

    private val subscriptions = CompositeSubscription()

    override fun onShow(context: Context?) {
        super.onShow(context)
        onSubscribe(context)
    }

    override fun onHide(context: Context?) {
        subscriptions.clear()
        onUnsubscribe(context)
        super.onHide(context)
    }

    open fun onSubscribe(context: Context?) {}

    open fun onUnsubscribe(context: Context?) {}

    /** Ends the subscription when the screen is hidden. */
    fun autoUnsubscribe(subscription: Subscription?) {
        subscription?.let { subscriptions.add(it) }
    }

    open fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = false

    open fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = false
}

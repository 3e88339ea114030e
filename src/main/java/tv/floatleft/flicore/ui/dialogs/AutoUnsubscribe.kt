/*
 * Wraps a lazily built Subscription so it passes straight into the screen's own autoUnsubscribe.
 */
package tv.floatleft.flicore.ui.dialogs

import android.view.ViewGroup
import com.tortarix.magellan.ScreenView
import rx.Subscription
import tv.floatleft.flicore.ui.base.BaseScreen

fun <T> BaseScreen<T>.autoUnsubscribe(block: ()-> Subscription?) where T: ViewGroup, T:ScreenView<*> {
    autoUnsubscribe(block())
}

/*
 * Puts a SubscribeView in an AccountContainer after applying the default orientation, passing the
 * optional username through so the view can prefill its input.
 */
package tv.floatleft.flicore.ui.iap

import android.content.Context
import tv.floatleft.flicore.ui.account.AccountContainer

class SubscribeContainer(ctx: Context, username: String?) : AccountContainer(ctx) {
    internal val subscribeView : SubscribeView = SubscribeView(ctx, username)

    init {
        applyDefaultOrientation(context)
        this.addView(subscribeView)
    }
}

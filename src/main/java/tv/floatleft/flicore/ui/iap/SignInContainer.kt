/*
 * Places a single SignInView in an AccountContainer after applying the container's default
 * orientation, and keeps the view internal for package access.
 */
package tv.floatleft.flicore.ui.iap

import android.content.Context
import tv.floatleft.flicore.ui.account.AccountContainer

class SignInContainer(ctx: Context) : AccountContainer(ctx) {
    internal val signInView : SignInView = SignInView(ctx)

    init {
        applyDefaultOrientation(context)
        this.addView(signInView)
    }
}

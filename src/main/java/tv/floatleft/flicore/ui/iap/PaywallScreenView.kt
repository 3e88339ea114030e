/*
 * Account container that applies the default orientation, then holds one PaywallView, which
 * PaywallScreen reaches through paywallView.
 */
package tv.floatleft.flicore.ui.iap

import android.content.Context
import tv.floatleft.flicore.ui.account.AccountContainer

class PaywallScreenView(ctx: Context): AccountContainer(ctx) {
    internal val paywallView = PaywallView(ctx)

    init {
        applyDefaultOrientation(context)
        addView(this.paywallView)
    }
}

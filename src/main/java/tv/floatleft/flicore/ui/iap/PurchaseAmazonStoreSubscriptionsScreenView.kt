/*
 * Adds one AmazonSubscriptionsView built from the product map; unlike PaywallScreenView it applies
 * no default orientation.
 */
package tv.floatleft.flicore.ui.iap

import android.content.Context
import com.amazon.device.iap.model.Product
import tv.floatleft.flicore.ui.account.AccountContainer

class PurchaseAmazonStoreSubscriptionsScreenView(ctx: Context, amazonStoreProducts: Map<String, Product>) : AccountContainer(ctx) {
    internal val purchaseSubscriptionsView = AmazonSubscriptionsView(ctx, amazonStoreProducts)

    init {
        addView(purchaseSubscriptionsView)
    }
}

/*
 * Places a GooglePurchaseSubscriptionsView, built from the Google Play SkuDetails list, inside an
 * AccountContainer and keeps the view internal for package access.
 */
package tv.floatleft.flicore.ui.iap

import android.content.Context
import com.android.billingclient.api.SkuDetails
import tv.floatleft.flicore.ui.account.AccountContainer

class GooglePurchaseContainer(ctx: Context, googlePlayProducts: List<SkuDetails>) : AccountContainer(ctx) {
    internal val purchaseSubscriptionsView : GooglePurchaseSubscriptionsView = GooglePurchaseSubscriptionsView(ctx, googlePlayProducts)

    init {
        this.addView(purchaseSubscriptionsView)
    }
}

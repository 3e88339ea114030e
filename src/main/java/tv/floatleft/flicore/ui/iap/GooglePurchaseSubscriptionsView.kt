/*
 * Builds a Google Play subscription paywall as an AccountView. It inflates the shared
 * subscriptions layout, sets the paywall description from the app info, and adds one button for
 * each SkuDetails in list order. Unlike the Amazon view, every button uses the price format
 * string, and a click passes the SkuDetails to the presenter's onSubscriptionChanged. The display
 * callbacks do nothing here.
 */
package tv.floatleft.flicore.ui.iap

import android.content.Context
import tv.floatleft.flicore.AppResources
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getAppInfo
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.ui.account.contract.AccountView
import tv.floatleft.flicore.ui.account.listener.AccountListener

class GooglePurchaseSubscriptionsView(ctx: Context, googleStoreProducts: List<SkuDetails>) : RelativeLayout(ctx), AccountView {
    override var presenter: AccountListener? = null

    override fun showSignIn() {
    }

    override fun showActivationCode(code: String) {

    }

    override fun showSignOut(userName: String) {

    }

    override fun updateAuthLogo(providers: List<MvpdProvider>?, provider: MvpdProvider?) {

    }

    override fun updateImages() {
    }

    /**
     * Reads the presenter through the view at click time, so a presenter set after construction
     * still gets clicks. If none is set, the click is ignored.
     */
    private class GooglePurchaseClickListener(private val product: SkuDetails,
                                              private val subscriptionsView: GooglePurchaseSubscriptionsView, private val context: Context) : View.OnClickListener {
        override fun onClick(view: View?) {
            subscriptionsView.presenter?.onSubscriptionChanged(product)
        }

    }

    init {
        // Attaching to this lets the findViewById calls below reach the description and the
        // buttons layout.
        View.inflate(ctx, AppResources.Layout.purchase_subscriptions_view, this)

        val subscriptionsDescriptionTextView = findViewById<TextView>(AppResources.Id.purchase_subscriptions_description)
        subscriptionsDescriptionTextView.text = ctx.getString(AppResources.StringRes.iap_paywall_description_text, getAppInfo().paywallDescription)


        for (product: SkuDetails in googleStoreProducts){

            val productButton : View = View.inflate(ctx,AppResources.Layout.purchase_subscription_button_view,null)
            val subscriptionButton = productButton.findViewById<TextView>(AppResources.Id.subscription_button)

            // Both format arguments come straight from the SkuDetails, with no fallback when
            // either is blank.
            subscriptionButton?.text = ctx.getString(AppResources.StringRes.purchase_subscription_button_text_price, product.b(), product.a())

            subscriptionButton?.setOnClickListener(GooglePurchaseClickListener(product, this, ctx))

            val buttonsLayout: LinearLayout = findViewById(AppResources.Id.purchase_subscription_buttons_layout)
            // An empty list adds no buttons and leaves only the description.
            buttonsLayout.addView(productButton)

        }

    }
}

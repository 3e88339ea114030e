/*
 * Builds an Amazon in-app purchase paywall as an AccountView. It inflates the subscriptions
 * layout, fills in the description with the app's paywall text, then adds one inflated button for
 * each entry of the product map. Each button's click listener hands its Product to whatever
 * AccountListener is the presenter at click time, so the presenter can be assigned after
 * construction. The AccountView display callbacks do nothing here.
 */
package tv.floatleft.flicore.ui.iap

import android.content.Context
import tv.floatleft.flicore.AppResources
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.amazon.device.iap.model.Product
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getAppInfo
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.ui.account.contract.AccountView
import tv.floatleft.flicore.ui.account.listener.AccountListener

/**
 * Buttons appear in the map's iteration order, and an empty map leaves only the description.
 */
class AmazonSubscriptionsView(ctx: Context, amazonStoreProducts: Map<String, Product>) : RelativeLayout(ctx), AccountView {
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
     * Keeps the owning view rather than the presenter, so the presenter is read on every click. If
     * no presenter is set, the click does nothing.
     */
    private class ProductClickListener(private val entry: Map.Entry<String, Product>,
                                       private val subscriptionsView: AmazonSubscriptionsView, private val context:Context) : View.OnClickListener {
        override fun onClick(view: View?) {
            subscriptionsView.presenter?.onProductSelected(entry.value)
        }

    }

    init {
        // Passing this as the root attaches the layout's children directly, which the findViewById
        // lookups below need.
        View.inflate(ctx, AppResources.Layout.purchase_subscriptions_view, this)

        val subscriptionsDescriptionTextView = findViewById<TextView>(AppResources.Id.purchase_subscriptions_description)
        subscriptionsDescriptionTextView.text = ctx.getString(AppResources.StringRes.iap_paywall_description_text, getAppInfo().paywallDescription)


        for (entry: Map.Entry<String, Product> in amazonStoreProducts){

            // The button is inflated with no parent so it can be added to the buttons layout at
            // the end of each pass.
            val productButton : View = View.inflate(ctx,AppResources.Layout.purchase_subscription_button_view,null)
            val subscriptionButton = productButton.findViewById<TextView>(AppResources.Id.subscription_button)

            // Without a known price only the product title is shown
            if (entry.value.price.isNullOrBlank()) {
                subscriptionButton?.text = ctx.getString(AppResources.StringRes.purchase_subscription_button_text, entry.value.title)
            }
            else {
                // With both a title and a price, both become format arguments of the price string.
                subscriptionButton?.text = ctx.getString(AppResources.StringRes.purchase_subscription_button_text_price, entry.value.title, entry.value.price)
            }

            subscriptionButton?.setOnClickListener(ProductClickListener(entry, this, ctx))

            val buttonsLayout: LinearLayout = findViewById(AppResources.Id.purchase_subscription_buttons_layout)
            buttonsLayout.addView(productButton)

        }

    }
}

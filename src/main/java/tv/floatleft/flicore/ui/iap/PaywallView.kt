/*
 * Inflates the paywall layout into itself, fills the description text and sends its two button
 * clicks to the presenter. Every AccountView callback is a no-op, so the presenter cannot change
 * this view.
 */
package tv.floatleft.flicore.ui.iap

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getAppInfo
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.ui.account.contract.AccountView
import tv.floatleft.flicore.ui.account.listener.AccountListener

class PaywallView(ctx: Context) : RelativeLayout(ctx), AccountView {
    /**
     * Stays null until a presenter is assigned; the safe calls below make clicks do nothing until
     * then.
     */
    override var presenter: AccountListener? = null

    /**
     * The AccountView callbacks below have empty bodies on purpose for this screen.
     */
    override fun showSignOut(userName: String) {
    }

    override fun showSignIn() {
        
    }

    override fun showActivationCode(code: String) {
    }

    override fun updateAuthLogo(activationUrlTemplate: List<MvpdProvider>?, tempMvpdProvider: MvpdProvider?) {
    }

    override fun updateImages() {

    }

    init {
        val v = View.inflate(ctx, R.layout.paywall_view, this)
        // The cast throws if the inflated layout has no paywall_description view or it is not a
        // TextView.
        val descriptionView = v.findViewById(R.id.paywall_description) as TextView
        // getAppInfo().paywallDescription fills the format argument of the description string.
        descriptionView.text = ctx?.getString(R.string.iap_paywall_description_text, getAppInfo().paywallDescription)
        val subscribeBtn = v.findViewById(R.id.subscribeBtn) as TextView
        subscribeBtn.setOnClickListener {
            // Subscribe reports a device-link result of null to the presenter.
            presenter?.onLinkDeviceResult(null)
        }
        val signInBtn = v.findViewById(R.id.signInBtn) as TextView
        signInBtn.setOnClickListener {
            // Sign in asks the presenter to open the sign-in screen, passing true.
            presenter?.showSignInScreen(true)
        }
    }
}

/*
 * Shows the TV-provider account view with sign-in and signed-out layouts from tve_view. Both
 * buttons only call the presenter. The signed-out state shows a fixed message and the provider
 * logo, and updateAuthLogo binds that logo through ProviderLogoBinder.
 */
package tv.floatleft.flicore.ui.account

import android.app.Activity
import tv.floatleft.flicore.AppResources
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.auth.ProviderLogoBinder
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.ui.account.contract.AccountView
import tv.floatleft.flicore.ui.account.listener.AccountListener

class TveAccountView(val ctx: Context) : RelativeLayout(ctx), AccountView {

    override var presenter: AccountListener? = null

    init {
        View.inflate(ctx, AppResources.Layout.tve_view, this)
        findViewById<TextView>(AppResources.Id.signInBtn).setOnClickListener {
            presenter?.onSignOutClicked()
        }
        findViewById<TextView>(AppResources.Id.signOutBtn).setOnClickListener {
            // Passes the confirmation text as the argument, not an activation code.
            presenter?.onActivationCodeSubmitted(context.resources.getString(AppResources.StringRes.tve_signout_confirm_text))
        }
    }

    override fun showSignIn() {
        findViewById<RelativeLayout>(AppResources.Id.signInLayout).visibility = View.VISIBLE
        findViewById<RelativeLayout>(AppResources.Id.signOutLayout).visibility = View.GONE
    }

    override fun showSignOut(userName: String) {
        findViewById<RelativeLayout>(AppResources.Id.signInLayout).visibility = View.GONE
        findViewById<RelativeLayout>(AppResources.Id.signOutLayout).visibility = View.VISIBLE
        // The message is a fixed string; unlike the other account views, it does not include the
        // user name passed in.
        val signedInMsg = context.resources.getString(AppResources.StringRes.tve_signout_text)
        findViewById<TextView>(AppResources.Id.signed_in_label).text = signedInMsg
        findViewById<ImageView>(AppResources.Id.authAppLogo).visibility = View.VISIBLE
    }

    override fun showActivationCode(code: String) {
    }

    override fun updateAuthLogo(configProviders: List<MvpdProvider>?, provider: MvpdProvider?) {
        // ctx must be an Activity or the cast throws; both provider arguments may be null and are
        // passed through as given.
        ProviderLogoBinder.bindLogo(configProviders, provider,
                findViewById<ImageView>(AppResources.Id.authAppLogo),
                ctx as Activity)
    }


    override fun updateImages() {
    }

}

/*
 * Shows the purchase account view, switching between a sign-in layout and a signed-out layout
 * inflated into this RelativeLayout. Each button forwards to the presenter, and the restore and
 * renew buttons link the device first. The signed-out state needs ctx to be a MainActivity, and it
 * hides the renew button when no auth service exists.
 */
package tv.floatleft.flicore.ui.account

import android.content.Context
import tv.floatleft.flicore.AppResources
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.ui.account.contract.AccountView
import tv.floatleft.flicore.ui.account.listener.AccountListener
import tv.floatleft.flicore.ui.base.MainActivity

/**
 * Purchase-based account view. The presenter is set through its property and receives all button
 * actions.
 */
class IapAccountView(val ctx: Context): RelativeLayout(ctx), AccountView {

    override var presenter: AccountListener? = null

    init {
        // Inflates into this view, so each findViewById below searches only this layout and needs
        // its id to be present in iap_view.
        View.inflate(ctx, AppResources.Layout.iap_view, this)
        findViewById<TextView>(AppResources.Id.restoreBtn).setOnClickListener {
            AccountView.DeviceLinkHelper.linkDevice()
            presenter?.showSignInScreen(false)
        }
        findViewById<TextView>(AppResources.Id.signInBtn).setOnClickListener {
            // The sign-in button only triggers a refresh; this view reads no credentials.
            presenter?.onRefresh()
        }
        findViewById<TextView>(AppResources.Id.renewBtn).setOnClickListener {
            AccountView.DeviceLinkHelper.linkDevice()

            // Falls back to an empty id when ctx is not a MainActivity or has no tracker.
            val userId = (ctx as? MainActivity)?.flicoreApplication?.authService?.userId ?: ""
            presenter?.onLinkDeviceResult(userId)
        }
        findViewById<TextView>(AppResources.Id.signOutBtn).setOnClickListener {
            // Sign-out passes the resolved confirmation text, not a code, to
            // onActivationCodeSubmitted.
            presenter?.onActivationCodeSubmitted(context.resources.getString(AppResources.StringRes.tve_signout_confirm_text))
        }
    }

    override fun showSignIn() {
        findViewById<RelativeLayout>(AppResources.Id.signInLayout).visibility = View.VISIBLE
        findViewById<RelativeLayout>(AppResources.Id.signOutLayout).visibility = View.GONE
    }

    override fun showSignOut(userName: String) {
        // Requires ctx to be a MainActivity, or the cast throws. The renew button is shown only
        // while a tracker exists.
        if ((ctx as MainActivity).flicoreApplication.authService != null) {
            findViewById<TextView>(AppResources.Id.renewBtn).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(AppResources.Id.renewBtn).visibility = View.GONE
        }
        findViewById<RelativeLayout>(AppResources.Id.signInLayout).visibility = View.GONE
        findViewById<RelativeLayout>(AppResources.Id.signOutLayout).visibility = View.VISIBLE

        // trimMargin strips the leading spaces and the bar from the second line, so a label
        // "Signed in as" and user "bob" give "Signed in as" and "bob" on two lines.
        val signedInMsg = (context.resources.getString(R.string
                .signed_in_as) + "\n" + "      |" + userName).trimMargin()
        findViewById<TextView>(AppResources.Id.signed_in_label).text = signedInMsg
    }

    override fun showActivationCode(code: String) {
    }

    override fun updateAuthLogo(configProviders: List<MvpdProvider>?, provider: MvpdProvider?) {
    }

    override fun updateImages() {
    }

}

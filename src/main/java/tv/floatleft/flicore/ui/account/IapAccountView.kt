package tv.floatleft.flicore.ui.account

import android.content.Context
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
        View.inflate(ctx, R.layout.iap_view, this)
        findViewById<TextView>(R.id.restoreBtn).setOnClickListener {
            // Device linking always runs first. The presenter is then told the state is not signed
            // in.
            AccountView.DeviceLinkHelper.linkDevice()
            presenter?.showSignInScreen(false)
        }
        findViewById<TextView>(R.id.signInBtn).setOnClickListener {
            presenter?.onRefresh()
        }
        findViewById<TextView>(R.id.renewBtn).setOnClickListener {
            AccountView.DeviceLinkHelper.linkDevice()

            // Falls back to an empty id when ctx is not a MainActivity or has no tracker.
            val userId = (ctx as? MainActivity)?.flicoreApplication?.authService?.userId ?: ""
            presenter?.onLinkDeviceResult(userId)
        }
        findViewById<TextView>(R.id.signOutBtn).setOnClickListener {
            presenter?.onActivationCodeSubmitted(context.resources.getString(R.string.tve_signout_confirm_text))
        }
    }

    override fun showSignIn() {
        findViewById<RelativeLayout>(R.id.signInLayout).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.signOutLayout).visibility = View.GONE
    }

    override fun showSignOut(userName: String) {
        // Requires ctx to be a MainActivity, or the cast throws. The renew button is shown only
        // while a tracker exists.
        if ((ctx as MainActivity).flicoreApplication.authService != null) {
            findViewById<TextView>(R.id.renewBtn).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.renewBtn).visibility = View.GONE
        }
        findViewById<RelativeLayout>(R.id.signInLayout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.signOutLayout).visibility = View.VISIBLE

        val signedInMsg = (context.resources.getString(R.string
                .signed_in_as) + "\n" + "      |" + userName).trimMargin()
        findViewById<TextView>(R.id.signed_in_label).text = signedInMsg
    }

    override fun showActivationCode(code: String) {
    }

    override fun updateAuthLogo(configProviders: List<MvpdProvider>?, provider: MvpdProvider?) {
    }

    override fun updateImages() {
    }

}

/*
 * Shows the username and password form and the signed-in state, switching between two layouts
 * inflated from account_view. Submitting builds UserCredentials from the two fields, and sign-out
 * sends the sign-out message text to the presenter. Unlike the TV-provider view, the signed-in
 * state hides the provider logo.
 */
package tv.floatleft.flicore.ui.account

import android.content.Context
import tv.floatleft.flicore.AppResources
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.auth.UserCredentials
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.config.getAuth
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.ui.account.contract.AccountView
import tv.floatleft.flicore.ui.account.listener.AccountListener

/**
 * Username and password sign-in form. Every click is forwarded to the presenter set through
 * its presenter property.
 */
class SignInAccountView(ctx: Context) : RelativeLayout(ctx), AccountView {

    /**
     * Clicks that happen before the presenter is set are ignored.
     */
    override var presenter: AccountListener? = null

    init {
        View.inflate(ctx, AppResources.Layout.account_view, this)
        findViewById<TextView>(AppResources.Id.signInBtn).setOnClickListener {
            // Fields are read when the button is clicked, and empty fields give empty strings that
            // are passed on without any check.
            val user = findViewById<EditText>(AppResources.Id.username_input).text.toString()
            val pass = findViewById<EditText>(AppResources.Id.password_input).text.toString()
            val credentials = UserCredentials(user, pass)
            presenter?.onCredentialsSubmitted(credentials)
        }
        findViewById<TextView>(AppResources.Id.signOutBtn).setOnClickListener {
            presenter?.onActivationCodeSubmitted(context.resources.getString(AppResources.StringRes.sign_out_msg))
        }
    }

    override fun showSignIn() {
        // Both fields are cleared each time the form is shown, so earlier input does not reappear
        // after signing out.
        findViewById<EditText>(AppResources.Id.username_input).text.clear()
        findViewById<EditText>(AppResources.Id.password_input).text.clear()
        findViewById<RelativeLayout>(AppResources.Id.signInLayout).visibility = View.VISIBLE
        findViewById<RelativeLayout>(AppResources.Id.signOutLayout).visibility = View.GONE
    }

    override fun showSignOut(userName: String) {
        findViewById<RelativeLayout>(AppResources.Id.signInLayout).visibility = View.GONE
        findViewById<RelativeLayout>(AppResources.Id.signOutLayout).visibility = View.VISIBLE
        // trimMargin drops the leading spaces and the bar of the second line, so a label "Signed
        // in as" and user "ann" give two lines: "Signed in as", then "ann".
        val signedInMsg = (context.resources.getString(R.string
                    .signed_in_as) + "\n" + "      |" + userName).trimMargin()
        // When this check is true, the label keeps whatever text it had before.
        if (!getAuth().isSignedInLabelHidden()) {
            findViewById<TextView>(AppResources.Id.signed_in_label).text = signedInMsg
        }

        findViewById<ImageView>(AppResources.Id.authAppLogo).visibility = View.GONE
    }

    override fun showActivationCode(code: String) {
    }

    override fun updateAuthLogo(configProviders: List<MvpdProvider>?, provider: MvpdProvider?) {
    }

    override fun updateImages() {
    }

}

// The auth config holds no key for hiding the label, so it is always shown.
private fun FLIConfigModel.Auth.isSignedInLabelHidden() = false

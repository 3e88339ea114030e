package tv.floatleft.flicore.ui.account

import android.content.Context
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
        View.inflate(ctx, R.layout.account_view, this)
        findViewById<TextView>(R.id.signInBtn).setOnClickListener {
            // Both fields are read when the button is clicked, not when the view is built.
            val user = findViewById<EditText>(R.id.username_input).text.toString()
            val pass = findViewById<EditText>(R.id.password_input).text.toString()
            val credentials = UserCredentials(user, pass)
            presenter?.onCredentialsSubmitted(credentials)
        }
        findViewById<TextView>(R.id.signOutBtn).setOnClickListener {
            // Passes the localized sign-out message to the presenter rather than a code.
            presenter?.onActivationCodeSubmitted(context.resources.getString(R.string.sign_out_msg))
        }
    }

    override fun showSignIn() {
        // The inputs are cleared every time the form is shown, so earlier credentials never
        // persist.
        findViewById<EditText>(R.id.username_input).text.clear()
        findViewById<EditText>(R.id.password_input).text.clear()
        findViewById<RelativeLayout>(R.id.signInLayout).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.signOutLayout).visibility = View.GONE
    }

    override fun showSignOut(userName: String) {
        findViewById<RelativeLayout>(R.id.signInLayout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.signOutLayout).visibility = View.VISIBLE
        // trimMargin removes the spaces and the bar before the name. For example, "Signed in as\n
        // |bob" becomes "Signed in as\nbob". An empty name leaves an empty second line.
        val signedInMsg = (context.resources.getString(R.string
                    .signed_in_as) + "\n" + "      |" + userName).trimMargin()
        // When the config hides the label, it keeps whatever text it had before.
        if (!getAuth().isSignedInLabelHidden()) {
            findViewById<TextView>(R.id.signed_in_label).text = signedInMsg
        }

        findViewById<ImageView>(R.id.authAppLogo).visibility = View.GONE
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

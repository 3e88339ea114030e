/*
 * Inflates the sign-in layout, makes web addresses in the second footer line clickable, and sends
 * typed credentials to the presenter when the button is clicked. The AccountView callbacks and
 * several public methods have empty bodies.
 */
package tv.floatleft.flicore.ui.iap

import android.content.Context
import android.support.annotation.Keep
import android.text.util.Linkify
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.auth.UserCredentials
import tv.floatleft.flicore.ui.account.contract.AccountView
import tv.floatleft.flicore.ui.account.listener.AccountListener

@Keep
class SignInView(ctx: Context) : RelativeLayout(ctx), AccountView {
    /**
     * Null until assigned; signIn then drops the credentials silently.
     */
    override var presenter: AccountListener? = null

    init {
        val v = View.inflate(ctx, R.layout.sign_in_view, this)
        val footerLine2TextView = findViewById(R.id.sign_in_footer_line2) as TextView
        // Only web URLs in that TextView become tappable links; other text stays plain.
        Linkify.addLinks(footerLine2TextView, Linkify.WEB_URLS)
        val signInBtn = v.findViewById(R.id.signInBtn) as TextView
        signInBtn.setOnClickListener {
            signIn()
        }
    }

    /**
     * The AccountView callbacks below do nothing in this view.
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

    /**
     * These three public methods have empty bodies.
     */
    fun confirmSignOut() {

    }

    fun restore() {

    }

    fun renew() {

    }

    /**
     * Delegates straight to the shared DeviceLinkHelper on AccountView.
     */
    fun trackDeviceLinking() {
        AccountView.DeviceLinkHelper.linkDevice()
    }

    /**
     * Reads both fields at click time without trimming or checking; for example, blank inputs
     * still become UserCredentials("", ""). The casts throw if either input is missing from the
     * layout or is not an EditText.
     */
    fun signIn() {
        val username = (findViewById(R.id.username_input) as EditText).text.toString()
        val password = (findViewById(R.id.password_input) as EditText).text.toString()
        val userCredentials = UserCredentials(username, password)
        presenter?.onCredentialsSubmitted(userCredentials)
    }
}

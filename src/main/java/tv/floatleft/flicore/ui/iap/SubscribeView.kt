/*
 * Shows a subscribe form as an AccountView. The layout is inflated into this view, web addresses
 * in the footer line become clickable, and a supplied username prefills the username input.
 * Pressing the subscribe button reads the input again and sends credentials to the presenter
 * through onDeviceSelected. The display callbacks are empty.
 */
package tv.floatleft.flicore.ui.iap

import android.content.Context
import tv.floatleft.flicore.AppResources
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

class SubscribeView(ctx: Context, username: String?) : RelativeLayout(ctx), AccountView
{
    override var presenter: AccountListener? = null

    init {
        View.inflate(ctx, AppResources.Layout.subscribe_view, this);

        val tv = findViewById<TextView>(AppResources.Id.subscribe_footer_line)

        // Only web addresses in the footer text become links, and the rest stays plain text.
        Linkify.addLinks(tv, Linkify.WEB_URLS);

        val subscribeBtn = findViewById<TextView>(AppResources.Id.subscribeBtn)
        subscribeBtn.setOnClickListener{submitSignIn()}

        // A null or blank username leaves the input as the layout defines it.
        if (!username.isNullOrBlank()){
            val usernameInput = findViewById<EditText>(AppResources.Id.username_input)
            usernameInput.setText(username)
        }

    }

    private fun submitSignIn ()
    {
        // The input is read at press time, so any edits made after the prefill are what gets sent.
        val username = findViewById<EditText>(AppResources.Id.username_input)
        val password = ""


        val userCreds = UserCredentials(username.text.toString(),
                password)

        // If no presenter is set, the press is silently dropped.
        this.presenter?.onDeviceSelected(userCreds)
    }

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
}

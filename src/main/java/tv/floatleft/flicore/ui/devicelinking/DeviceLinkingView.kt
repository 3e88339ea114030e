/*
 * Shows a device activation code and can switch to an in-app web view of the activation page. The
 * presenter calls showActivationCode, which writes the code into the layout, copies it to the
 * clipboard and shows a toast. The new-code button asks the presenter for another code. The link
 * button prepares the WebView, hides the main layout and loads the activation URL. While the web
 * view has history, Back steps back through it instead of passing on.
 */
package tv.floatleft.flicore.ui.devicelinking

import android.content.ClipData
import tv.floatleft.flicore.AppResources
import android.content.ClipboardManager
import android.content.Context
import android.support.annotation.Keep
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import java.net.URLEncoder
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getAuth
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.ui.account.contract.AccountView
import tv.floatleft.flicore.ui.account.listener.AccountListener

@Keep
class DeviceLinkingView(ctx : Context) : RelativeLayout(ctx),
        AccountView {

    /**
     * Stays null until the presenter is attached, and until then the new-code button does nothing.
     */
    override var presenter: AccountListener? = null
    /**
     * Kept in encoded form so it can be compared with the encoded form of each URL the web view is
     * about to open.
     */
    private val redirectURL = URLEncoder.encode(getAuth().deviceLinkingActivationUrl)

    fun signIn() {
    }

    override fun showSignOut(userName: String) {

    }

    override fun showSignIn() {
    }

    override fun showActivationCode(code: String) {
        this.findViewById<TextView>(AppResources.Id.activation_code).apply { text = code }
        // The code serves as both the clip's label and its text.
        val clip = ClipData.newPlainText(code, code)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)as ClipboardManager
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, "Code Copied", Toast.LENGTH_LONG).show()
    }

    override fun updateAuthLogo(items: List<MvpdProvider>?, loggedProvider: MvpdProvider?) {
    }

    fun confirmSignOut() {
    }

    override fun updateImages() {
    }

    fun renew() {
    }

    fun restore() {
    }

    init {
        inflate(ctx, AppResources.Layout.device_linking, this)
        // Does nothing until a presenter is attached, because the call is null-safe.
        findViewById<Button>(AppResources.Id.newCodeBtn).setOnClickListener { getDeviceLinkingActivationCode() }
        findViewById<Button>(AppResources.Id.linkActBtn).setOnClickListener {
            setupWebView()
            // setupWebView runs first so the client and JavaScript setting are in place before
            // this load.
            findViewById<WebView>(R.id.webview).loadUrl(getAuth().deviceLinkingActivationUrl)
        }
    }

    private fun getDeviceLinkingActivationCode() {
        presenter?.onSignInClicked()
    }

    private fun setupWebView() {
        findViewById<WebView>(AppResources.Id.webview).apply {
            webViewClient = object : WebViewClient() {
                // Returning true stops the web view from opening the activation URL itself; any
                // other URL, after encoding, fails the match and loads normally.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    return if (URLEncoder.encode(url) == redirectURL) {
                        true
                    } else {
                        //let webview handle all other urls
                        false
                    }
                }

                // Same match for the request-based overload used on newer Android levels.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    return if (URLEncoder.encode(request?.url.toString()) == redirectURL) {
                        true
                    } else {
                        //let webview handle all other urls
                        false
                    }
                }
            }
            settings.javaScriptEnabled = true
            findViewById<WebView>(AppResources.Id.webview).visibility = View.VISIBLE
        }
        // With the main layout gone, the web view is the only visible content.
        findViewById<LinearLayout>(AppResources.Id.main_layout).apply {
            visibility = View.GONE
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        var handled = false
        // Back is consumed only when the web view has a page to return to; otherwise, as on the
        // first loaded page, the event goes to the normal dispatch.
        if (event?.keyCode== KeyEvent.KEYCODE_BACK) {
            if (findViewById<WebView>(AppResources.Id.webview).canGoBack()) {
                findViewById<WebView>(AppResources.Id.webview).goBack()
                handled = true
            }
        }
        return if (!handled) super.dispatchKeyEvent(event) else handled
    }
}

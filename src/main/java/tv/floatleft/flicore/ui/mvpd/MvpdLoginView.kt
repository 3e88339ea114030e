/*
 * Shows the provider sign-in step. With a URL, it clears cookies, cache and history, then loads
 * the URL in a JavaScript-enabled WebView and intercepts navigation that reaches the configured
 * redirect URL. Without a URL, it shows a retry panel. Redirects go to presenter.onRedirect, and
 * showWebView later swaps in a success panel with a start-watching button. presenter starts null
 * and is read only when a listener fires, so it must be assigned before a tap or redirect; until
 * then those events are dropped.
 */
package tv.floatleft.flicore.ui.mvpd

import android.content.Context
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import java.net.URLEncoder
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getAuth
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.mvpd.presenter.MvpdLoginContract
import tv.floatleft.flicore.ui.mvpd.view.IMvpdLoginView

class MvpdLoginView(val ctx: Context, var url: String?) : RelativeLayout(ctx), IMvpdLoginView {

    override var presenter: MvpdLoginContract? = null

    private val baseUrl: String

    init {
        // Falls back to an empty string when the auth config has no redirect URL.
        baseUrl = getAuth().tveAppRedirectUrl ?: ""
        View.inflate(ctx, R.layout.mvpd_login_view, this)

        val header = findViewById(R.id.login_header) as TextView
        header.text = context.resources.getString(R.string.tve_signin_text)

        val stepTwo = findViewById(R.id.step_2) as TextView
        // Selected marks step 2 as the current step; showWebView later moves the mark to step 3.
        stepTwo.isSelected = true

        // Without a URL, the WebView is hidden and the retry panel is shown; its button asks the
        // presenter to reopen the custom tab.
        if (url.isNullOrEmpty()) {
            // The context must be a MainActivity, or this cast throws.
            val ctx : MainActivity = ctx as MainActivity
            findViewById<WebView>(R.id.webview).visibility = View.GONE
            findViewById<FrameLayout>(R.id.retry_layout).visibility = View.VISIBLE


            // This flag on the activity stays set until the retry panel's window loses focus or
            // the retry button is tapped.
            ctx.loadingDialogShown = true

            // Only a loss of focus clears the flag; regaining focus does not set it again.
            findViewById<FrameLayout>(R.id.retry_layout).viewTreeObserver.addOnWindowFocusChangeListener {
                if (!it)
                    ctx.loadingDialogShown = false
            }

            findViewById<FrameLayout>(R.id.retryButton).setOnClickListener{
                ctx.loadingDialogShown = false
                presenter?.reopenCustomTab()
            }
        } else {
            // removeAllCookies with a callback exists from API 21; older devices fall back to the
            // deprecated removeAllCookie.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                CookieManager.getInstance().removeAllCookies(null)
            else
                CookieManager.getInstance().removeAllCookie()

            // Clearing the cache and history along with the cookies means the login page opens
            // without any earlier session.
            findViewById<WebView>(R.id.webview).clearCache(true)
            findViewById<WebView>(R.id.webview).clearHistory()

            // Redirects back to the base URL are handed to the presenter instead of being loaded
            (findViewById(R.id.webview) as WebView).webViewClient = object : WebViewClient() {

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (!URLEncoder.encode(url).equals(baseUrl) && (url == null || !url.contains(baseUrl)))
                        return false

                    presenter?.onRedirect(url ?: "")
                    return true
                }

                // This request-based overload is the one the WebView calls from API 24; it applies
                // the same match as the String version.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    if (!URLEncoder.encode(request?.url.toString()).equals(baseUrl) && request?.url?.toString()?.contains(baseUrl) != true)
                        return false

                    presenter?.onRedirect(request?.url.toString())
                    return true
                }
            }
            // JavaScript is enabled before loadUrl so the login page can run its scripts.
            val webSettings = (findViewById(R.id.webview) as WebView).settings
            webSettings.javaScriptEnabled = true
            (findViewById(R.id.webview) as WebView).loadUrl(url)
        }
    }

    /**
     * Switches to the success state: clears the activity's loading flag, hides the WebView, marks
     * step 3 instead of step 2 and shows the success panel, whose button asks the presenter to
     * start watching. The cast requires ctx to be a MainActivity.
     */
    override fun showWebView() {
        (ctx as MainActivity).loadingDialogShown = false
        findViewById<WebView>(R.id.webview).visibility = View.GONE
        findViewById<TextView>(R.id.step_2).isSelected = false
        findViewById<TextView>(R.id.step_3).isSelected = true

        val header = findViewById(R.id.login_header) as TextView
        header.text = context.resources.getString(R.string.sign_in_success)

        findViewById<FrameLayout>(R.id.success_layout).visibility = View.VISIBLE

        findViewById<FrameLayout>(R.id.startWatchingButton).setOnClickListener{
            presenter?.startWatching()
        }
    }
}

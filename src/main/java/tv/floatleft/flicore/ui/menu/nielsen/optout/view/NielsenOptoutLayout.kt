package tv.floatleft.flicore.ui.menu.nielsen.optout.view

import android.content.Context
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.menu.nielsen.optout.presenter.OptoutListener

class NielsenOptoutLayout(context: Context?) : RelativeLayout(context), NielsenOptoutView {
    init {
        inflate(context, R.layout.nielsen_optout_view, this)
        (findViewCached(R.id.webview) as WebView).settings.javaScriptEnabled = true
        (findViewCached(R.id.webview) as WebView).settings.builtInZoomControls = true
        (findViewCached(R.id.webview) as WebView).settings.displayZoomControls = false
        (findViewCached(R.id.webview) as WebView).settings.loadWithOverviewMode = true
        (findViewCached(R.id.webview) as WebView).settings.useWideViewPort = true

        // The opt-out page reports completion through the nielsenappsdk:// scheme
        (findViewCached(R.id.webview) as WebView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                when {
                    request?.url?.toString()?.startsWith("nielsenappsdk://", true) == true -> presenter?.close()
                    else -> return false
                }
                return true
            }

            // The String overload covers platforms older than API 24, where the WebResourceRequest
            // overload is never called, and applies the same rule.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                when {
                    url?.startsWith("nielsenappsdk://", true) == true -> presenter?.close()
                    else -> return false
                }
                return true
            }
        }

    }

    override var presenter: OptoutListener? = null

    override fun loadUrl(url: String?) {
        (findViewCached(R.id.webview) as WebView).loadUrl(url)
    }
    override fun showMessage(text: String) { }

    /**
     * Caches views looked up through View.findViewById()
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * On a miss it calls findViewById, creates the map on first use and stores the result, so
     * later calls for the same id skip the view-tree search.
     */
    private fun findViewCached(id: Int) = (viewCache?.get(id) ?: findViewById<View>(id).apply { if (viewCache == null) viewCache = HashMap<Int, View>(); viewCache!![id] = this })

}

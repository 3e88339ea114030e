package tv.floatleft.flicore.ui.mvpd.view

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A WebView never shown: it opens the TV provider's logout url so the provider's session ends too.
 */
class LogOutWebView(context: Context?) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
        webViewClient = WebViewClient()
    }
}

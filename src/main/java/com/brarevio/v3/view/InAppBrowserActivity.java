package com.brarevio.v3.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens and closes an In App Browser inside the current application.
 */
public class InAppBrowserActivity extends Activity {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.webView = new WebView(this);
        webView.setWebViewClient(new InAppWebViewClient());
        // JavaScript stays on, while the storage settings below are turned off.
        webView.getSettings().setJavaScriptEnabled(true);

        // Disable storage in the inner web view
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setDomStorageEnabled(false);

        // The page to open comes from the "in_app_browser_url" extra.
        webView.loadUrl(getIntent().getStringExtra("in_app_browser_url"));
        setContentView(webView);
    }

    @Override
    public void onBackPressed() {
        // webView is null once DestroyOnFinishClient has destroyed it, so back then falls through
        // to the default.
        if (webView == null) {
            super.onBackPressed();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // The activity is finished first. History and cache are then cleared, and about:blank
            // is loaded with a client that destroys the view only after that page finishes.
            super.onBackPressed();
            webView.clearHistory();
            webView.clearCache(true);

            // Final step: destroy the web view once the blank page has loaded
            webView.setWebViewClient(new DestroyOnFinishClient());
            webView.loadUrl("about:blank");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check is needed because the view may already be destroyed. pauseTimers affects
        // every WebView in the process, so a finishing browser, which never resumes them, leaves
        // them running.
        if (webView != null) {
            webView.onPause();
            if (!isFinishing()) {
                webView.pauseTimers();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    private final class DestroyOnFinishClient extends WebViewClient {
        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Guards against a later page-finished event after destroy.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
        }
    }

    private final class InAppWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // keep navigation inside this webview
            view.loadUrl(url);
            return false;
        }
    }
}

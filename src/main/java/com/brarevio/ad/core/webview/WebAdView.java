package com.brarevio.ad.core.webview;

import android.content.Context;
import android.webkit.WebView;

import com.brarevio.v3.AdGroup;
import com.brarevio.v3.Session2;
import com.brarevio.v3.view.AdRendererView;

/**
 * View component for displaying webview-based ad content
 */
public class WebAdView extends AdRendererView implements WebAdController.WebHost {
    private static final String logTag = "c";

    private WebView webView;
    private VpaidController vpaidController;

    /**
     * Constructor
     * @param context the hosting context
     * @param ad the ad session
     * @param adSession the ad group
     */
    public WebAdView(Context context, Session2 ad, AdGroup adSession) {
        super(context, ad, adSession);

        // Create webview
        webView = new WebView(context);
        // Use it as the content view
        setContentView(webView);

        // Instantiate VpaidController
        vpaidController = new VpaidController(ad, adSession, this);
    }

    @Override
    public final void load() {
        if (vpaidController != null) {
            // Ask controller to load the VPAID ad
            vpaidController.loadAd();
        }
    }

    @Override
    public final void resume() {
        if (vpaidController != null) {
            // Ask controller to resume playback
            vpaidController.resumeCountdown();
        }
    }

    @Override
    public final void pause() {
        if (vpaidController != null) {
            // Ask controller to pause playback
            vpaidController.pauseCountdown();
        }
    }

    @Override
    public final void skip() {
        if (vpaidController != null) {
            // Ask controller to skip or stop the ad
            vpaidController.finishAd();
        }
    }

    @Override
    public final void destroy() {
        // Trim interior view hierarchy
        removeAllViews();

        // Shut down the internal webview
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }

        // Dispose of the controller
        vpaidController = null;
    }

    @Override
    public WebView getWebView() { return webView; }

    @Override
    public void setCloseButtonVisible(boolean visible) { showCloseButton(visible); }

    @Override
    public final boolean isReady() {
        return super.isReady();
    }
}

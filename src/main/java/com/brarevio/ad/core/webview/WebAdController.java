/*
 * Prepares the host's WebView for script-driven ads and gives subclasses one way, evaluateJs, to
 * run a script in the page from any thread. The constructor turns on JavaScript and autoplay.
 * Below KitKat, where evaluateJavascript is unavailable, it installs a polling bridge whose page
 * timer pulls queued scripts and evals them. Ad-group callbacks are final pass-throughs to
 * AdController, while the load, pause, resume and finish hooks stay open for subclasses.
 */
package com.brarevio.ad.core.webview;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brarevio.ad.core.AdController;
import com.brarevio.v3.AdGroup;
import com.brarevio.v3.Session2;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base class for webview-based advertising content
 */
public class WebAdController extends AdController {
    private static final String logTag = "a";

    protected final WebHost host;
    /**
     * Set only below KitKat; on newer releases it stays null and evaluateJs calls the WebView
     * directly.
     */
    private PollingBridge jsBridge;

    /**
     * Interface for our webview-based views
     */
    public interface WebHost extends AdController.CloseButtonListener {
        boolean isReady();
        WebView getWebView();
    }

    /**
     * Constructor.
     * @param ad the ad session
     * @param adSession the ad group
     * @param host the hosting component
     */
    public WebAdController(Session2 ad, AdGroup adSession, WebHost host) {
        super(ad, adSession, host);

        // Hold component instance
        this.host = host;

        // Configure WebSettings
        WebView wv = this.host.getWebView();
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBuiltInZoomControls(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets ad media start without a tap, so a play() call sent through evaluateJs can
            // start playback.
            wv.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // instantiate JS eval helper
            jsBridge = new PollingBridge();
            // The interface name must match the PollingJavascriptEvaluator object that the polling
            // script calls.
            wv.addJavascriptInterface(jsBridge, "PollingJavascriptEvaluator");
        }
    }

    @Override
    public void loadAd() {
        super.loadAd();
    }

    @Override
    public void resumeCountdown() {
        super.resumeCountdown();
    }

    @Override
    public void pauseCountdown() {
        super.pauseCountdown();
    }

    @Override
    public void finishAd() {
        super.finishAd();
    }

    /**
     * Runs a script in the webview
     * @param script the js script to be run
     */
    public final void evaluateJs(final String script) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            // WebView calls must run on the main thread, so the work is posted there. When the
            // host returns a null WebView, the script is dropped.
            public void run() {
                WebView wv = host.getWebView();
                if (wv != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        wv.evaluateJavascript(script, null);
                    } else if (jsBridge != null) {
                        // The concurrent queue lets the main thread add scripts while poll()
                        // removes them on the JavaScript bridge thread. Calling startPolling again
                        // installs the timer if a newly loaded page has lost it.
                        jsBridge.pendingScripts.add(script);
                        jsBridge.startPolling();
                    }
                }
            }
        });
    }

    /**
     * These final overrides fix how group events reach AdController, so subclasses cannot change
     * that handling.
     */
    @Override
    public final void onAdStart(Session2 ad) {
        super.onAdStart(ad);
    }

    @Override
    public final void onAdComplete(Session2 ad) {
        super.onAdComplete(ad);
    }

    @Override
    public final void onAdSkip(Session2 ad) {
        super.onAdSkip(ad);
    }

    @Override
    public final void onAdError(Session2 ad, Error error) {
        super.onAdError(ad, error);
    }

    @Override
    public final void onGroupFinished() {
        super.onGroupFinished();
    }

    @Override
    public final void onAdProgress(Session2 ad, int offsetMs) {
        super.onAdProgress(ad, offsetMs);
    }

    @Override
    public final void onAdResume(Session2 ad) {
        super.onAdResume(ad);
    }

    private final class PollingBridge {
        final Queue<String> pendingScripts = new ConcurrentLinkedQueue<String>();

        public PollingBridge() {
            // immediately start the polling script
            startPolling();
        }

        /**
         * The window flag makes repeat calls a no-op while the current page already has a timer.
         * Each 500 ms tick evals queued scripts until poll() returns null for an empty queue.
         */
        private void startPolling() {
            // start the polling script once per loaded page
            host.getWebView().loadUrl("javascript:" + "(function(){ " +
                    "if (window.PollingJavascriptEvaluatorTimer) return; " +
                    "window.PollingJavascriptEvaluatorTimer = setInterval(function() { " +
                    "var js; " +
                    "while (js=PollingJavascriptEvaluator.poll()) eval(js); " +
                    "}, 500); " +
                    "})();");
        }

        @JavascriptInterface
        public String poll() {
            return pendingScripts.poll();
        }
    }
}

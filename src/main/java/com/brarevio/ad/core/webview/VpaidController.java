/*
 * Plays a VPAID ad inside the host's WebView and turns the player's events into ad-group
 * callbacks. loadAd builds a small HTML page that loads the VPAID script and attaches a bridge
 * object the page calls back into. The bridge answers the page's url queries and maps each event
 * string onto adSession.config calls. The loaded flag is set by the AdLoaded event and cleared by
 * finishAd, and it gates every play, pause, skip or stop script sent through evaluateJs.
 */
package com.brarevio.ad.core.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brarevio.model.Creative2;
import com.brarevio.model.MediaFile2;
import com.brarevio.model.Rendition;
import com.brarevio.ad.observer.VpaidAdObserver;
import com.brarevio.v3.AdGroup;
import com.brarevio.v3.Session2;

import java.util.Locale;

/**
 * Specialized controller class for managing web-based VPAID players
 */
public class VpaidController extends WebAdController {
    private static final String logTag3 = "b";

    /**
     * The %s is filled with the VPAID script url in loadAd. Five seconds after the page load
     * event, if no window.vpaidPlayer exists, the page reports an AdError through the bridge, and
     * onVpaidEvent turns it into an onAdError call.
     */
    private final String htmlTemplate =
            "<html>" +
                    "<head>" +
                    // VPAID SDK script
                    "<script type='text/javascript' src='%s'></script>" +
                    // setup a one off call to the SXM adapter to display we failed to load
                    // needs a timeout to allow for the anonymous scripts to execute first
                    "<script type='text/javascript'>" +
                    "window.addEventListener('load', function(event) {" +
                    "window.setTimeout(function() { " +
                    "if (!window['vpaidPlayer']) { SpotXSDK.onVpaidEvent('AdError','NoSDK " + "js Failed to Load."+ "'); } " +
                    "}, 5000);" +
                    "});" +
                    "</script>" +
                    "</head>" +
                    "<body style='padding:0px;margin:0px;'>" +
                    "</body>" +
                    "</html>";

    private boolean skipped = false;
    private boolean loaded = false;
    private Creative2 creative;
    /**
     * Constructor
     * @param ad the ad session
     * @param adSession the ad group
     * @param host the hosting component
     */
    public VpaidController(Session2 ad, AdGroup adSession, WebHost host) {
        super(ad, adSession, host);

        // Read once here, and the bridge methods read this same creative later; findVpaidUrl and
        // getVPAIDAdParameters return an empty string when it is null.
        this.creative = Session2.getCreative(ad);
        // Register an observer for this ad and its VPAID url
        adSession.registerObserver(new VpaidAdObserver(adSession.prefs, ad, findVpaidUrl(this.creative)));
    }

    /**
     * Helper function for accessing vpaid javascript link
     * @param creative the creative to look in
     * @return the javascript url, or an empty string if there is none
     */
    private static String findVpaidUrl(Creative2 creative) {
        // Walks from the creative to its primary media file and then to the renditions map,
        // falling back to an empty string at any missing step. Only the rendition keyed by the
        // application/javascript type counts.
        if (creative != null) {
            MediaFile2 mf = creative.getPrimaryMediaFile();
            if (mf != null && !mf.renditions.isEmpty()) {
                Rendition rendition = mf.renditions.get("application/javascript");
                if (rendition != null) {
                    return rendition.url;
                }
            }
        }
        return "";
    }

    @Override
    public final void loadAd() {
        super.loadAd();

        // Initialize VPAID Player
        loaded = false;

        // A missing preference and a stored empty string both fall back to the same default script
        // url.
        String vpaid_url = adSession.prefs.getPreferences().getString("vpaid.vpaid_url", "https://m.vpaid-host.example/vpaid/v1/vpaid_sdk.js");
        vpaid_url = (vpaid_url.isEmpty()) ? "https://m.vpaid-host.example/vpaid/v1/vpaid_sdk.js" : vpaid_url;

        String html = String.format(Locale.ENGLISH, htmlTemplate, vpaid_url);

        // Populate native mode bridging
        WebView wv = host.getWebView();
        // Registered under the name the template's fallback script calls, and before loadData so
        // the new page can reach it.
        wv.addJavascriptInterface(new VpaidBridge(), "SpotXSDK");
        // Load the actual ad content
        wv.loadData(html, "text/html", "utf-8");
    }

    @Override
    public final void resumeCountdown() {
        super.resumeCountdown();
        // Resume the VPAID Ad
        if (loaded) {
            // The typeof guard keeps the script from throwing if the page never created
            // vpaidPlayer.
            evaluateJs("(typeof vpaidPlayer != 'undefined') && vpaidPlayer.play();");
        }
    }

    @Override
    public final void pauseCountdown() {
        super.pauseCountdown();
        // Pause VPAID Ad Playback
        if (loaded) {
            evaluateJs("(typeof vpaidPlayer != 'undefined') && vpaidPlayer.pause();");
        }
    }

    @Override
    public final void finishAd() {
        super.finishAd();
        // Skip VPAID Ad
        if(loaded) {
            // skipped holds the last value parsed from AdSkippableStateChange, so a skippable ad
            // gets skip() and any other ad gets stop().
            if (skipped) {
                // the ad is skippable, so use skip method
                evaluateJs("(typeof vpaidPlayer != 'undefined') && vpaidPlayer.skip();");
            } else {
                // otherwise call stop method
                evaluateJs("(typeof vpaidPlayer != 'undefined') && vpaidPlayer.stop();");
            }

            // Cleared at once, before the posted script runs, so an AdStopped event raised by that
            // stop() does not also report onAdComplete.
            loaded = false;
        }
        // Reported to the group even when the player never loaded.
        adSession.config.onAdSkip(ad);
    }

    // This is our VPAID receiver interface
    private final class VpaidBridge {

        @JavascriptInterface
        public final String getVPAIDUrl() {
            return findVpaidUrl(creative);
        }

        @JavascriptInterface
        public final String getVPAIDAdParameters() {
            // Returns the primary media file's own url, not a rendition's, or an empty string if
            // there is none.
            String result = "";
            if (creative != null) {
                MediaFile2 mf = creative.getPrimaryMediaFile();
                if (mf != null) {
                    result = mf.url;
                }
            }
            return result;
        }

        @JavascriptInterface
        public final void onVpaidEvent(String event, String data) {
            final String logTag2 = logTag3;
            try {
                switch (event) {
                    case "AdSkipped":
                        adSession.config.onAdSkip(ad);
                        return;

                    case "AdError":
                        String message = "VPAID AdError" + ((data != null && !data.isEmpty()) ? ":"+data : "");
                        Error error = new Error(message);

                        adSession.config.onAdError(ad, error);
                        break;
                    case "AdLoaded":
                        // Marks the player ready. If the host is already ready, resumeCountdown
                        // restarts the countdown and, now that loaded is true, calls
                        // vpaidPlayer.play().
                        loaded = true;
                        if (host.isReady()) {
                            resumeCountdown();
                        }
                        break;
                    case "AdStarted":
                        adSession.config.onAdStart(ad);
                        break;
                    case "AdSkippableStateChange":
                        // Boolean.parseBoolean gives true only for the text true in any letter
                        // case, so any other text sets false. Null data throws and lands in the
                        // catch below.
                        if (!data.isEmpty()) {
                            skipped = Boolean.parseBoolean(data);
                        }
                        break;
                    case "AdRemainingTimeChange":
                        // Converts the remaining time into an elapsed offset in ms: a duration of
                        // 30 with 12.5 remaining gives (30 - 12.5) * 1000 = 17500. Negative values
                        // are dropped, and unparsable data throws into the catch.
                        double remaining = Double.parseDouble(data);
                        if (remaining >= 0) {
                            int offsetMs = (int)((creative.duration - remaining) * 1000);
                            adSession.config.onAdProgress(ad, offsetMs);
                        }
                        break;
                    case "AdStopped":
                        if (loaded) {
                            adSession.config.onAdComplete(ad);
                        }
                        break;
                    case "AdVolumeChange":
                        break;
                    case "AdVideoFirstQuartile":
                        // Quartile events report a fixed share of the duration, rounded up: a
                        // duration of 15 gives 3750 here, 7500 at the midpoint and 11250 at the
                        // third quartile.
                        adSession.config.onAdProgress(ad, (int)Math.ceil(creative.duration * 1000.0 * 0.25));
                        break;
                    case "AdVideoMidpoint":
                        adSession.config.onAdProgress(ad, (int)Math.ceil(creative.duration * 1000.0 * 0.50));
                        break;
                    case "AdVideoThirdQuartile":
                        adSession.config.onAdProgress(ad, (int)Math.ceil(creative.duration * 1000.0 * 0.75));
                        break;
                }
            } catch (Exception e) {
                // Any exception thrown while handling an event, such as a parse failure, is
                // reported to the group as an ad error so it does not escape to the page.
                Error error = new Error("VAPID AdError (Internal Exception) : " + e.getMessage());
                adSession.config.onAdError(ad, error);
            }
        }
    }
}

/*
 * Robolectric tests that run SpotXActivity end to end against a local HttpServer. Each test builds
 * an ad group JSON, fetches it with a RetryHttpTask, hands the resulting AdGroup to
 * SpotXActivity.pendingAdGroups and only then starts the activity. The server records every
 * requested path in hits, so tracking pings can be checked afterwards, while an AdGroupListener
 * appends the group's events to events in the order they arrive. Time moves forward through real
 * sleeps followed by idling the main looper. VPAID ads are driven by calling the WebView's
 * SpotXSDK bridge directly, or by running the page's inline script in Rhino through Page.
 */
package com.brarevio.v3.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Observable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.brarevio.ad.core.webview.WebAdView;
import com.brarevio.net.PrefsProvider;
import com.brarevio.net.RetryHttpTask;
import com.brarevio.player.VideoAdView;
import com.brarevio.v3.AdGroup;
import com.brarevio.v3.Session2;
import com.brarevio.v3.SpotXConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import stubserver.StubServer;
import tv.floatleft.flicore.ui.UiTestSupportKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SpotXActivityTest {
    /**
     * Bound to the loopback address on a port the system picks, and stopped after each test.
     */
    private HttpServer server;
    private String base;
    /**
     * Synchronized because the server's handler threads add paths while the test thread reads them
     * in awaitHits.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Counts requests for /adgroup.json, so that only the first one fails and a test can assert
     * that it was retried.
     */
    private final AtomicInteger groupRequests = new AtomicInteger();
    /**
     * Set by start before the fetch; the handler serves it as the body of /adgroup.json.
     */
    private String groupJson;
    private SharedPreferences preferences;
    private PrefsProvider prefs;
    /**
     * Entries read "kind index [detail]", where index is the ad's position in the fetched session
     * list, e.g. "progress 0 2000".
     */
    private final List<String> events = new ArrayList<String>();
    private AdGroup group;

    @Before
    public void setUp() throws IOException {
        // Port 0 asks for any free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            hits.add(path);
            // the ad group answers 503 to its first request
            final boolean group = path.equals("/adgroup.json");
            // Only the group path has a body; every other path is answered with no content.
            final byte[] body = group ? groupJson.getBytes("UTF-8") : new byte[0];
            // The first group request gets 503, any .js path gets 404 (so script media and the
            // VPAID SDK script never load), and everything else gets 200. For example, the second
            // /adgroup.json gets 200 with the JSON, and /imp/a1 gets 200 with no body.
            final int code = group && groupRequests.incrementAndGet() == 1 ? 503
                    : path.endsWith(".js") ? 404 : 200;
            // A length of -1 tells HttpServer that no body follows, which covers the 503, the 404
            // and the empty 200 answers.
            exchange.sendResponseHeaders(code, code == 200 && body.length > 0 ? body.length : -1);
            if (code == 200 && body.length > 0) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("brarevio", Context.MODE_PRIVATE);
        // Tests set keys such as network_request.retry, skippableTime and vpaid.vpaid_url in these
        // preferences, and the SDK reads them through this provider.
        prefs = () -> preferences;
        SpotXConfig.initialize(prefs);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** One ad of the group JSON: an MP4 (or VPAID script) media file with its tracking events. */
    private String ad(String id, double volume, String mimeType) {
        // An MP4 ad gets a .mp4 URL, which the server answers with 200; any other MIME type gets a
        // .js URL, which it answers with 404.
        final String media = base + "/" + id + (mimeType.equals("video/mp4") ? ".mp4" : ".js");
        // Gson's fromJson parses leniently, so the single-quoted names and strings are accepted.
        // Each tracking URL carries its kind and the ad id, e.g. /start/a1, which lets awaitHits
        // tell apart which pings fired for which ad.
        return "{'volume':" + volume + ",'creative':{'creativeId':'" + id + "','duration':4,'sequence':1,"
                + "'trackingUrls':['" + base + "/imp/" + id + "'],'clickThroughUrls':['" + base + "/click/" + id + "'],"
                + "'mediaFiles':[{'url':'" + media + "','trackingEvents':{"
                + "'start':['" + base + "/start/" + id + "'],'midpoint':['" + base + "/midpoint/" + id + "'],"
                + "'complete':['" + base + "/complete/" + id + "'],'skip':['" + base + "/skip/" + id + "'],"
                + "'error':['" + base + "/error/" + id + "']},"
                + "'renditions':{'" + mimeType + "':{'url':'" + media + "','mimeType':'" + mimeType + "',"
                + "'apiFramework':'VPAID'}}}]}}";
    }

    /** Loads the group the way a caller does (see the README) and starts SpotXActivity. */
    private ActivityController<SpotXActivity> start(String... ads) throws Exception {
        // The ads are joined into a JSON array, which the handler reads when the request arrives.
        groupJson = "[" + String.join(",", ads) + "]";
        // The fetch runs on its own thread and get() blocks until it returns, so the sessions
        // exist before the activity starts.
        final List<Session2> sessions = Executors.newSingleThreadExecutor().submit(new RetryHttpTask<List<Session2>>(prefs) {
            @Override
            public String buildUrl() {
                return base + "/adgroup.json";
            }

            @Override
            public List<Session2> parseResponse(HttpURLConnection connection) throws IOException {
                return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"),
                        new TypeToken<List<Session2>>() {}.getType());
            }
        }).get();
        group = new AdGroup();
        group.prefs = prefs;
        group.items = sessions;
        group.registerObserver(new AdGroup.AdGroupListener() {
            // Ads are named by their index in sessions, so the listener relies on being handed the
            // same Session2 objects that the fetch returned.
            public void onAdStart(Session2 ad) { events.add("start " + sessions.indexOf(ad)); }
            public void onAdProgress(Session2 ad, int ms) { events.add("progress " + sessions.indexOf(ad) + " " + ms); }
            public void onAdComplete(Session2 ad) { events.add("complete " + sessions.indexOf(ad)); }
            public void onAdResume(Session2 ad) { events.add("resume " + sessions.indexOf(ad)); }
            public void onAdSkip(Session2 ad) { events.add("skip " + sessions.indexOf(ad)); }
            public void onAdError(Session2 ad, Error error) { events.add("error " + sessions.indexOf(ad) + " " + error.getMessage()); }
            public void onGroupFinished() { events.add("finished"); }
        });
        // Queued before the activity is built, so that setup() finds the group when the activity
        // is created.
        SpotXActivity.pendingAdGroups.add(group);
        // setup() takes the activity through create, start and resume, so the first ad is already
        // showing when this returns.
        return Robolectric.buildActivity(SpotXActivity.class).setup();
    }

    /** Lets the SDK's timers (progress every 500 ms, countdown every 1 s) run, then the main looper. */
    private static void tick(long millis) throws InterruptedException {
        // A real sleep is needed because the timers named above fire on their own schedule; idling
        // then runs whatever they posted to the main looper.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AdRendererView renderer(SpotXActivity activity) {
        // The renderer is taken to be the only direct child of the content view.
        return (AdRendererView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static View closeButton(AdRendererView renderer) {
        // The close button is taken to be the renderer's last child.
        return renderer.getChildAt(renderer.getChildCount() - 1);
    }

    private void awaitHits(String... paths) throws InterruptedException {
        // Pings are sent asynchronously, so this polls for up to 50 × 100 ms = 5 s before
        // asserting, with the recorded paths as the failure message.
        for (int i = 0; i < 50 && !hits.containsAll(java.util.Arrays.asList(paths)); i++) Thread.sleep(100);
        assertTrue(hits.toString(), hits.containsAll(java.util.Arrays.asList(paths)));
    }

    @Test
    public void playsTwoMp4AdsInOrderAndFinishes() throws Exception {
        // Allowing retries lets the first 503 be retried, and the assertion below expects exactly
        // two group requests.
        preferences.edit().putInt("network_request.retry", 2).commit();
        final SpotXActivity activity = start(ad("a1", 1, "video/mp4"), ad("a2", 1, "video/mp4")).get();
        assertEquals(2, groupRequests.get()); // the 503 was retried

        final VideoAdView first = (VideoAdView) renderer(activity);
        final VideoView video = first.getVideoView();
        assertEquals(base + "/a1.mp4", shadowOf(video).getVideoPath());
        tick(800);
        // The first progress report, at 0 ms, comes before the start event.
        assertEquals("progress 0 0", events.get(0));
        assertEquals("start 0", events.get(1));
        // Each ad's duration in the JSON is 4 s, so 2000 ms is its midpoint; the midpoint ping for
        // a1 is expected below.
        video.seekTo(2000);
        tick(800);
        assertTrue(events.toString(), events.contains("progress 0 2000"));

        // Completion is fired by hand, because the shadow VideoView does not play, and this should
        // swap in a new renderer for the second ad.
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        final AdRendererView second = renderer(activity);
        assertTrue(second != first);
        tick(200);
        assertTrue(events.toString(), events.contains("start 1"));
        // Waits past the 2 s countdown the comment below works out.
        tick(2000);
        // the second ad's own countdown (ceil(1 * 1.75) = 2 s) shows its close button
        assertEquals(View.VISIBLE, closeButton(second).getVisibility());
        closeButton(second).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final List<String> order = new ArrayList<String>();
        // Progress entries are dropped because how many arrive depends on the timing of the
        // sleeps.
        for (String e : events) if (!e.startsWith("progress")) order.add(e);
        assertEquals("[start 0, complete 0, start 1, skip 1, finished]", order.toString());
        assertTrue(activity.isFinishing());
        awaitHits("/imp/a1", "/start/a1", "/midpoint/a1", "/complete/a1", "/imp/a2", "/start/a2", "/skip/a2");
        // The second ad was skipped, so it must send no complete ping.
        assertFalse(hits.contains("/complete/a2"));
    }

    @Test
    public void closingTheAdScreenMidAdEndsTheGroupAndLetsGoOfTheScreenAndItsTimers() throws Exception {
        // The baseline is taken before start, so that threads that already exist are not counted
        // as leaked.
        final int timers = progressTimers();
        final ActivityController<SpotXActivity> controller = start(ad("a1", 30, "video/mp4"), ad("a2", 30, "video/mp4"));
        tick(800);
        // Tears the activity down while the first of two ads is still playing.
        controller.pause().stop().destroy();
        assertTrue(events.toString(), events.contains("skip 0") && events.get(events.size() - 1).equals("finished"));
        // Reads the private observer list of android.database.Observable, which AdGroup is assumed
        // to extend, to check that no BaseAdController is still registered with the group.
        final Field observers = Observable.class.getDeclaredField("mObservers");
        observers.setAccessible(true);
        for (Object observer : (List<?>) observers.get(group)) {
            assertFalse(observer instanceof BaseAdController);
        }
        // The progress timers of both ads' players end with the group.
        for (int i = 0; i < 50 && progressTimers() > timers; i++) Thread.sleep(20);
        assertEquals(timers, progressTimers());
    }

    /** The live threads of the video ads' progress timers. */
    private static int progressTimers() {
        return UiTestSupportKt.liveThreads("d");
    }

    @Test
    public void closeButtonOnlyFromSkippableTimeAndClickOpensBrowser() throws Exception {
        // With a skippable time of 5 s, the position 4900 ms keeps the close button hidden and
        // 5000 ms shows it.
        preferences.edit().putString("skippableTime", "5").commit();
        final SpotXActivity activity = start(ad("a1", 30, "video/mp4")).get();
        final VideoAdView renderer = (VideoAdView) renderer(activity);
        final VideoView video = renderer.getVideoView();
        tick(800);
        video.seekTo(4900);
        tick(800);
        assertEquals(View.GONE, closeButton(renderer).getVisibility());
        video.seekTo(5000);
        tick(800);
        assertEquals(View.VISIBLE, closeButton(renderer).getVisibility());

        // A click on the video should open InAppBrowserActivity with the ad's click-through URL
        // and pause playback.
        video.performClick();
        final Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(base + "/click/a1", browser.getStringExtra("in_app_browser_url"));
        assertFalse(video.isPlaying());
    }

    @Test
    public void backFromTheClickThroughTheAdResumesWithItsResumePingAtTheStandIn() throws Exception {
        // A separate stub server records the resume ping; it is stopped in finally even when an
        // assertion fails.
        final StubServer stub = UiTestSupportKt.startServer();
        try {
            // Inserts a resume tracking URL pointing at the stub server into the ad's
            // trackingEvents, just ahead of start.
            final ActivityController<SpotXActivity> controller = start(ad("a1", 30, "video/mp4")
                    .replace("'start':[", "'resume':['" + stub.baseUrl() + "/vast/track/resume'],'start':["));
            final VideoView video = ((VideoAdView) renderer(controller.get())).getVideoView();
            video.performClick();
            // back from the in-app browser
            controller.pause().resume();
            assertTrue(video.isPlaying());
            assertTrue(events.toString(), events.contains("resume 0"));
            final URL pings = new URL(stub.baseUrl() + "/vast/pings");
            // Polls the stub's pings list for up to 5 s until it shows the resume ping.
            for (int i = 0; i < 50 && !new String(pings.openStream().readAllBytes(), "UTF-8").contains("\"resume\""); i++) Thread.sleep(100);
            assertEquals("{\"items\":[\"resume\"]}", new String(pings.openStream().readAllBytes(), "UTF-8"));
        } finally {
            stub.stop();
        }
    }

    /**
     * The part of a browser that Robolectric's WebView leaves out, for the VPAID page: its inline
     * script runs in Rhino, with window.setTimeout on the main looper and SpotXSDK calling the
     * SDK's bridge.
     */
    public static final class Page {
        private final Scriptable scope;
        private final Object bridge;
        private final List<Function> onLoad = new ArrayList<Function>();

        Page(String html, Object bridge) {
            this.bridge = bridge;
            final String tag = "<script type='text/javascript'>";
            // Only the body of the last inline script tag is run, so the page must end with its
            // main script.
            final String script = html.substring(html.lastIndexOf(tag) + tag.length(), html.lastIndexOf("</script>"));
            final org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
            try {
                scope = cx.initStandardObjects();
                ScriptableObject.putProperty(scope, "page", org.mozilla.javascript.Context.javaToJS(this, scope));
                // Defines the window and SpotXSDK objects the script expects before evaluating it,
                // routing them to listen, later and event on this Page.
                cx.evaluateString(scope, "var window = { addEventListener: function(t, f) { page.listen(f); },"
                        + " setTimeout: function(f, ms) { page.later(f, ms); } };"
                        + " var SpotXSDK = { onVpaidEvent: function(e, d) { page.event(e, d); } };" + script, "page", 1, null);
            } finally {
                org.mozilla.javascript.Context.exit();
            }
        }

        public void listen(Function f) {
            onLoad.add(f);
        }

        public void later(final Function f, int ms) {
            // Delays go onto the main looper, so idleFor on the shadow looper is what advances
            // them.
            new Handler(Looper.getMainLooper()).postDelayed(() -> call(f), ms);
        }

        public void event(String event, String data) throws Exception {
            vpaidEvent(bridge, event, data);
        }

        /**
         * Stands in for the window load event by calling every registered listener once.
         */
        void loaded() {
            for (Function f : onLoad) call(f);
        }

        private void call(Function f) {
            // Each call enters a Rhino Context because Rhino binds a context to the current
            // thread, and exits it again in finally.
            final org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
            try {
                f.call(cx, scope, scope, new Object[0]);
            } finally {
                org.mozilla.javascript.Context.exit();
            }
        }
    }

    /** What the VPAID SDK script sends through SpotXSDK.onVpaidEvent. */
    private static void vpaidEvent(Object bridge, String event, String data) throws Exception {
        // The bridge's class is not known here, so the method is found by reflection and made
        // accessible in case it is not public.
        final java.lang.reflect.Method method = bridge.getClass().getMethod("onVpaidEvent", String.class, String.class);
        method.setAccessible(true);
        method.invoke(bridge, event, data);
    }

    @Test
    public void vpaidRemainingTimeGivesProgressInMilliseconds() throws Exception {
        final WebAdView renderer = (WebAdView) renderer(start(ad("a1", 30, "application/javascript")).get());
        // 1.5 s remaining out of the 4 s duration gives a progress of 4000 − 1500 = 2500 ms.
        vpaidEvent(shadowOf(renderer.getWebView()).getJavascriptInterface("SpotXSDK"), "AdRemainingTimeChange", "1.5");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[progress 0 2500]", events.toString());
    }

    @Test
    public void lateSkipOfAClosedVpaidAdDoesNotSkipTheNextAd() throws Exception {
        final SpotXActivity activity = start(ad("a1", 30, "application/javascript"), ad("a2", 30, "video/mp4")).get();
        final WebAdView vpaid = (WebAdView) renderer(activity);
        final Object bridge = shadowOf(vpaid.getWebView()).getJavascriptInterface("SpotXSDK");
        // The ad reports that it loaded before it is closed, so the close goes through the VPAID
        // stop script checked below.
        vpaidEvent(bridge, "AdLoaded", "");
        closeButton(vpaid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(typeof vpaidPlayer != 'undefined') && vpaidPlayer.stop();",
                shadowOf(vpaid.getWebView()).getLastEvaluatedJavascript());
        // the VPAID script answers the stop with its own AdSkipped
        vpaidEvent(bridge, "AdSkipped", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(renderer(activity) instanceof VideoAdView);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void vpaidWithoutSdkScriptEndsWithErrorAfterFiveSeconds() throws Exception {
        // Points the SDK script at a .js path, which the server answers with 404.
        preferences.edit().putString("vpaid.vpaid_url", base + "/vpaid_sdk.js").commit();
        final SpotXActivity activity = start(ad("a1", 30, "application/javascript")).get();
        final WebAdView renderer = (WebAdView) renderer(activity);
        // The HTML the SDK loaded into the WebView, which should include the configured SDK script
        // URL.
        final String html = shadowOf(renderer.getWebView()).getLastLoadData().data;
        assertTrue(html, html.contains("src='" + base + "/vpaid_sdk.js'"));

        // the SDK script answers 404, so the page loads without window.vpaidPlayer
        final Page page = new Page(html, shadowOf(renderer.getWebView()).getJavascriptInterface("SpotXSDK"));
        page.loaded();
        // After 4900 ms the ad is still waiting; 100 ms more reaches 5 s, when the error and the
        // end of the group are expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[error 0 VPAID AdError:NoSDK js Failed to Load., finished]", events.toString());
        assertTrue(activity.isFinishing());
        awaitHits("/error/a1");
    }
}

/*
 * Sends an ad's tracking pings, each at most once, as playback callbacks arrive for its own
 * session. The constructor finds the creative, then uses findTrackingEvents to get the
 * event-to-URL map of the media file whose url, or one of whose rendition urls, equals the given
 * one. Each callback first checks that the session is the same object; track then records the
 * event name in fired and, the first time only, passes its URLs to send. send queues one
 * RetryHttpTask per URL on a shared background thread, and the impression sends the creative-level
 * trackingUrls under its own key.
 */
package com.brarevio.ad.tracking;

import com.brarevio.model.Creative2;
import com.brarevio.model.MediaFile2;
import com.brarevio.model.Rendition;
import com.brarevio.net.PrefsProvider;
import com.brarevio.net.RetryHttpTask;
import com.brarevio.v3.AdGroup;
import com.brarevio.v3.Session2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Fires the tracking URLs of one ad as its events arrive from the {@link AdGroup}: the creative's
 * trackingUrls when it starts, and the events of the media file that is played ("start",
 * "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip", "resume", "error"), each once.
 * The requests go through {@link RetryHttpTask} on a background thread.
 */
public class AdEventTracker implements AdGroup.AdGroupListener {
    /**
     * Shared by every tracker: a single daemon thread, so pings run one at a time in submit order
     * and never keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AdEventTracker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final PrefsProvider prefs;

    private final Session2 session;

    private final Creative2 creative;

    /**
     * Null when there is no creative, no media files or no matching media file; then only the
     * impression URLs can be sent.
     */
    private final Map<String, Set<String>> trackingEvents;

    /**
     * Names of events already handled, including "impression"; once a name is added here it is
     * never sent again.
     */
    private final Set<String> fired = new HashSet<String>();

    public AdEventTracker(PrefsProvider prefs, Session2 session, String mediaUrl) {
        this.prefs = prefs;
        this.session = session;
        this.creative = Session2.getCreative(session);
        this.trackingEvents = findTrackingEvents(creative, mediaUrl);
    }

    /**
     * The tracking events of the media file that holds mediaUrl, as its url or a rendition's.
     */
    private static Map<String, Set<String>> findTrackingEvents(Creative2 creative, String mediaUrl) {
        if (creative == null || creative.mediaFiles == null) {
            return null;
        }
        for (MediaFile2 mediaFile : creative.mediaFiles) {
            // A null mediaUrl matches nothing, so the result is null; the first media file that
            // matches wins.
            boolean match = mediaUrl != null && mediaUrl.equals(mediaFile.url);
            if (!match && mediaFile.renditions != null) {
                for (Rendition rendition : mediaFile.renditions.values()) {
                    match |= mediaUrl != null && mediaUrl.equals(rendition.url);
                }
            }
            if (match) {
                return mediaFile.trackingEvents;
            }
        }
        return null;
    }

    private void track(String event) {
        // The event is marked fired before the null check, so it counts as used up even when there
        // is no map.
        if (!fired.add(event) || trackingEvents == null) {
            return;
        }
        send(trackingEvents.get(event));
    }

    private void send(Collection<String> urls) {
        if (urls == null) {
            return;
        }
        for (final String url : urls) {
            EXECUTOR.submit(new RetryHttpTask<Integer>(prefs) {
                @Override
                public String buildUrl() {
                    return url;
                }

                @Override
                public Integer parseResponse(HttpURLConnection connection) throws IOException {
                    // Reading the status code completes the request; the connection is then closed
                    // and the code returned.
                    final int code = connection.getResponseCode();
                    connection.disconnect();
                    return code;
                }
            });
        }
    }

    @Override
    public void onAdStart(Session2 ad) {
        if (ad == session) {
            if (fired.add("impression") && creative != null) {
                send(creative.trackingUrls);
            }
            track("start");
        }
    }

    @Override
    public void onAdProgress(Session2 ad, int progress) {
        // With a duration of 0 or less, no quartile ever fires.
        if (ad == session && creative != null && creative.duration > 0) {
            // Duration is taken as seconds and progress as milliseconds: with duration 30 and
            // progress 16000, part is 0.533, so firstQuartile and midpoint fire; fired drops them
            // on later calls.
            final double part = progress / (creative.duration * 1000.0);
            if (part >= 0.25) {
                track("firstQuartile");
            }
            if (part >= 0.5) {
                track("midpoint");
            }
            if (part >= 0.75) {
                track("thirdQuartile");
            }
        }
    }

    @Override
    public void onAdComplete(Session2 ad) {
        if (ad == session) {
            track("complete");
        }
    }

    @Override
    public void onAdResume(Session2 ad) {
        if (ad == session) {
            track("resume");
        }
    }

    @Override
    public void onAdSkip(Session2 ad) {
        if (ad == session) {
            track("skip");
        }
    }

    @Override
    public void onAdError(Session2 ad, Error error) {
        if (ad == session) {
            track("error");
        }
    }

    /**
     * Nothing is sent when the group ends.
     */
    @Override
    public void onGroupFinished() {
    }
}

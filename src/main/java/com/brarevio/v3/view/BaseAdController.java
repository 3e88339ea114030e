package com.brarevio.v3.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.brarevio.ad.core.webview.WebAdView;
import com.brarevio.model.Creative2;
import com.brarevio.model.Rendition;
import com.brarevio.player.VideoAdView;
import com.brarevio.util.Preconditions;
import com.brarevio.v3.AdGroup;
import com.brarevio.v3.Session2;

import java.util.ArrayDeque;
import java.util.Map;

/**
 * This class manages a lifecycle of an ad. It will manage retrieving the "next"
 * ad from the {@link AdGroup}.
 * <p/>
 * This class is abstract, and is intended to be subclassed. Implementors should specialize their
 * implementations in ways important to how they want to handle the ad-to-ad view.
 */
public abstract class BaseAdController implements Application.ActivityLifecycleCallbacks, AdGroup.AdGroupListener {
    private final Session2.Marker sessionToken = Session2.getAdToken();

    final AdHost host;

    private final AdGroup adGroup;

    /**
     * Stays null if the activity was already finishing at construction. showNext treats null like
     * an empty queue.
     */
    private ArrayDeque<QueueEntry> queue;

    /**
     * The entry on screen. It is null before the first showNext and after the group finishes.
     */
    QueueEntry current;

    /**
     * This interface defines the methods and properties an {@link BaseAdController} needs in order
     * to appropriately control an Activity that hosts the various {@link AdRendererView} components.
     */
    interface AdHost {
        /**
         * Issues the request for showing the provided {@link AdRendererView} by placing it in the
         * Activity's view hierarchy.
         *
         * @param view The {@link AdRendererView} to place in the Activity's view hierarchy.
         */
        void showView(AdRendererView view);

        /**
         * Issues the request to clear the currently set {@link AdRendererView} from being displayed
         * in the Activity's hierarchy. This is used when no further ad is available.
         */
        void clearView();

        /**
         * Retrieves a context.
         *
         * @return A context to this view. Should be the same as it's attached to.
         */
        Context getContext();
    }

    /**
     * Pairs an ad with a renderer created when the queue is built.
     */
    static final class QueueEntry {
        public final Session2 session;

        public final AdRendererView renderer;

        public QueueEntry(Session2 session, AdRendererView renderer) {
            this.session = session;
            this.renderer = renderer;
        }
    }

    /**
     * Creates a new {@link BaseAdController} using the provided objects.
     *
     * @param adGroup The {@link AdGroup} whose ads this {@link BaseAdController} shows.
     * @param host    The {@link AdHost} for this {@link BaseAdController} to use.
     */
    BaseAdController(AdGroup adGroup, AdHost host) {
        Preconditions.check(host != null, "view must not be null");
        Preconditions.check(adGroup != null, "adGroup must not be null");
        this.host = host;
        this.adGroup = adGroup;

        // The host context must be an Activity, otherwise this cast throws.
        final Activity activity = (Activity) host.getContext();
        // A finishing activity registers nothing and builds no queue, so the first showNext ends
        // the group at once.
        if (!activity.isFinishing()) {
            // register ourselves with the ad events
            // system, and register ourselves with the activity system
            adGroup.registerObserver(this);
            // Application-level callbacks see every activity. onActivityDestroyed filters for
            // SpotXActivity.
            activity.getApplication().registerActivityLifecycleCallbacks(this);
            queue = buildQueue(adGroup);
        }
    }

    private ArrayDeque<QueueEntry> buildQueue(AdGroup adGroup) {
        ArrayDeque<QueueEntry> queue = new ArrayDeque<QueueEntry>();
        // Renderers for all ads are created up front, in list order. Ads with no usable renderer
        // are dropped.
        for (Session2 ad : adGroup.items) {
            AdRendererView renderer = createRenderer(ad);
            if (renderer != null) {
                queue.add(new QueueEntry(ad, renderer));
            }
        }
        return queue;
    }

    /**
     * Shows the next queued ad and preloads the one after it, or finishes the group when no ad
     * is left.
     */
    final void showNext() {
        final ArrayDeque<QueueEntry> theQueue = queue;
        final QueueEntry next = theQueue != null && theQueue.size() > 0
                ? theQueue.removeFirst() : null;
        // Only the first call loads here. Every later ad was already loaded as followingAd on the
        // previous call.
        if (current == null && next != null) {
            next.renderer.load();
        }

        if (next != null) {
            current = next;
            final QueueEntry nextAd = current;
            host.showView(nextAd.renderer);
            nextAd.renderer.play();
            final ArrayDeque<QueueEntry> queue = this.queue;
            // Peeks without removing, to preload the next ad. For a queue [A,B,C], the first call
            // loads A, shows A and loads B. The next call shows B and loads C.
            final QueueEntry followingAd = queue != null && queue.size() > 0 ?
                    queue.peekFirst() : null;
            if (followingAd != null) {
                followingAd.renderer.load();
            }
        } else {
            // An empty queue clears the view and tells the group listener the group is done.
            current = null;
            host.clearView();
            adGroup.config.onGroupFinished();
        }
    }

    private AdRendererView createRenderer(Session2 ad) {
        AdRendererView renderer = null;

        // check the host
        final Activity activity = (Activity) this.host.getContext();
        if (!activity.isFinishing()) {
            // check the creative to make sure it's got an ad
            Creative2 creative = Session2.getCreative(ad);
            // An ad with no creative gets no renderer and is left out of the queue.
            if (creative != null) {
                // find a compatible renderer
                for (Map.Entry<String, Rendition> rendition
                        : creative.getPrimaryMediaFile().renditions.entrySet()) {
                    // The first match in map iteration order wins. VideoController looks its
                    // rendition up by the key "video/mp4", not by mimeType, so the two must agree.
                    if (rendition.getValue().mimeType.equals("video/mp4")) {
                        // create a video renderer with a VideoView nested inside it.
                        renderer = new VideoAdView(activity, ad, adGroup);
                        // we only want one.
                        break;
                    } else if (rendition.getValue().apiFramework
                            .equals("VPAID") &&
                            rendition.getValue().mimeType
                                    .equals("application/javascript")) {
                        // create a web renderer.
                        renderer = new WebAdView(activity, ad, adGroup);
                        break;
                    }
                }
            }
        }

        return renderer;
    }

    @Override
    public final void onAdStart(Session2 ad) {
        // stub not implemented
    }

    @Override
    public final void onAdProgress(Session2 ad, int millis) {
        // stub not implemented
    }

    @Override
    public final void onAdComplete(Session2 ad) {
        // Completion, skip and error all advance to the next ad.
        advance(ad);
    }

    /**
     * Moves on when the ad on screen ends. A preloaded ad that ends (fails) before its turn
     * leaves the queue, and the ad after it is preloaded in its place.
     */
    private void advance(Session2 ad) {
        if (current != null && current.session == ad) {
            showNext();
        } else if (queue != null && !queue.isEmpty() && queue.peekFirst().session == ad) {
            queue.removeFirst();
            if (current != null && !queue.isEmpty()) {
                queue.peekFirst().renderer.load();
            }
        }
    }

    @Override
    public final void onAdResume(Session2 ad) {
        // stub not implemented
    }

    @Override
    public final void onAdSkip(Session2 ad) {
        advance(ad);
    }

    @Override
    public final void onAdError(Session2 ad, Error error) {
        advance(ad);
    }

    @Override
    public void onGroupFinished() {
        // overridable
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // stub not implemented
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // stub not implemented
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // stub not implemented
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // stub not implemented
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // stub not implemented
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // stub not implemented
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The callbacks are application-wide, so only SpotXActivity's destruction counts.
        // Unregistering stops further callbacks.
        if (activity instanceof SpotXActivity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            if (current != null) {
                // The queue is cleared before stopping the current renderer. Any advance that
                // stopping triggers then finds nothing left to show.
                final QueueEntry preloaded = queue.peekFirst();
                queue.clear();
                if (preloaded != null && preloaded.renderer != null) {
                    // The preloaded ad was never shown, so its views are released without a skip.
                    preloaded.renderer.removeViews();
                }
                if (current != null && current.renderer != null) {
                    // dispose and cleanup
                    current.renderer.stop();
                }
            }
            // The group outlives its host: it no longer drives this controller.
            adGroup.unregisterObserver(this);
        }
    }
}

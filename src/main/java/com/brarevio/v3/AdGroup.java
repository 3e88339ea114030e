package com.brarevio.v3;

import android.database.Observable;

import com.brarevio.net.PrefsProvider;

import java.util.Iterator;
import java.util.List;

/**
 * An {@link Observable} that holds a collection of {@link Session2} ads and notifies its
 * listeners about their playback.
 */
public final class AdGroup extends Observable<AdGroup.AdGroupListener> implements Iterable<Session2> {
    /**
     * Controllers call this listener directly. It is separate from the observers registered
     * through Observable.
     */
    public AdGroupListener config;

    /**
     * iterator() delegates here, so a null list throws.
     */
    public List<Session2> items;

    public PrefsProvider prefs;

    public AdGroup() {
    }

    @Override
    public final Iterator<Session2> iterator() {
        return items.iterator();
    }

    /**
     * In BaseAdController, onAdComplete, onAdSkip and onAdError each advance to the next ad.
     * onGroupFinished follows once the queue is empty.
     */
    public interface AdGroupListener {
        /**
         * Notification to signal the beginning of an ad.
         *
         * @param ad The ad which has started.
         */
        void onAdStart(Session2 ad);

        /**
         * Notification of the progress of a playing ad.
         *
         * @param ad       The ad that's being played.
         * @param progress The current number of milliseconds of playback.
         */
        void onAdProgress(Session2 ad, int progress);

        /**
         * Notification to signal that an ad was completed and not skipped.
         *
         * @param ad The ad which completed.
         */
        void onAdComplete(Session2 ad);

        /**
         * Notification to signal that an ad has resumed after being stopped.
         *
         * @param ad The ad which was resumed.
         */
        void onAdResume(Session2 ad);

        /**
         * Notification to signal that an ad was skipped.
         *
         * @param ad The ad which was skipped.
         */
        void onAdSkip(Session2 ad);

        /**
         * Notification to signal that an error was encountered during ad playback on a given ad.
         *
         * @param ad    The ad which threw the error.
         * @param error The error encountered when attempting to play the current media.
         */
        void onAdError(Session2 ad, Error error);

        /**
         * Notification to signal that the current ad group is finished.
         */
        void onGroupFinished();
    }
}

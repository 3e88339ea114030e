package com.brarevio.v3;

import android.database.Observable;
import android.os.Handler;
import android.os.Looper;

import com.brarevio.net.PrefsProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An {@link Observable} that holds a collection of {@link Session2} ads and notifies its
 * listeners about their playback.
 */
public final class AdGroup extends Observable<AdGroup.AdGroupListener> implements Iterable<Session2> {
    /**
     * Controllers call this listener directly. It passes each call on, on the main thread, to
     * every observer registered through Observable.
     */
    public AdGroupListener config = new Dispatcher();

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
     * Hands a call to a snapshot of the observers, on the main thread (VPAID events arrive on the
     * web view's bridge thread).
     */
    private final class Dispatcher implements AdGroupListener {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        private void dispatch(final Call call) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(call);
                    }
                });
                return;
            }
            final ArrayList<AdGroupListener> observers;
            synchronized (mObservers) {
                observers = new ArrayList<AdGroupListener>(mObservers);
            }
            for (AdGroupListener observer : observers) {
                call.on(observer);
            }
        }

        @Override
        public void onAdStart(final Session2 ad) {
            dispatch(new Call() { public void on(AdGroupListener l) { l.onAdStart(ad); } });
        }

        @Override
        public void onAdProgress(final Session2 ad, final int progress) {
            dispatch(new Call() { public void on(AdGroupListener l) { l.onAdProgress(ad, progress); } });
        }

        @Override
        public void onAdComplete(final Session2 ad) {
            dispatch(new Call() { public void on(AdGroupListener l) { l.onAdComplete(ad); } });
        }

        @Override
        public void onAdResume(final Session2 ad) {
            dispatch(new Call() { public void on(AdGroupListener l) { l.onAdResume(ad); } });
        }

        @Override
        public void onAdSkip(final Session2 ad) {
            dispatch(new Call() { public void on(AdGroupListener l) { l.onAdSkip(ad); } });
        }

        @Override
        public void onAdError(final Session2 ad, final Error error) {
            dispatch(new Call() { public void on(AdGroupListener l) { l.onAdError(ad, error); } });
        }

        @Override
        public void onGroupFinished() {
            dispatch(new Call() { public void on(AdGroupListener l) { l.onGroupFinished(); } });
        }
    }

    private interface Call {
        void on(AdGroupListener listener);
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

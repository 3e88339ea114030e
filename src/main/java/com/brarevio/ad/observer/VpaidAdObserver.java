package com.brarevio.ad.observer;

import com.brarevio.ad.tracking.AdEventTracker;
import com.brarevio.net.PrefsProvider;
import com.brarevio.v3.Session2;

/**
 * Tracks a VPAID ad: the events of the media file that holds its VPAID script url.
 */
public final class VpaidAdObserver extends AdEventTracker {
    public VpaidAdObserver(PrefsProvider prefs, Session2 session, String vpaidUrl) {
        super(prefs, session, vpaidUrl);
    }
}

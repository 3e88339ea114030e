package jump.player.exoplayer.tracking.interval;

import android.os.SystemClock;

/**
 * Holds the open playback interval, if any.
 */
public final class PlaybackIntervalTracker {

    public PlaybackInterval currentInterval;

    /** Seconds played in the open interval (the unit of the player context's times), 0 when none is open. */
    public long getDuration() {
        if (currentInterval == null) {
            return 0;
        }
        return (SystemClock.elapsedRealtime() - currentInterval.startedAt) / 1000;
    }
}

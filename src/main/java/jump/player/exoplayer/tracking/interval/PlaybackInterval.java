package jump.player.exoplayer.tracking.interval;

import android.os.SystemClock;

/**
 * A stretch of uninterrupted playback, from the moment it is created.
 */
public final class PlaybackInterval {

    final long startedAt = SystemClock.elapsedRealtime();
}

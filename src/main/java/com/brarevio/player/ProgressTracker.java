package com.brarevio.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.VideoView;

import com.brarevio.v3.AdGroup;
import com.brarevio.v3.Session2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Reports the playback position of a {@link VideoView} to the ad group listener.
 */
class ProgressTracker implements Handler.Callback {
    private static final String TAG = "d";

    private final VideoView videoView;

    private final AdGroup adGroup;

    private final Session2 session;

    final Handler handler;

    final Timer timer;

    TimerTask timerTask;

    private double lastPosition;

    public ProgressTracker(VideoView videoView, AdGroup adGroup, Session2 session) {
        // Bound to the main looper so handleMessage runs on the UI thread, although the Timer
        // fires on its own thread.
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.videoView = videoView;
        this.adGroup = adGroup;
        this.session = session;
        // -1 never matches a real position, so the first tick is always reported, including
        // position 0.
        this.lastPosition = -1.;
        // A daemon timer does not keep the process alive. stopTask cancels only the task, not this
        // Timer; the controller cancels it when the group finishes.
        this.timer = new Timer(TAG, true);
        this.timerTask = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        final int currentPosition = videoView.getCurrentPosition();
        // Reports only on change, so a paused or stalled video sends no repeated progress.
        if (currentPosition != lastPosition) {
            adGroup.config.onAdProgress(session, currentPosition);
            lastPosition = currentPosition;
        }
        return true;
    }

    public final void stopTask() {
        if (timerTask != null) {
            timerTask.cancel();
            // Clearing the field lets resumeCountdown schedule a new task. A cancelled TimerTask
            // cannot be scheduled again.
            timerTask = null;
        }
    }
}

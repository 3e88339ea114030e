package com.brarevio.player;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.brarevio.ad.core.AdController;
import com.brarevio.model.Creative2;
import com.brarevio.model.Rendition;
import com.brarevio.ad.tracking.AdEventTracker;
import com.brarevio.util.NoOpUtil;
import com.brarevio.v3.AdGroup;
import com.brarevio.v3.Session2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

/**
 * An {@link AdController} that handles video ads.
 */
public class VideoController extends AdController
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    private static final String TAG = "c";

    private final Session2.Marker sessionToken = Session2.getSessionToken();

    private final Creative2 creative;

    private Rendition rendition;

    protected final ViewHost host;

    private ProgressTracker progressTracker;

    private boolean impressionSent;

    private int savedPosition = 0;

    /**
     * Create this ad controller using the specified ViewHost
     *
     * @param ad     the ad this controller represents. must not be null.
     * @param config the ad group this ad belongs to
     * @param host   the ViewHost used to present our ad
     */
    public VideoController(Session2 ad, AdGroup config, ViewHost host) {
        super(ad, config, host);
        this.host = host;
        creative = Session2.getCreative(ad);
        impressionSent = false;
        // Only the rendition under "video/mp4" is used. If the primary media file has none,
        // rendition is null and the url lookup below throws.
        rendition = creative.getPrimaryMediaFile().renditions.get("video/mp4");

        // prepare the player view
        final VideoView videoView = host.getVideoView();

        // init the player view
        videoView.setOnPreparedListener(this);
        // Listeners are attached here, before loadAd sets the video path. This way prepare,
        // completion and error callbacks cannot fire unheard.
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        progressTracker = new ProgressTracker(videoView, adSession, ad);

        // The tracker gets the rendition url that is actually played.
        adSession.registerObserver(new AdEventTracker(config.prefs, ad, rendition.url));
    }

    @Override
    public final void loadAd() {
        super.loadAd();
        // Setup the VideoView
        host.getVideoView().setVideoPath(rendition.url);
    }

    @Override
    public final void resumeCountdown() {
        super.resumeCountdown();
        final VideoView video = host.getVideoView();
        if (!video.isPlaying()) {
            // Resumes where pauseCountdown left off. On the first play, savedPosition is 0.
            video.seekTo(savedPosition);
            video.start();
            // start the progress timer if it isn't running
            final ProgressTracker tracker = progressTracker;
            // A new task is scheduled only when none is running, so repeated resumes do not stack
            // ticks.
            if (tracker.timerTask == null) {
                tracker.timerTask = new TimerTask() {
                    @Override
                    public final void run() {
                        // The timer thread only posts a message. The handler reads the VideoView
                        // on the main thread.
                        tracker.handler.sendEmptyMessage(0);
                    }
                };
                // Ticks at once and then every 500 ms. A 10-second ad gets about 21 ticks, though
                // only position changes are reported.
                tracker.timer.scheduleAtFixedRate(tracker.timerTask, 0L, 500L);
            }
        }
    }

    @Override
    public final void pauseCountdown() {
        super.pauseCountdown();
        final VideoView video = host.getVideoView();
        if (video.isPlaying()) {
            // The position is saved before pausing so the next resume can seek back to it.
            savedPosition = video.getCurrentPosition();
            video.pause();
            progressTracker.stopTask();
        }
    }

    @Override
    public final void finishAd() {
        super.finishAd();
        host.getVideoView().stopPlayback();
        // Stopping is reported as a skip, whatever point playback had reached.
        adSession.config.onAdSkip(ad);
        progressTracker.stopTask();
    }

    // MediaPlayer.OnCompletionListener

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.setOnInfoListener(null);
        adSession.config.onAdComplete(ad);
        // No progress ticks follow completion.
        progressTracker.stopTask();
    }

    // MediaPlayer.OnErrorListener

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The error listener is removed so only the first error reaches the group.
        mp.setOnErrorListener(null);

        // For what=1 and extra=-1004 this gives "Error: 1--1004". Locale.ENGLISH keeps the digits
        // ASCII on any device locale.
        Error error = new Error(
                String.format(Locale.ENGLISH, "Error: %d-%d", what, extra));
        adSession.config.onAdError(ad, error);
        progressTracker.stopTask();

        // details about the error
        Map<String, String> details = new HashMap<>();
        details.put("dimension10", TAG);
        details.put("dimension9", error.getLocalizedMessage());
        NoOpUtil.doNothing();
        // Returning true marks the error as handled, so the completion listener is not called
        // afterwards.
        return true;
    }

    // MediaPlayer.OnPreparedListener

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setOnPreparedListener(null);
    }

    @Override
    public final void onAdProgress(Session2 ad, int millis) {
        super.onAdProgress(ad, millis);

        final VideoView video = host.getVideoView();
        // impressionSent makes onAdStart fire once per controller, on the first progress tick
        // while the video is actually playing.
        if (millis >= 0 && video.isPlaying() && !impressionSent) {
            impressionSent = true;
            adSession.config.onAdStart(ad);
        }
    }

    @Override
    public final void onAdStart(Session2 ad) {
        super.onAdStart(ad);
    }

    @Override
    public final void onAdComplete(Session2 ad) {
        super.onAdComplete(ad);
    }

    @Override
    public final void onAdSkip(Session2 ad) {
        super.onAdSkip(ad);
    }

    @Override
    public final void onAdError(Session2 ad, Error error) {
        super.onAdError(ad, error);
    }

    @Override
    public final void onGroupFinished() {
        super.onGroupFinished();
        // No ad of the group plays again: the progress timer's thread ends.
        progressTracker.timer.cancel();
    }

    @Override
    public final void onAdResume(Session2 ad) {
        super.onAdResume(ad);
    }

    /**
     * The hosts view for this video player controller.
     */
    interface ViewHost extends AdController.CloseButtonListener {

        /**
         * Retrieves an instance of {@link VideoView} to be used when playing back the video.
         *
         * @return a non-null {@link VideoView} to be used as part of the view hierarchy for this
         * Ad.
         */
        VideoView getVideoView();
    }
}

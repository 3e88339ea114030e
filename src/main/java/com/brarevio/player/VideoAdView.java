/*
 * Hosts a video ad. It builds a VideoView that refuses seeking, makes it the content view, and
 * passes load, play, pause and stop to a VideoController that drives playback through this host.
 */
package com.brarevio.player;

import android.content.Context;
import android.widget.VideoView;

import com.brarevio.v3.AdGroup;
import com.brarevio.v3.Session2;
import com.brarevio.v3.view.AdRendererView;

/**
 * An ad renderer view that plays a video ad in a nested {@link VideoView}.
 */
public final class VideoAdView extends AdRendererView implements VideoController.ViewHost {
    private final VideoView videoView;

    private final VideoController controller;

    public VideoAdView(Context context, Session2 session, AdGroup adGroup) {
        super(context, session, adGroup);

        videoView = new NonSeekableVideoView(context);
        setContentView(videoView);

        // This comes after videoView is assigned because the controller's constructor calls
        // getVideoView to attach its player listeners.
        controller = new VideoController(session, adGroup, this);
    }

    // AdRendererView

    @Override
    public final void load() {
        controller.loadAd();
    }

    @Override
    public final void play() {
        controller.resumeCountdown();
    }

    @Override
    public final void pause() {
        controller.pauseCountdown();
    }

    @Override
    public final void stop() {
        // Stopping ends playback and reports the ad to the group as skipped.
        controller.finishAd();
    }

    @Override
    public final void removeViews() {
        removeAllViews();
    }

    // ViewHost

    @Override
    public final VideoView getVideoView() {
        return videoView;
    }

    @Override
    public final void setCloseButtonVisible(boolean visible) {
        showCloseButton(visible);
    }
}

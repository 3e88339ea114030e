package com.brarevio.ad.core;

import android.util.Log;

import com.brarevio.v3.AdGroup;
import com.brarevio.v3.Session2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base class for advertising content
 */
public abstract class AdController implements AdGroup.AdGroupListener {
    private static final String logTag = "a";

    public interface CloseButtonListener{
        void setCloseButtonVisible(boolean visible);
    }

    protected Session2 ad;
    protected AdGroup adSession;
    Timer timer;

    protected CloseButtonListener closeListener;
    private int skippableTimeMs = -1;
    private volatile boolean countdownActive = false;
    private boolean paused = false;
    private int remainingSeconds = 0;

    protected Session2.Marker eventListener = Session2.getPlayerToken();

    /**
     * Constructor
     */
    public AdController(Session2 ad, AdGroup adSession, CloseButtonListener closeListener) {
        this.ad = ad;
        this.adSession = adSession;
        this.closeListener = closeListener;

        // Fetch configured value for skippable time
        String skipTimeStr = adSession.prefs.getPreferences().getString("skippableTime", Integer.toString(skippableTimeMs));

        try {
            // Convert skippable sec to ms
            skippableTimeMs = Integer.parseInt(skipTimeStr) * 1000;
        } catch (Exception e) {
            Log.w(logTag, "AdController::Exception::" + e.getMessage());
        }

        adSession.registerObserver(this);

        // Initializing Countdown function
        final double REMAINING_SEC_FACTOR = 1.75;

        // Determine how many seconds to count down
        remainingSeconds = (int) Math.ceil(ad.volume * REMAINING_SEC_FACTOR);

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (countdownActive) {
                    remainingSeconds--;

                    if (remainingSeconds <= 0) {
                        stopTimer();
                        // Show player close button
                        closeListener.setCloseButtonVisible(true);
                    }
                }
            }
        }, 0, 1000);
    }

    private synchronized void stopTimer(){
        countdownActive = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Triggered when an ad begins loading
     */
    public void loadAd(){
    }

    /**
     * Triggered when an ad starts displaying content
     * @param ad the ad session
     */
    @Override
    public void onAdStart(Session2 ad) {
        // Every controller of the group hears every ad: act only on this one
        if (ad != this.ad) return;
        closeListener.setCloseButtonVisible(false);
        countdownActive = true;
    }

    /**
     * Triggered when an ad ends displaying content
     * @param ad the ad session
     */
    @Override
    public void onAdComplete(Session2 ad) {
        if (ad != this.ad) return;
        stopTimer();
    }

    /**
     * Triggered when an error occurs during preload or playback
     * @param ad the ad session
     * @param error the error
     */
    @Override
    public void onAdError(Session2 ad, Error error) {
        if (ad != this.ad) return;
        stopTimer();
    }

    /**
     * Triggered when playback progresses
     */
    @Override
    public void onAdProgress(Session2 ad, int offsetMs) {
        if (ad != this.ad) return;
        if (skippableTimeMs >= 0) {
            if (offsetMs >= skippableTimeMs) {
                // Enable player close button
                closeListener.setCloseButtonVisible(true);
            }
        }
    }

    /**
     * Triggered when an ad resumes playback
     * @param ad the ad session
     */
    @Override
    public void onAdResume(Session2 ad){
    }

    /**
     * Triggered when an ad pauses playback
     */
    public void pauseCountdown(){
        countdownActive = false;
        paused = true;
    }

    public void resumeCountdown(){
        countdownActive = true;
        if (paused) {
            paused = false;
            adSession.config.onAdResume(ad);
        }
    }
    /**
     * Triggered to stop playback
     */
    public void finishAd(){}

    /**
     * Triggered when an ad is skipped
     * @param ad the ad session
     */
    @Override
    public void onAdSkip(Session2 ad) {
        if (ad != this.ad) return;
        stopTimer();
    }

    /**
     * Triggered when group ends playback
     */
    @Override
    public void onGroupFinished() {
        stopTimer();
    }
}

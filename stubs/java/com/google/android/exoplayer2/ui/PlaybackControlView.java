package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for ExoPlayer 2's PlaybackControlView: the controller layer of a
 * {@link SimpleExoPlayerView}. It starts hidden; once shown it hides itself after the show
 * timeout (none when the timeout is 0 or less), and tells its listener of each change.
 */
public class PlaybackControlView extends FrameLayout {

  /** Stand-in for PlaybackControlView.VisibilityListener. */
  public interface VisibilityListener {
    void onVisibilityChange(int visibility);
  }

  /** The show timeout until one is set, in ms. */
  public static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;

  private final Runnable hideAction = this::hide;
  private int showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
  private VisibilityListener visibilityListener;

  public PlaybackControlView(Context context) {
    super(context);
    setVisibility(GONE);
  }

  void setShowTimeoutMs(int showTimeoutMs) {
    this.showTimeoutMs = showTimeoutMs;
  }

  int getShowTimeoutMs() {
    return showTimeoutMs;
  }

  void setVisibilityListener(VisibilityListener listener) {
    this.visibilityListener = listener;
  }

  void show() {
    changeVisibility(VISIBLE);
    removeCallbacks(hideAction);
    if (showTimeoutMs > 0) {
      postDelayed(hideAction, showTimeoutMs);
    }
  }

  void hide() {
    removeCallbacks(hideAction);
    changeVisibility(GONE);
  }

  private void changeVisibility(int visibility) {
    if (getVisibility() != visibility) {
      setVisibility(visibility);
      if (visibilityListener != null) {
        visibilityListener.onVisibilityChange(visibility);
      }
    }
  }
}

package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.z;

/**
 * Stand-in for ExoPlayer 2's SimpleExoPlayerView: a FrameLayout that holds a player and a
 * controller layer ({@link PlaybackControlView}). Views declared inside it in a layout go into
 * the controller, so they show and hide with it. A touch toggles the controller.
 */
public class SimpleExoPlayerView extends FrameLayout {

  private final PlaybackControlView controller;
  private boolean useController = true;
  private z player;

  public SimpleExoPlayerView(Context context) {
    this(context, null);
  }

  public SimpleExoPlayerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    controller = new PlaybackControlView(context);
    addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    while (getChildCount() > 1) {
      View child = getChildAt(1);
      removeViewAt(1);
      controller.addView(child);
    }
  }

  public z getPlayer() {
    return player;
  }

  public void setPlayer(z player) {
    this.player = player;
  }

  public boolean getUseController() {
    return useController;
  }

  /** With false the controller is hidden and stays hidden. */
  public void setUseController(boolean useController) {
    this.useController = useController;
    if (!useController) {
      controller.hide();
    }
  }

  public int getControllerShowTimeoutMs() {
    return controller.getShowTimeoutMs();
  }

  public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
    controller.setShowTimeoutMs(controllerShowTimeoutMs);
  }

  public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
    controller.setVisibilityListener(listener);
  }

  /** showController. */
  public void a() {
    if (useController) {
      controller.show();
    }
  }

  /** hideController. */
  public void b() {
    controller.hide();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!useController || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
      return false;
    }
    if (controller.getVisibility() == VISIBLE) {
      b();
    } else {
      a();
    }
    return true;
  }
}

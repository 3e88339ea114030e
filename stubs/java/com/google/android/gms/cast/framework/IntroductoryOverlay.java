package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Google Cast framework (not served): a one-line overlay that introduces the cast
 * button, added over the activity's content until it is removed. A single-time overlay is shown
 * once for the application (kept in its preferences), never again.
 */
public class IntroductoryOverlay {

  public interface OnOverlayDismissedListener {
    void onOverlayDismissed();
  }

  private final Activity activity;
  private final TextView view;
  private final OnOverlayDismissedListener listener;
  private final boolean singleTime;

  private IntroductoryOverlay(Builder builder) {
    activity = builder.activity;
    listener = builder.listener;
    singleTime = builder.singleTime;
    view = new TextView(activity);
    view.setText(builder.title);
    view.setBackgroundColor(builder.color == 0 ? 0 : activity.getResources().getColor(builder.color));
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        remove();
      }
    });
  }

  public void show() {
    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    SharedPreferences shown = activity.getSharedPreferences("cast_introductory_overlay", Context.MODE_PRIVATE);
    if (singleTime && shown.getBoolean("shown", false)) {
      return;
    }
    if (view.getParent() == null && content != null) {
      content.addView(view);
      if (singleTime) {
        shown.edit().putBoolean("shown", true).apply();
      }
    }
  }

  public void remove() {
    if (view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeView(view);
      if (listener != null) {
        listener.onOverlayDismissed();
      }
    }
  }

  public static class Builder {
    private final Activity activity;
    private String title = "";
    private int color;
    private boolean singleTime;
    private OnOverlayDismissedListener listener;

    /**
     * The anchor view is taken but never kept, so this overlay is only a line of text laid over
     * the activity's content. The framework's overlay uses the anchor to place a highlight around
     * the cast button.
     */
    public Builder(Activity activity, View anchor) {
      this.activity = activity;
    }

    public Builder setTitleText(String title) {
      this.title = title;
      return this;
    }

    public Builder setOverlayColor(int colorRes) {
      this.color = colorRes;
      return this;
    }

    public Builder setSingleTime() {
      this.singleTime = true;
      return this;
    }

    public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
      this.listener = listener;
      return this;
    }

    public IntroductoryOverlay build() {
      return new IntroductoryOverlay(this);
    }
  }
}

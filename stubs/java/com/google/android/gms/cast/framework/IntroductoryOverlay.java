package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Google Cast framework (not served): a one-line overlay that introduces the cast
 * button, added over the activity's content until it is removed.
 */
public class IntroductoryOverlay {

  public interface OnOverlayDismissedListener {
    void onOverlayDismissed();
  }

  private final Activity activity;
  private final TextView view;
  private final OnOverlayDismissedListener listener;

  private IntroductoryOverlay(Builder builder) {
    activity = builder.activity;
    listener = builder.listener;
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
    if (view.getParent() == null && content != null) {
      content.addView(view);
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
    private OnOverlayDismissedListener listener;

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

package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

/**
 * Stand-in for ExoPlayer 2's DefaultTimeBar: a plain View that holds the ad group markers it is
 * given (times in ms and whether each was played).
 */
public class DefaultTimeBar extends View {

  private long[] adGroupTimesMs = new long[0];
  private boolean[] playedAdGroups = new boolean[0];

  public DefaultTimeBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Sets the first adGroupCount ad markers; null arrays clear them. */
  public void setAdGroupTimesMs(long[] adGroupTimesMs, boolean[] playedAdGroups, int adGroupCount) {
    this.adGroupTimesMs = adGroupTimesMs == null ? new long[0]
        : Arrays.copyOf(adGroupTimesMs, adGroupCount);
    this.playedAdGroups = playedAdGroups == null ? new boolean[0]
        : Arrays.copyOf(playedAdGroups, adGroupCount);
    invalidate();
  }
}

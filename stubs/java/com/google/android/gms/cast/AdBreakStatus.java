package com.google.android.gms.cast;

/** Stand-in for the Google Cast framework (not served): where the receiver is inside an ad break. */
public class AdBreakStatus {
  private final long currentBreakTimeInMs;

  public AdBreakStatus(long currentBreakTimeInMs) {
    this.currentBreakTimeInMs = currentBreakTimeInMs;
  }

  public long getCurrentBreakTimeInMs() {
    return currentBreakTimeInMs;
  }
}

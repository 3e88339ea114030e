package com.google.android.exoplayer2.k;

/** Stand-in for ExoPlayer 2's AdaptiveTrackSelection (obfuscated k.a_2): only its factory is named. */
public final class a_2 {

  private a_2() {}

  /**
   * Stand-in for AdaptiveTrackSelection.Factory. The stand-in has one quality per track, so there
   * is nothing to adapt; the factory only holds the bandwidth meter it was given, if any.
   */
  public static final class a_3 {
    final com.google.android.exoplayer2.l.m bandwidthMeter;

    public a_3() {
      this(null);
    }

    public a_3(com.google.android.exoplayer2.l.m bandwidthMeter) {
      this.bandwidthMeter = bandwidthMeter;
    }
  }
}

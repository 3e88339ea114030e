package com.google.android.exoplayer2.l;

/**
 * Stand-in for ExoPlayer 2's DefaultBandwidthMeter (obfuscated l.m). The stand-in transfers no
 * media, so it has nothing to measure.
 */
public final class m implements d {
  public m() {}
}

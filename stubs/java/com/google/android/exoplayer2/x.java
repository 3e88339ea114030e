package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's PlaybackParameters (obfuscated x). The stand-in plays at normal
 * speed only, so none is ever made and the listener callback taking one is never called.
 */
public final class x {
  private x() {}
}

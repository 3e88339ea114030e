package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2's Timeline (obfuscated ah): one window of a known duration. */
public final class ah {

  final long durationMs;

  ah(long durationMs) {
    this.durationMs = durationMs;
  }
}

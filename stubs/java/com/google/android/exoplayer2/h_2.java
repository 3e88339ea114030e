package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2's ExoPlaybackException (obfuscated h_2). */
public final class h_2 extends Exception {

  static final int TYPE_SOURCE = 0;

  /** 0 source, 1 renderer, 2 unexpected. */
  public final int type;

  h_2(int type, Throwable cause) {
    super(cause);
    this.type = type;
  }
}

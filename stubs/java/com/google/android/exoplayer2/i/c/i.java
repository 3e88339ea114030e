package com.google.android.exoplayer2.i.c;

/** Stand-in for ExoPlayer 2's DefaultDashChunkSource (obfuscated i.c.i): only its factory is named. */
public final class i {

  private i() {}

  /** Stand-in for DefaultDashChunkSource.Factory. */
  public static final class a_2 {
    public a_2(com.google.android.exoplayer2.l.r dataSourceFactory) {}
  }
}

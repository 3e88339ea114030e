package com.google.android.exoplayer2.l;

/**
 * Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory (obfuscated l.r). Media are not
 * fetched, so it only holds what a request would carry.
 */
public final class r {

  final String userAgent;
  final boolean allowCrossProtocolRedirects;

  public r(String userAgent, m listener) {
    this(userAgent, listener, false);
  }

  public r(String userAgent, m listener, boolean allowCrossProtocolRedirects) {
    this.userAgent = userAgent;
    this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
  }
}

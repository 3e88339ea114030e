package com.google.android.exoplayer2.l;

import android.content.Context;

/** Stand-in for ExoPlayer 2's DefaultDataSourceFactory (obfuscated l.p): wraps an HTTP factory. */
public final class p {

  final r baseFactory;

  public p(Context context, m listener, r baseFactory) {
    this.baseFactory = baseFactory;
  }
}

package com.google.android.exoplayer2.i.d;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.i.o;
import com.google.android.exoplayer2.i.p;

/** Stand-in for ExoPlayer 2's HlsMediaSource (obfuscated i.d.j). */
public final class j extends o {

  j(Uri uri, Handler handler, p listener) {
    super(uri, handler, listener, null);
  }

  /** Stand-in for HlsMediaSource.Factory. */
  public static final class a_2 {
    public a_2(com.google.android.exoplayer2.l.r dataSourceFactory) {}

    /** createMediaSource(uri, eventHandler, eventListener). */
    public o a(Uri uri, Handler handler, p listener) {
      return new j(uri, handler, listener);
    }
  }
}

package com.google.android.exoplayer2.i.c;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.i.o;
import com.google.android.exoplayer2.i.p;

/** Stand-in for ExoPlayer 2's DashMediaSource (obfuscated i.c.d). */
public final class d extends o {

  d(Uri uri, Handler handler, p listener) {
    super(uri, handler, listener, null);
  }

  /** Stand-in for DashMediaSource.Factory. */
  public static final class c {
    /**
     * Both factories are ignored here; ExoPlayer's Factory keeps them for loading.
     */
    public c(i.a_2 chunkSourceFactory, com.google.android.exoplayer2.l.p manifestDataSourceFactory) {}

    /** createMediaSource(uri, eventHandler, eventListener). */
    public o a(Uri uri, Handler handler, p listener) {
      return new d(uri, handler, listener);
    }
  }
}

package com.google.android.exoplayer2.i;

import android.net.Uri;
import android.os.Handler;

/** Stand-in for ExoPlayer 2's ExtractorMediaSource (obfuscated i.m): a progressive file (mp3, mp4). */
public final class m extends o {

  m(Uri uri, Handler handler, p listener) {
    super(uri, handler, listener, null);
  }

  /** Stand-in for ExtractorMediaSource.Factory. */
  public static final class a_2 {
    public a_2(com.google.android.exoplayer2.l.r dataSourceFactory) {}

    /** createMediaSource(uri, eventHandler, eventListener). */
    public o a(Uri uri, Handler handler, p listener) {
      return new m(uri, handler, listener);
    }
  }
}

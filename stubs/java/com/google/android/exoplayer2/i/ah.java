package com.google.android.exoplayer2.i;

import android.net.Uri;

/** Stand-in for ExoPlayer 2's SingleSampleMediaSource (obfuscated i.ah), e.g. sidecar captions. */
public final class ah extends o {

  ah(Uri uri, com.google.android.exoplayer2.o format) {
    super(uri, null, null, format);
  }

  /** Stand-in for SingleSampleMediaSource.Factory. */
  public static final class a_2 {
    public a_2(com.google.android.exoplayer2.l.r dataSourceFactory) {}

    /** createMediaSource(uri, format). */
    public o a(Uri uri, com.google.android.exoplayer2.o format) {
      return new ah(uri, format);
    }
  }
}

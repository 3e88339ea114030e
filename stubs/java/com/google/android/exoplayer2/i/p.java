package com.google.android.exoplayer2.i;

import android.net.Uri;

import java.io.IOException;

/** Stand-in for ExoPlayer 2's MediaSourceEventListener (obfuscated i.p). */
public interface p {

  /** Stand-in for LoadEventInfo: what was loaded. */
  final class b_2 {
    final Uri uri;

    b_2(Uri uri) {
      this.uri = uri;
    }
  }

  /** Stand-in for MediaLoadData: the track format of the loaded data, null when none. */
  final class c {
    public final com.google.android.exoplayer2.o c;

    c(com.google.android.exoplayer2.o trackFormat) {
      this.c = trackFormat;
    }
  }

  /** Media period created. */
  void a(int windowIndex, o.a_2 mediaPeriodId);

  /** Media period released. */
  void b(int windowIndex, o.a_2 mediaPeriodId);

  /** Reading started. */
  void c(int windowIndex, o.a_2 mediaPeriodId);

  /** Load started. */
  void a(int windowIndex, o.a_2 mediaPeriodId, b_2 loadEventInfo, c mediaLoadData);

  /** Load completed. */
  void b(int windowIndex, o.a_2 mediaPeriodId, b_2 loadEventInfo, c mediaLoadData);

  /** Load canceled. */
  void c(int windowIndex, o.a_2 mediaPeriodId, b_2 loadEventInfo, c mediaLoadData);

  /** Load failed. */
  void a(int windowIndex, o.a_2 mediaPeriodId, b_2 loadEventInfo, c mediaLoadData,
      IOException error, boolean wasCanceled);

  /** Upstream discarded. */
  void a(int windowIndex, o.a_2 mediaPeriodId, c mediaLoadData);

  /** Downstream format changed. */
  void b(int windowIndex, o.a_2 mediaPeriodId, c mediaLoadData);
}

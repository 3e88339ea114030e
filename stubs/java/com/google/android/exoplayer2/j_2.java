package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in for ExoPlayer 2's ExoPlayerFactory (obfuscated j_2). */
public final class j_2 {

  private j_2() {}

  /** newSimpleInstance(renderersFactory, trackSelector). */
  public static ag a(g_2 renderersFactory, com.google.android.exoplayer2.k.c trackSelector) {
    return new ag(renderersFactory, trackSelector);
  }

  /** newSimpleInstance(context, trackSelector), without DRM. */
  public static ag a(Context context, com.google.android.exoplayer2.k.c trackSelector) {
    return new ag(new g_2(context, null), trackSelector);
  }
}

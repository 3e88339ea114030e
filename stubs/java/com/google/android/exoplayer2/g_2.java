package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 2's DefaultRenderersFactory (obfuscated g_2): the player's renderers,
 * by type (2 video, 1 audio, 3 text, 4 metadata), and the DRM session manager, if any.
 */
public final class g_2 {

  final int[] rendererTypes = {2, 1, 3, 4};
  final com.google.android.exoplayer2.d.j drmSessionManager;

  public g_2(Context context, com.google.android.exoplayer2.d.j drmSessionManager) {
    this.drmSessionManager = drmSessionManager;
  }
}

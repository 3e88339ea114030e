package com.google.android.exoplayer2.d;

import java.util.UUID;

/** Stand-in for ExoPlayer 2's FrameworkMediaDrm (obfuscated d.s): the DRM scheme in use. */
public final class s {

  final UUID uuid;

  private s(UUID uuid) {
    this.uuid = uuid;
  }

  /** newInstance(uuid). */
  public static s a(UUID uuid) {
    return new s(uuid);
  }
}

package com.google.android.exoplayer2;

import java.util.UUID;

/** Stand-in for ExoPlayer 2's C (constants): only the DRM scheme id the client names. */
public final class C {

  /** The Widevine DRM system id (the common, published DASH-IF system id). */
  public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

  private C() {}
}

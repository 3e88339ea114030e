package com.google.android.gms.cast;

/** Stand-in for the Google Cast framework (not served): only the members the app calls. */
public final class CastMediaControlIntent {
  /** The id of Google's default media receiver. */
  public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

  private CastMediaControlIntent() {}
}

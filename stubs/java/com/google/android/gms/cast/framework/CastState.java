package com.google.android.gms.cast.framework;

/** Stand-in for the Google Cast framework (not served): the cast states the app tells apart. */
public final class CastState {
  private CastState() {}

  public static final int NO_DEVICES_AVAILABLE = 1;
  public static final int NOT_CONNECTED = 2;
  public static final int CONNECTING = 3;
  public static final int CONNECTED = 4;
}

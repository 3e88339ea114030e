package com.google.android.gms.cast.framework;

/** Stand-in for the Google Cast framework (not served): holds the current session, if any. */
public class SessionManager {
  private CastSession currentCastSession;

  /** Null until a cast device is connected; no cast device is reachable here. */
  public CastSession getCurrentCastSession() {
    return currentCastSession;
  }
}

package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Google Cast framework (not served): holds the current session, if any, and the listeners to sessions. */
public class SessionManager {
  private CastSession currentCastSession;
  private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();

  /** Null until a cast device is connected; no cast device is reachable here. */
  public CastSession getCurrentCastSession() {
    return currentCastSession;
  }

  @SuppressWarnings("unchecked")
  public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
    if (listener != null && !listeners.contains(listener)) {
      listeners.add((SessionManagerListener<CastSession>) (SessionManagerListener<?>) listener);
    }
  }

  public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
    listeners.remove(listener);
  }
}

package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Google Cast framework (not served): holds the current session, if any, and the listeners to sessions. */
public class SessionManager {
  private final CastContext castContext;
  private CastSession currentCastSession;
  private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
  private int sessions;

  SessionManager(CastContext castContext) {
    this.castContext = castContext;
  }

  /** Null until a session is started with a reachable cast device. */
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

  /**
   * Stand-in control (a test's own call, as the user picking the device in the cast dialog): connects
   * a session to the reachable device and tells the listeners; the current one if already connected.
   */
  public CastSession startSession() {
    if (castContext.getCastState() == CastState.NO_DEVICES_AVAILABLE) {
      throw new IllegalStateException("no cast device in reach");
    }
    if (currentCastSession != null) {
      return currentCastSession;
    }
    CastSession session = new CastSession();
    castContext.setCastState(CastState.CONNECTING);
    tell(listener -> listener.onSessionStarting(session));
    session.setConnected(true);
    currentCastSession = session;
    String sessionId = "session-" + (++sessions);
    tell(listener -> listener.onSessionStarted(session, sessionId));
    castContext.setCastState(CastState.CONNECTED);
    return session;
  }

  /** Ends the current session, if any, and tells the listeners; the device stays in reach. */
  public void endCurrentSession(boolean stopCasting) {
    CastSession session = currentCastSession;
    if (session == null) {
      return;
    }
    tell(listener -> listener.onSessionEnding(session));
    session.setConnected(false);
    currentCastSession = null;
    tell(listener -> listener.onSessionEnded(session, 0));
    castContext.setCastState(CastState.NOT_CONNECTED);
  }

  private void tell(java.util.function.Consumer<SessionManagerListener<CastSession>> event) {
    for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
      event.accept(listener);
    }
  }
}

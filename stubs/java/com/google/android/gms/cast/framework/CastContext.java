package com.google.android.gms.cast.framework;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Cast framework (not served): the shared cast context. No cast device is
 * reachable here, so the state stays NO_DEVICES_AVAILABLE; listeners are kept and told on change.
 */
public class CastContext {
  private static CastContext sharedInstance;

  private final SessionManager sessionManager = new SessionManager();
  private final List<CastStateListener> listeners = new ArrayList<>();
  private int castState = CastState.NO_DEVICES_AVAILABLE;

  public static synchronized CastContext getSharedInstance(Context context) {
    if (sharedInstance == null) {
      sharedInstance = new CastContext();
    }
    return sharedInstance;
  }

  public SessionManager getSessionManager() {
    return sessionManager;
  }

  public int getCastState() {
    return castState;
  }

  public void addCastStateListener(CastStateListener listener) {
    listeners.add(listener);
  }

  public void removeCastStateListener(CastStateListener listener) {
    listeners.remove(listener);
  }
}

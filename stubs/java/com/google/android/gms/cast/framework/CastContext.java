package com.google.android.gms.cast.framework;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Cast framework (not served): the shared cast context of the application.
 * No cast device is reachable here unless a test's own call brings one (setDeviceAvailable); the
 * state follows the device and its session, and the listeners are told on each change.
 */
public class CastContext {
  private static CastContext sharedInstance;

  private final Context applicationContext;
  private final SessionManager sessionManager = new SessionManager(this);
  private final List<CastStateListener> listeners = new ArrayList<>();
  private int castState = CastState.NO_DEVICES_AVAILABLE;

  private CastContext(Context applicationContext) {
    this.applicationContext = applicationContext;
  }

  /** One per application: a new application (as a new process) gets a new context. */
  public static synchronized CastContext getSharedInstance(Context context) {
    Context application = context.getApplicationContext();
    if (sharedInstance == null || sharedInstance.applicationContext != application) {
      sharedInstance = new CastContext(application);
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

  /** Stand-in control (a test's own call): a cast device comes into reach, or leaves it (ending its session). */
  public void setDeviceAvailable(boolean available) {
    if (!available) {
      sessionManager.endCurrentSession(true);
    }
    setCastState(available ? (sessionManager.getCurrentCastSession() != null ? CastState.CONNECTED : CastState.NOT_CONNECTED)
        : CastState.NO_DEVICES_AVAILABLE);
  }

  void setCastState(int state) {
    if (state == castState) {
      return;
    }
    castState = state;
    for (CastStateListener listener : new ArrayList<>(listeners)) {
      listener.onCastStateChanged(state);
    }
  }
}

package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/** Stand-in for the Google Cast framework (not served): a session with a cast device and its media client. */
public class CastSession {
  private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
  private boolean connected;

  public boolean isConnected() {
    return connected;
  }

  /** Null unless the session is connected, as with the framework. */
  public RemoteMediaClient getRemoteMediaClient() {
    return connected ? remoteMediaClient : null;
  }

  void setConnected(boolean connected) {
    this.connected = connected;
  }
}

package com.google.android.gms.cast.framework;

/** Stand-in for the Google Cast framework (not served): listens to a session manager's sessions. */
public interface SessionManagerListener<T> {
}

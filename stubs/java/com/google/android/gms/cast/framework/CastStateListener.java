package com.google.android.gms.cast.framework;

/** Stand-in for the Google Cast framework (not served): told when the cast state changes. */
public interface CastStateListener {
  void onCastStateChanged(int newState);
}

package com.google.android.gms.cast.framework;

/** Stand-in for the Google Cast framework (not served): only the members the app calls. The app only names the type. */
public abstract class SessionProvider {
}

package com.google.android.gms.cast.framework;

/** Stand-in for the Google Cast framework (not served): a session with a cast device. */
public class CastSession {
}

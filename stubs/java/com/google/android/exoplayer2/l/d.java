package com.google.android.exoplayer2.l;

/** Stand-in for ExoPlayer 2's BandwidthMeter (obfuscated l.d): a type handed to analytics. */
public interface d {
}

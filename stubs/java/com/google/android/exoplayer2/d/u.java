package com.google.android.exoplayer2.d;

/**
 * Stand-in for ExoPlayer 2's HttpMediaDrmCallback (obfuscated d.u): holds the license server
 * URL. No license is requested: the stand-in decrypts nothing.
 */
public final class u {

  final String licenseUrl;

  public u(String licenseUrl, com.google.android.exoplayer2.l.r dataSourceFactory) {
    this.licenseUrl = licenseUrl;
  }
}

package com.google.android.exoplayer2.m;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Stand-in for ExoPlayer 2's Util (obfuscated m.af): only getUserAgent. */
public final class af {

  private af() {}

  /** getUserAgent: "appName/versionName (Linux;Android release)". */
  public static String a(Context context, String applicationName) {
    String versionName;
    try {
      versionName = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      versionName = "?";
    }
    // Unlike ExoPlayer, no trailing ExoPlayerLib version is appended here.
    return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
  }
}

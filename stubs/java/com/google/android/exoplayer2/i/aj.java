package com.google.android.exoplayer2.i;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ExoPlayer 2's TrackGroupArray (obfuscated i.aj): the tracks of a source. */
public final class aj {

  final List<com.google.android.exoplayer2.o> formats;

  public aj(List<com.google.android.exoplayer2.o> formats) {
    this.formats = new ArrayList<>(formats);
  }
}

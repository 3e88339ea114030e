package com.google.android.exoplayer2.k;

import java.util.Arrays;

/**
 * Stand-in for ExoPlayer 2's TrackSelectionArray (obfuscated k.g): per renderer, the format of
 * the selected track, or null when the renderer plays nothing.
 */
public final class g {

  final com.google.android.exoplayer2.o[] selections;

  public g(com.google.android.exoplayer2.o[] selections) {
    this.selections = selections.clone();
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof g && Arrays.equals(selections, ((g) other).selections);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(selections);
  }
}

package com.google.android.exoplayer2.i;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2's MergingMediaSource (obfuscated i.aa): plays its sources together.
 * Its duration is the first source's; it fails when any of them fails.
 */
public final class aa extends o {

  private final o[] sources;

  public aa(o... sources) {
    super(null, null, null, null);
    this.sources = sources.clone();
  }

  @Override
  public long load(int windowIndex) throws IOException {
    long durationMs = 0;
    for (int i = 0; i < sources.length; i++) {
      long sourceDurationMs = sources[i].load(windowIndex);
      if (i == 0) {
        durationMs = sourceDurationMs;
      }
    }
    return durationMs;
  }

  @Override
  public void release() {
    for (o source : sources) {
      source.release();
    }
  }

  @Override
  public List<com.google.android.exoplayer2.o> trackFormats() {
    List<com.google.android.exoplayer2.o> formats = new ArrayList<>();
    for (o source : sources) {
      formats.addAll(source.trackFormats());
    }
    return formats;
  }
}

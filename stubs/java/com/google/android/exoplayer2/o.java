package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2's Format (obfuscated o): a track's sample type and bitrate. */
public final class o {

  /** Bitrate in bits per second, or -1 when unknown. */
  public final int c;

  final String sampleMimeType;

  private o(String sampleMimeType, int bitrate) {
    this.sampleMimeType = sampleMimeType;
    this.c = bitrate;
  }

  /**
   * createTextSampleFormat(id, sampleMimeType, selectionFlags, language). The stand-in selects
   * tracks by type only, so the id, flags and language are not kept.
   */
  public static o a(String id, String sampleMimeType, int selectionFlags, String language) {
    return new o(sampleMimeType, -1);
  }

  /** The renderer type this track plays on: 1 audio, 2 video, 3 text, or -1 when unknown. */
  int trackType() {
    String mime = sampleMimeType;
    if (mime == null) {
      return -1;
    }
    if (mime.startsWith("video/")) {
      return 2;
    }
    if (mime.startsWith("audio/")) {
      return 1;
    }
    if (mime.startsWith("text/") || mime.equals("application/x-subrip")
        || mime.equals("application/ttml+xml")) {
      return 3;
    }
    return -1;
  }
}

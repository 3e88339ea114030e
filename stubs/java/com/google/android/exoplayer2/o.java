package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2's Format (obfuscated o): a track's sample type and language. */
public final class o {

  /** Bitrate in bits per second, or -1 when unknown. */
  public final int c;

  final String id;
  final String sampleMimeType;
  final int selectionFlags;
  final String language;

  private o(String id, String sampleMimeType, int bitrate, int selectionFlags, String language) {
    this.id = id;
    this.sampleMimeType = sampleMimeType;
    this.c = bitrate;
    this.selectionFlags = selectionFlags;
    this.language = language;
  }

  /** createTextSampleFormat(id, sampleMimeType, selectionFlags, language). */
  public static o a(String id, String sampleMimeType, int selectionFlags, String language) {
    return new o(id, sampleMimeType, -1, selectionFlags, language);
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

package com.google.android.exoplayer2.i;

import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2's MediaSource (obfuscated i.o). Nothing is fetched: a source works
 * out its duration from its URI, from the query parameter {@link #DURATION_PARAMETER} (seconds)
 * or else {@link #DEFAULT_DURATION_MS}. A URI without a scheme, or a duration that is not a
 * non-negative number, cannot be loaded and fails with an IOException (a source error).
 * Load events go to the listener on the handler given to the factory.
 */
public abstract class o {

  /** The URI query parameter that gives a source's duration, in seconds. */
  public static final String DURATION_PARAMETER = "duration";

  /** The duration of a source whose URI names none: ten minutes. */
  public static final long DEFAULT_DURATION_MS = 10 * 60 * 1000L;

  /** Stand-in for MediaPeriodId: the period (window) a load belongs to. */
  public static final class a_2 {
    final int periodIndex;

    a_2(int periodIndex) {
      this.periodIndex = periodIndex;
    }
  }

  private final Uri uri;
  private final Handler handler;
  private final p listener;
  private final com.google.android.exoplayer2.o format;
  private a_2 period;

  protected o(Uri uri, Handler handler, p listener, com.google.android.exoplayer2.o format) {
    this.uri = uri;
    this.handler = handler;
    this.listener = listener;
    this.format = format;
  }

  /**
   * Called by the player when its buffering is over: reports the load to the listener and returns
   * the duration in ms, or throws when the URI cannot be loaded.
   */
  public long load(int windowIndex) throws IOException {
    final int window = windowIndex;
    final a_2 id = new a_2(windowIndex);
    final p.b_2 info = new p.b_2(uri);
    final p.c data = new p.c(format);
    period = id;
    post(l -> l.a(window, id));
    post(l -> l.a(window, id, info, data));
    try {
      long durationMs = durationMs(uri);
      post(l -> l.b(window, id, info, data));
      post(l -> l.c(window, id));
      return durationMs;
    } catch (IOException e) {
      post(l -> l.a(window, id, info, data, e, false));
      throw e;
    }
  }

  /** Called by the player when it drops this source. */
  public void release() {
    final a_2 id = period;
    if (id != null) {
      period = null;
      post(l -> l.b(id.periodIndex, id));
    }
  }

  /** The tracks this source holds: the sample format it was made with, if any. */
  public List<com.google.android.exoplayer2.o> trackFormats() {
    return format == null ? Collections.emptyList() : Collections.singletonList(format);
  }

  private void post(final Event event) {
    if (handler != null && listener != null) {
      handler.post(() -> event.send(listener));
    }
  }

  private interface Event {
    void send(p listener);
  }

  static long durationMs(Uri uri) throws IOException {
    if (uri == null || uri.getScheme() == null || uri.getScheme().isEmpty()) {
      throw new IOException("Cannot open " + uri + ": no scheme");
    }
    String seconds = uri.isHierarchical() ? uri.getQueryParameter(DURATION_PARAMETER) : null;
    if (seconds == null) {
      return DEFAULT_DURATION_MS;
    }
    double value;
    try {
      value = Double.parseDouble(seconds);
    } catch (NumberFormatException e) {
      throw new IOException("Bad duration in " + uri, e);
    }
    if (!(value >= 0) || Double.isInfinite(value)) {
      throw new IOException("Bad duration in " + uri);
    }
    return Math.round(value * 1000);
  }
}

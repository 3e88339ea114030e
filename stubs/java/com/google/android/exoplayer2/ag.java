package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.i.aj;
import com.google.android.exoplayer2.i.o;
import com.google.android.exoplayer2.k.g;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (obfuscated ag). It decodes nothing; it keeps a
 * player's state on the main Looper: prepare goes idle (1) -> buffering (2) -> ready (3) after
 * {@link #BUFFERING_MS}, or fails with a source error; while ready with playWhenReady the
 * position follows the clock (SystemClock.uptimeMillis, which Robolectric's shadow looper
 * advances) and the player ends (4) at the source's duration; a seek buffers again for
 * {@link #BUFFERING_MS}. Listeners (a set: adding one twice keeps one) hear every change.
 */
public final class ag implements z {

  /** How long a prepare or a seek buffers before the player is ready, in ms. */
  public static final long BUFFERING_MS = 200L;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final CopyOnWriteArraySet<z.a_2> listeners = new CopyOnWriteArraySet<>();
  private final g_2 renderers;
  private final com.google.android.exoplayer2.k.c trackSelector;

  private final Runnable loadDone = this::onLoaded;
  private final Runnable seekDone = () -> setState(3);
  private final Runnable endReached = this::onEnd;

  private o source;
  private boolean sourceLoaded;
  private boolean loading;
  private boolean released;
  private int state = 1;
  private boolean playWhenReady;
  private float volume = 1f;
  private int windowIndex;
  private long positionMs;
  private long durationMs;
  /** The clock time from which the position moves, or -1 while it stands still. */
  private long movingSinceMs = -1;
  private List<com.google.android.exoplayer2.o> trackFormats = Arrays.asList();
  private g selections;

  ag(g_2 renderers, com.google.android.exoplayer2.k.c trackSelector) {
    this.renderers = renderers;
    this.trackSelector = trackSelector;
    this.selections = new g(new com.google.android.exoplayer2.o[renderers.rendererTypes.length]);
    trackSelector.init(() -> handler.post(() -> selectTracks(false)));
  }

  /** addListener. */
  public void a(z.a_2 listener) {
    listeners.add(listener);
  }

  /** removeListener. */
  public void b(z.a_2 listener) {
    listeners.remove(listener);
  }

  /** getPlaybackState: 1 idle, 2 buffering, 3 ready, 4 ended. */
  public int d() {
    return state;
  }

  @Override
  public boolean f() {
    return playWhenReady;
  }

  /** getCurrentPosition, in ms. */
  public long n() {
    if (movingSinceMs < 0) {
      return positionMs;
    }
    return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - movingSinceMs);
  }

  /** getDuration, in ms; 0 until a source has been loaded. */
  public long m() {
    return durationMs;
  }

  /** getBufferedPosition, in ms: nothing is fetched, so a loaded source is buffered to its end. */
  public long e() {
    return sourceLoaded ? durationMs : n();
  }

  /** getCurrentWindowIndex. */
  public int j() {
    return windowIndex;
  }

  /** getVolume. */
  public float x() {
    return volume;
  }

  /** setVolume. */
  public void a(float volume) {
    this.volume = volume;
  }

  /** getRendererCount. */
  public int z() {
    return renderers.rendererTypes.length;
  }

  /** getRendererType: 2 video, 1 audio, 3 text, 4 metadata. */
  public int b(int rendererIndex) {
    return renderers.rendererTypes[rendererIndex];
  }

  /** setPlayWhenReady. */
  public void a(boolean playWhenReady) {
    if (released || this.playWhenReady == playWhenReady) {
      return;
    }
    holdPosition();
    this.playWhenReady = playWhenReady;
    scheduleEnd();
    for (z.a_2 listener : listeners) {
      listener.a(playWhenReady, state);
    }
  }

  /** prepare(mediaSource, resetPosition): loads the source, buffering for BUFFERING_MS. */
  public void a(o mediaSource, boolean resetPosition) {
    if (released || mediaSource == null) {
      return;
    }
    handler.removeCallbacks(loadDone);
    handler.removeCallbacks(seekDone);
    holdPosition();
    if (source != null) {
      source.release();
      if (source != mediaSource) {
        durationMs = 0;
      }
    }
    source = mediaSource;
    sourceLoaded = false;
    if (resetPosition) {
      windowIndex = 0;
      positionMs = 0;
    }
    setState(2);
    setLoading(true);
    handler.postDelayed(loadDone, BUFFERING_MS);
  }

  /** seekTo(positionMs) in the current window. */
  public void a(long positionMs) {
    a(windowIndex, positionMs);
  }

  /** seekTo(windowIndex, positionMs). Before prepare it only sets where playback starts. */
  public void a(int windowIndex, long positionMs) {
    if (released) {
      return;
    }
    holdPosition();
    this.windowIndex = windowIndex;
    this.positionMs = Math.max(0, sourceLoaded ? Math.min(positionMs, durationMs) : positionMs);
    if (state == 1) {
      return;
    }
    handler.removeCallbacks(seekDone);
    for (z.a_2 listener : listeners) {
      listener.d();
    }
    setState(2);
    for (z.a_2 listener : listeners) {
      listener.e();
    }
    if (sourceLoaded) {
      handler.postDelayed(seekDone, BUFFERING_MS);
    }
  }

  /** release: stops everything; the player takes no more calls and tells listeners nothing. */
  public void y() {
    if (released) {
      return;
    }
    holdPosition();
    movingSinceMs = -1;
    handler.removeCallbacksAndMessages(null);
    released = true;
    if (source != null) {
      source.release();
    }
  }

  private void onLoaded() {
    try {
      durationMs = source.load(windowIndex);
    } catch (IOException e) {
      fail(new h_2(h_2.TYPE_SOURCE, e));
      return;
    }
    sourceLoaded = true;
    positionMs = Math.min(positionMs, durationMs);
    ah timeline = new ah(durationMs);
    for (z.a_2 listener : listeners) {
      listener.a(timeline);
    }
    trackFormats = source.trackFormats();
    selectTracks(true);
    setLoading(false);
    setState(3);
  }

  private void onEnd() {
    holdPosition();
    positionMs = durationMs;
    setState(4);
  }

  private void fail(h_2 error) {
    setLoading(false);
    for (z.a_2 listener : listeners) {
      listener.a(error);
    }
    setState(1);
  }

  /** Selects per renderer the first enabled track of its type; tells listeners if that changed. */
  private void selectTracks(boolean tracksChanged) {
    if (released || !sourceLoaded) {
      return;
    }
    com.google.android.exoplayer2.o[] selected =
        new com.google.android.exoplayer2.o[renderers.rendererTypes.length];
    for (int i = 0; i < selected.length; i++) {
      if (trackSelector.isRendererDisabled(i)) {
        continue;
      }
      for (com.google.android.exoplayer2.o format : trackFormats) {
        if (format.trackType() == renderers.rendererTypes[i]) {
          selected[i] = format;
          break;
        }
      }
    }
    g newSelections = new g(selected);
    if (!tracksChanged && newSelections.equals(selections)) {
      return;
    }
    selections = newSelections;
    aj groups = new aj(trackFormats);
    for (z.a_2 listener : listeners) {
      listener.a(groups, newSelections);
    }
  }

  private void setLoading(boolean loading) {
    if (this.loading != loading) {
      this.loading = loading;
      for (z.a_2 listener : listeners) {
        listener.a();
      }
    }
  }

  private void setState(int state) {
    holdPosition();
    boolean changed = this.state != state;
    this.state = state;
    scheduleEnd();
    if (changed) {
      for (z.a_2 listener : listeners) {
        listener.a(playWhenReady, state);
      }
    }
  }

  /** Folds the time played so far into positionMs. */
  private void holdPosition() {
    if (movingSinceMs >= 0) {
      positionMs = n();
      movingSinceMs = SystemClock.uptimeMillis();
    }
  }

  /** Starts or stops the position moving, and (re)arms the end of playback. */
  private void scheduleEnd() {
    handler.removeCallbacks(endReached);
    if (!released && state == 3 && playWhenReady) {
      movingSinceMs = SystemClock.uptimeMillis();
      handler.postDelayed(endReached, Math.max(0, durationMs - positionMs));
    } else {
      movingSinceMs = -1;
    }
  }
}

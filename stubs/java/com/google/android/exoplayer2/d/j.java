package com.google.android.exoplayer2.d;

import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2's DefaultDrmSessionManager (obfuscated d.j): holds the scheme, the
 * media DRM and the license callback. The stand-in plays no encrypted samples, so it opens no
 * session and reports no key events.
 */
public final class j {

  final UUID uuid;
  final s mediaDrm;
  final u callback;

  public j(UUID uuid, s mediaDrm, u callback) {
    this.uuid = uuid;
    this.mediaDrm = mediaDrm;
    this.callback = callback;
  }

  /**
   * Stand-in for DefaultDrmSessionManager.EventListener: an error, and four key/session events
   * (k, l, m, n). The stand-in opens no session, so it calls none of them.
   */
  public interface a_2 {
    void a(Exception error);

    void k();

    void l();

    void m();

    void n();
  }
}

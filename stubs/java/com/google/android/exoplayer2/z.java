package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2's Player (obfuscated z): the player type the views hold. */
public interface z {

  /** playWhenReady: whether the player plays once it is ready. */
  boolean f();

  /**
   * Stand-in for Player.EventListener (z.a_2). States: 1 idle, 2 buffering, 3 ready, 4 ended.
   */
  interface a_2 {
    /** The player started or stopped loading its source. */
    void a();

    /** The timeline (the source's window and its duration) changed. */
    void a(ah timeline);

    /** The track groups or the per-renderer selection changed. */
    void a(com.google.android.exoplayer2.i.aj trackGroups, com.google.android.exoplayer2.k.g trackSelections);

    /** The repeat mode changed (the stand-in has no repeat mode, so it never reports this). */
    void b();

    /** Shuffle changed (the stand-in has no shuffle, so it never reports this). */
    void c();

    /** The position jumped (a seek). */
    void d();

    /** A seek has been processed. */
    void e();

    /** The playback speed changed (the stand-in always plays at normal speed). */
    void a(x playbackParameters);

    /** Playback failed; the player is then idle. */
    void a(h_2 error);

    /** playWhenReady or the playback state changed. */
    void a(boolean playWhenReady, int playbackState);
  }
}

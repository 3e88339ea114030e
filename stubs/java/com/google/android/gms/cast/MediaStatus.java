/*
 * Holds only player state, idle reason, stream position and ad break status; the Cast class also
 * carries volume, queue and media info.
 */
package com.google.android.gms.cast;

/** Stand-in for the Google Cast framework (not served): the receiver's player state. */
public class MediaStatus {
  public static final int PLAYER_STATE_UNKNOWN = 0;
  public static final int PLAYER_STATE_IDLE = 1;
  public static final int PLAYER_STATE_PLAYING = 2;
  public static final int PLAYER_STATE_PAUSED = 3;
  public static final int PLAYER_STATE_BUFFERING = 4;
  public static final int IDLE_REASON_NONE = 0;
  public static final int IDLE_REASON_FINISHED = 1;
  public static final int IDLE_REASON_CANCELED = 2;
  public static final int IDLE_REASON_INTERRUPTED = 3;
  public static final int IDLE_REASON_ERROR = 4;

  private final int playerState;
  private final int idleReason;
  private final long streamPosition;
  private final AdBreakStatus adBreakStatus;

  public MediaStatus(int playerState, int idleReason, long streamPosition) {
    this(playerState, idleReason, streamPosition, null);
  }

  public MediaStatus(int playerState, int idleReason, long streamPosition, AdBreakStatus adBreakStatus) {
    this.playerState = playerState;
    this.idleReason = idleReason;
    this.streamPosition = streamPosition;
    this.adBreakStatus = adBreakStatus;
  }

  public int getPlayerState() {
    return playerState;
  }

  public int getIdleReason() {
    return idleReason;
  }

  public long getStreamPosition() {
    return streamPosition;
  }

  public boolean isPlayingAd() {
    return adBreakStatus != null;
  }

  public AdBreakStatus getAdBreakStatus() {
    return adBreakStatus;
  }
}

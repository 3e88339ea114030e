/*
 * Keeps only autoplay and start position; Cast's class also keeps playback rate.
 */
package com.google.android.gms.cast;

/** Stand-in for the Google Cast framework (not served): how cast media starts. */
public class MediaLoadOptions {
  private final boolean autoplay;
  private final long playPosition;

  MediaLoadOptions(boolean autoplay, long playPosition) {
    this.autoplay = autoplay;
    this.playPosition = playPosition;
  }

  public boolean getAutoplay() {
    return autoplay;
  }

  public long getPlayPosition() {
    return playPosition;
  }

  public static class Builder {
    private boolean autoplay = true;
    private long playPosition;

    public Builder setAutoplay(boolean autoplay) {
      this.autoplay = autoplay;
      return this;
    }

    public Builder setPlayPosition(long playPosition) {
      this.playPosition = playPosition;
      return this;
    }

    public MediaLoadOptions build() {
      return new MediaLoadOptions(autoplay, playPosition);
    }
  }
}

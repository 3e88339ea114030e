package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Cast framework (not served): the media channel of a cast session. It keeps the loaded media and its status and tells the
 * registered callbacks when the status changes.
 */
public class RemoteMediaClient {
  public abstract static class Callback {
    public void onStatusUpdated() {}

    public void onMetadataUpdated() {}

    public void onQueueStatusUpdated() {}

    public void onPreloadStatusUpdated() {}

    public void onSendingRemoteMediaRequest() {}

    public void onAdBreakStatusUpdated() {}
  }

  public interface ProgressListener {
    void onProgressUpdated(long progressMs, long durationMs);
  }

  private final List<Callback> callbacks = new ArrayList<>();
  private final Map<ProgressListener, Long> progressListeners = new LinkedHashMap<>();
  private MediaInfo mediaInfo;
  private MediaStatus mediaStatus;

  public void registerCallback(Callback callback) {
    if (!callbacks.contains(callback)) {
      callbacks.add(callback);
    }
  }

  public void unregisterCallback(Callback callback) {
    callbacks.remove(callback);
  }

  public boolean addProgressListener(ProgressListener listener, long periodMs) {
    progressListeners.put(listener, periodMs);
    return true;
  }

  public void removeProgressListener(ProgressListener listener) {
    progressListeners.remove(listener);
  }

  public MediaInfo getMediaInfo() {
    return mediaInfo;
  }

  public MediaStatus getMediaStatus() {
    return mediaStatus;
  }

  /** Stand-in control (a test's own call, as the receiver reporting): the loaded media's player state, idle reason and position. */
  public void reportStatus(int playerState, int idleReason, long positionMs) {
    mediaStatus = new MediaStatus(playerState, idleReason, positionMs);
    for (Callback callback : new ArrayList<>(callbacks)) {
      callback.onStatusUpdated();
    }
    for (ProgressListener listener : new ArrayList<>(progressListeners.keySet())) {
      listener.onProgressUpdated(positionMs, mediaInfo == null ? 0 : mediaInfo.getStreamDuration());
    }
  }

  /** Takes the media and reports it buffering from the requested position. */
  public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
    this.mediaInfo = mediaInfo;
    this.mediaStatus = new MediaStatus(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE, options.getPlayPosition());
    for (Callback callback : new ArrayList<>(callbacks)) {
      callback.onSendingRemoteMediaRequest();
      callback.onStatusUpdated();
    }
    for (ProgressListener listener : new ArrayList<>(progressListeners.keySet())) {
      listener.onProgressUpdated(options.getPlayPosition(), mediaInfo.getStreamDuration());
    }
  }
}

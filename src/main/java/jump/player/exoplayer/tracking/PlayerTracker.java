/*
 * Watches one player's state callbacks and turns them into insights events: playback started once,
 * paused, ended, errors and the length of each stretch of playing time. The listener updates the
 * started, paused and ended flags, opens an interval while state is 3 with playWhenReady set,
 * drops it otherwise, and reports the interval before sending paused, ended or error events. Every
 * event context carries this tracker's content, so content must be set before the first event or
 * createEventContext throws a NullPointerException.
 */
package jump.player.exoplayer.tracking;

import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.ah;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.i.aj;
import com.google.android.exoplayer2.k.g;
import com.google.android.exoplayer2.x;
import com.google.android.exoplayer2.z;

import java.util.UUID;

import jump.insights.core.JumpInsightsPrivate;
import jump.insights.models.api.JKEvent;
import jump.insights.models.contextinformation.JKContextContent;
import jump.insights.models.contextinformation.JKPlayerContextTimeInterval;
import jump.insights.models.contextinformation.JKPlayerEventContext;
import jump.insights.models.track.events.JKPlayerEventType;
import jump.player.exoplayer.tracking.interval.PlaybackInterval;
import jump.player.exoplayer.tracking.interval.PlaybackIntervalTracker;

public final class PlayerTracker {

  public ag player;

  public PlayerListener listener;

  public JKContextContent content;

  PlaybackIntervalTracker intervals;

  private String playbackSessionId;

  boolean playbackStarted;
  boolean paused;
  boolean ended;

  public PlayerTracker(ag aPlayer) {
    // A new random session id per tracker, so each attached player gets its own playback session
    // in every event.
    playbackSessionId = UUID.randomUUID().toString();
    playbackStarted = false;
    paused = false;
    ended = false;

    player = aPlayer;

    this.intervals = new PlaybackIntervalTracker();
  }

  public final class PlayerListener implements z.a_2 {

    @Override public void a() {}

    @Override public void a(ah change) {}

    @Override public void a(aj groups, g selections) {}

    @Override public void d() {
      player.e();
    }

    @Override public void e() {}

    @Override public void a(x exo) {}

    @Override public void b() {}

    @Override public void c() {}

    @Override public void a(h_2 error) {
      // The error path reports the interval but leaves it open; the next state callback decides
      // whether it stays.
      trackPlaybackInterval();

      JKPlayerEventContext eventContext = createEventContext();
      JKEvent event = JKEvent.newInstance(JKPlayerEventType.PLAYBACK_ERROR, eventContext);
      JumpInsightsPrivate.getInstance().track(event);
    }

    @Override
    public void a(boolean playWhenReady, int state) {

      // playbackStarted is never reset, so PLAYBACK_STARTED goes out once per tracker, on the
      // first ready-and-playing callback.
      if (!playbackStarted && state == 3 && playWhenReady) {
        JKPlayerEventContext eventContext = createEventContext();

        JKEvent event = JKEvent.newInstance(JKPlayerEventType.PLAYBACK_STARTED, eventContext);
        JumpInsightsPrivate.getInstance().track(event);
        playbackStarted = true;
      }

      // Player state codes as reported by the player.
      switch(state) {

        case 1:
          ended = false;
          break;

        case 2:
          ended = false;
          // Reported here, before the lines at the end drop the current interval.
          trackPlaybackInterval();
          break;

        case 3:
          ended = false;

          // A state 3 callback with playWhenReady set sets paused. The next state 3 callback with
          // playWhenReady false clears it and sends PLAYBACK_PAUSED.
          if (paused && !playWhenReady) {
            // Traced: (true, 3) sets paused and opens an interval; a later (false, 3) reports that
            // interval, sends PLAYBACK_PAUSED, and the end block drops the interval.
            paused = false;
            trackPlaybackInterval();

            JKPlayerEventContext eventContext = createEventContext();
            JKEvent event = JKEvent.newInstance(JKPlayerEventType.PLAYBACK_PAUSED, eventContext);
            JumpInsightsPrivate.getInstance().track(event);
          } else if (playWhenReady) {
            paused = true;
          }

          break;

        case 4:
          trackPlaybackInterval();

          // ended keeps repeated state 4 callbacks from sending PLAYBACK_ENDED twice; states 1, 2
          // and 3 clear it.
          if (!ended) {
            ended = true;
            JKPlayerEventContext eventContext = createEventContext();
            JKEvent event = JKEvent.newInstance(JKPlayerEventType.PLAYBACK_ENDED, eventContext);
            JumpInsightsPrivate.getInstance().track(event);
          }

          break;

        default:
          break;
      }

      // An interval is open only while the player is ready and playing.
      boolean ready = state == 3;
      // The null check keeps repeated ready-and-playing callbacks from replacing an interval that
      // is already open.
      if (playWhenReady && ready && intervals.currentInterval == null) {
        intervals.currentInterval = new PlaybackInterval();
      }
      if (!playWhenReady || !ready) {
        intervals.currentInterval = null;
      }
    }
  }

  public final JKPlayerEventContext createEventContext() {
    JKPlayerEventContext.Type playerType = JKPlayerEventContext.Type.EXOPLAYER;
    // Both player values are divided by 1000 with the remainder dropped, e.g. 61500 becomes 61.
    long currentPlaybackTime = player.n() / 1000;
    long totalPlaybackTime = player.m() / 1000;
    String contentId = content.getId();
    String playbackSession = playbackSessionId;

    return new JKPlayerEventContext(
        playerType,
        content,
        currentPlaybackTime,
        totalPlaybackTime,
        contentId,
        playbackSession
    );
  }

  public final void trackPlaybackInterval() {
    if (intervals == null) {
      return;
    }

    // A zero duration sends no event, and no context is built for it.
    if (intervals.getDuration() == 0) {
      return;
    }

    JKPlayerEventContext context = createEventContext();

    // Copies the context's fields and adds the interval's duration as a separate time-interval
    // context.
    JKPlayerContextTimeInterval timeInterval = new JKPlayerContextTimeInterval(
        context.getPlayerType(),
        content,
        context.getCurrentPlaybackTime(),
        context.getTotalTime(),
        context.getContentId(),
        context.getPlaybackSession(),
        intervals.getDuration()
    );

    JKEvent event = JKEvent.newInstance(JKPlayerEventType.PLAYBACK_INTERVAL, timeInterval);
    JumpInsightsPrivate.getInstance().track(event);
  }

}

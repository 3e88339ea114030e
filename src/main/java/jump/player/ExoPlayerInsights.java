package jump.player;

import com.google.android.exoplayer2.ag;

import jump.insights.core.JumpInsightsPrivate;
import jump.insights.models.api.JKEvent;
import jump.insights.models.contextinformation.JKContextContent;
import jump.insights.models.contextinformation.JKPlayerEventContext;
import jump.insights.models.track.events.JKPlayerEventType;
import jump.player.exoplayer.tracking.PlayerTracker;

public final class ExoPlayerInsights {
  public static final class Session {
    private static PlayerTracker tracker;
    private static JKContextContent context;

    public static void setContext(JKContextContent context) {
      ExoPlayerInsights.Session.context = context;

      // A live tracker is updated too, so its later events carry the new content.
      if (ExoPlayerInsights.Session.tracker != null) {
        ExoPlayerInsights.Session.tracker.content = context;
      }
    }

    public static void attachPlayer(ag player) {
      if (player != null) {
       // A non-null player gets a fresh tracker and session id, carrying over any context set
       // earlier.
       if (tracker != null) {
         exitTracker();
       }
       tracker = new PlayerTracker(player);

        if (context != null) {
          tracker.content = context;
        }

        tracker.listener = tracker.new PlayerListener();
        tracker.player.a(tracker.listener);
        // A player attached while it already plays (the app attaches at its first position
        // update) is heard in its current state, so its start is not missed.
        tracker.listener.a(player.f(), player.d());
      } else {
        // Passing null detaches. The interval is reported, PLAYER_EXIT is sent and then the
        // listener is removed, so content must still be set at this point.
        if (tracker != null) {
          exitTracker();
          tracker = null;
        }
        // Cleared even when no tracker exists, so the next session needs setContext again.
        context = null;
      }
    }

    /** Reports the tracker's interval, sends PLAYER_EXIT and then removes its listener. */
    private static void exitTracker() {
      tracker.trackPlaybackInterval();

      JKPlayerEventContext eventContext = tracker.createEventContext();
      JKEvent event = JKEvent.newInstance(JKPlayerEventType.PLAYER_EXIT, eventContext);
      JumpInsightsPrivate.getInstance().track(event);

      tracker.player.b(tracker.listener);
    }
  }
}

package jump.insights.models.contextinformation;

import jump.c.a.a.a_2;

public class JKPlayerContextTimeInterval extends JKPlayerEventContext
{
    /**
     * Interval event. playerInterval is stored unchanged, with no unit conversion, as the event's
     * context data.
     */
    public JKPlayerContextTimeInterval(Type type,  JKContextContent content, long currentPlaybacktime, long totalTime, String contentId, String playbackSession, long playerInterval)
    {
        super(type, content, currentPlaybacktime, totalTime, contentId, playbackSession);

        setContextData(new JKPlayerContextTimeInterval.ContextData(playerInterval));
    }

    private class ContextData
    {
        @a_2
        long playerInterval;

        public ContextData(long playerInterval)
        {
            this.playerInterval = playerInterval;
        }
    }
}

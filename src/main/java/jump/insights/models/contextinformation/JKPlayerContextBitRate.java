package jump.insights.models.contextinformation;

import jump.c.a.a.a_2;

public class JKPlayerContextBitRate extends JKPlayerEventContext
{
    /**
     * Bitrate event. The value is wrapped in ContextData instead of being stored directly on the
     * event.
     */
    public JKPlayerContextBitRate(Type type,  JKContextContent content, long currentPlaybacktime, long totalTime, String contentId, String playbackSession, double playerBitrate)
    {
        super(type, content, currentPlaybacktime, totalTime, contentId, playbackSession);

        setContextData(new JKPlayerContextBitRate.ContextData(playerBitrate));
    }

    private class ContextData
    {
        @a_2
        double playerBitrate;

        public ContextData(double playerBitrate)
        {
            this.playerBitrate = playerBitrate;
        }
    }
}

/*
 * Player event context that reports a time interval: the shared playback fields go to
 * JKPlayerEventContext, and the interval is wrapped in a private object set as the context data,
 * serialized as playerInterval inside contextData.
 */
package jump.insights.models.contextinformation;

import com.google.gson.annotations.Expose;

public class JKPlayerContextTimeInterval extends JKPlayerEventContext
{
    public JKPlayerContextTimeInterval(Type type,  JKContextContent content, long currentPlaybacktime, long totalTime, String contentId, String playbackSession, long playerInterval)
    {
        super(type, content, currentPlaybacktime, totalTime, contentId, playbackSession);

        setContextData(new JKPlayerContextTimeInterval.ContextData(playerInterval));
    }

    private class ContextData
    {
        @Expose
        long playerInterval;

        public ContextData(long playerInterval)
        {
            this.playerInterval = playerInterval;
        }
    }
}

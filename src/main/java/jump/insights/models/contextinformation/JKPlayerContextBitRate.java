/*
 * Player event context that reports a bitrate: the shared playback fields go to
 * JKPlayerEventContext, and the bitrate is wrapped in a private object set as the context data,
 * serialized as playerBitrate inside contextData.
 */
package jump.insights.models.contextinformation;

import com.google.gson.annotations.Expose;

public class JKPlayerContextBitRate extends JKPlayerEventContext
{
    public JKPlayerContextBitRate(Type type,  JKContextContent content, long currentPlaybacktime, long totalTime, String contentId, String playbackSession, double playerBitrate)
    {
        super(type, content, currentPlaybacktime, totalTime, contentId, playbackSession);

        setContextData(new JKPlayerContextBitRate.ContextData(playerBitrate));
    }

    private class ContextData
    {
        @Expose
        double playerBitrate;

        public ContextData(double playerBitrate)
        {
            this.playerBitrate = playerBitrate;
        }
    }
}

/*
 * Player event context that reports a timeshift: the shared playback fields go to
 * JKPlayerEventContext, and the integer timeshift is wrapped in a private object set as the
 * context data, serialized under contextData.
 */
package jump.insights.models.contextinformation;

import com.google.gson.annotations.Expose;

public class JKPlayerContextTimeshift extends JKPlayerEventContext
{
    public JKPlayerContextTimeshift(Type type,  JKContextContent content, long currentPlaybacktime, long totalTime, String contentId, String playbackSession, int timeshift)
    {
        super(type, content, currentPlaybacktime, totalTime, contentId, playbackSession);

        setContextData(new JKPlayerContextTimeshift.ContextData(timeshift));
    }

    private class ContextData
    {
        @Expose
        int timeshift;

        public ContextData(int timeshift)
        {
            this.timeshift = timeshift;
        }
    }
}

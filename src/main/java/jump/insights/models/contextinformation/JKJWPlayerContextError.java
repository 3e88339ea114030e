/*
 * Player event context for an error: it passes the shared playback fields to JKPlayerEventContext
 * and attaches the error message as the context data, where Gson writes it as errorMessage inside
 * contextData.
 */
package jump.insights.models.contextinformation;

import com.google.gson.annotations.Expose;

public class JKJWPlayerContextError extends JKPlayerEventContext
{
    public JKJWPlayerContextError(Type type,  JKContextContent content, long currentPlaybacktime, long totalTime, String contentId, String playbackSession, String errorMessage)
    {
        super(type, content, currentPlaybacktime, totalTime, contentId, playbackSession);

        setContextData(new JKJWPlayerContextError.ErrorData(errorMessage));
    }

    private class ErrorData
    {
        @Expose
        String errorMessage;

        public ErrorData(String errorMessage)
        {
            this.errorMessage = errorMessage;
        }
    }
}

/*
 * Base model for a player event. It carries the playback position, total time, content id,
 * playback session, content metadata and a contextData object that subclasses fill with values
 * specific to the event. The player kind is stored twice: as the transient Type enum that
 * getPlayerType returns, and as its integer code in playerType, which is what Gson writes. The
 * nested Type enum maps each kind to a fixed code through one static map, which is read in both
 * directions.
 */
package jump.insights.models.contextinformation;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JKPlayerEventContext
{
    /**
     * Declared as Object, so Gson serializes whatever runtime object a subclass puts here.
     */
    private Object contextData;

    public Object getContextData()
    {
        return contextData;
    }

    public void setContextData(Object contextData)
    {
        this.contextData = contextData;
    }

    private String playbackSession;

    public String getPlaybackSession()
    {
        return this.playbackSession;
    }

    public void setPlaybackSession(String session)
    {
        this.playbackSession = session;
    }

    private Integer playerType;

    /**
     * Changes only the serialized code; getPlayerType keeps returning the enum given to the
     * constructor.
     */
    public void setPlayerType(Integer playerType)
    {
        this.playerType = playerType;
    }

    public Type getPlayerType()
    {
        return type;
    }

    @SerializedName(value = "currentTime")
    private long currentPlaybackTime;

    public long getCurrentPlaybackTime()
    {
        return currentPlaybackTime;
    }

    private long totalTime;

    public long getTotalTime()
    {
        return totalTime;
    }

    private String contentId;

    public String getContentId()
    {
        return contentId;
    }

    private JKContextContent content;

    public JKContextContent getContent()
    {
        return content;
    }

    public void setContent(JKContextContent content)
    {
        this.content = content;
    }

    private transient Type type;


    /**
     * playerType must not be null, because getCode is called on it at once; all other fields keep
     * their defaults.
     */
    public JKPlayerEventContext(Type playerType)
    {
        this.type = playerType;
        this.playerType = this.type.getCode();
    }

    public JKPlayerEventContext(Type playerType, JKContextContent content, long currentPlaybacktime, long totalTime, String contentId, String playbackSession)
    {
        this.type = playerType;
        this.playerType = this.type.getCode();

        this.currentPlaybackTime = currentPlaybacktime;
        this.totalTime = totalTime;
        this.contentId = contentId;
        this.playbackSession = playbackSession;

        this.content = content;
    }

    public enum Type
    {
        UNKNOWN,
        NATIVE,
        COMCAST,
        EXOPLAYER,
        BRIGHTCOVE,
        JWPLAYER;

        public final Integer getCode()
        {
            return mapper.get(this);
        }

        /**
         * Scans the map for a matching code: 3 gives EXOPLAYER, while a code with no entry, such
         * as 9, falls through to UNKNOWN.
         */
        public static Type fromCode(int code)
        {
            for (Map.Entry<Type, Integer> type : mapper.entrySet())
            {
                if (type.getValue().equals(code))
                    return type.getKey();
            }

            return UNKNOWN;
        }

        /**
         * Filled by the static block below. Because the codes are unique, fromCode finds one
         * answer per code whatever the map's iteration order.
         */
        private static Map<Type, Integer> mapper = new HashMap<>();

        static
        {
            mapper.put(UNKNOWN, 0);
            mapper.put(NATIVE, 1);
            mapper.put(COMCAST, 2);
            mapper.put(EXOPLAYER, 3);
            mapper.put(BRIGHTCOVE, 4);
            mapper.put(JWPLAYER, 5);
        }
    }

    /**
     * @exclude
     */
    public static class JKContextData
    {
        /**
         * Each constructor sets just one of these three fields and leaves the other two null.
         */
        @Expose Integer timeshift;
        @Expose Long playerInterval;
        @Expose String error;

        public JKContextData(long interval)
        {
            playerInterval = interval;
        }

        public JKContextData(int timeshift)
        {
            this.timeshift = timeshift;
        }

        public JKContextData(String errorMessage)
        {
            this.error = errorMessage;
        }
    }
}

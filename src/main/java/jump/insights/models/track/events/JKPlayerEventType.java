/*
 * Video player events coded 10001 to 10014. getCode reads the enum's own map, and getLastCode,
 * 10014, closes the PLAYER range in JKCategory.fromEvent, which starts at 10000. JKEventType's
 * table marks these events as VIDEOTRACKING.
 */
package jump.insights.models.track.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Player events
 * Correspond the following JKCategory category: @see <a href="JKCategory.PLAYER">JKCategory.PLAYER</a><br>
 */
public enum JKPlayerEventType implements JKEventSpecification {

    PLAYBACK_BITRATE_STARTED,
    PLAYBACK_BITRATE_CHANGED,
    PLAYBACK_BUFFERING_INTERVAL,
    PLAYBACK_RE_BUFFERING_INTERVAL,
    PLAYBACK_STARTED,
    PLAYBACK_INTERVAL,
    PLAYBACK_PAUSED,
    PLAYBACK_ENDED,
    PLAYBACK_ERROR,
    PLAYER_EXIT,
    PLAYBACK_SEEK,
    PLAYER_CUSTOM_EVENT,
    PLAYBACK_TIMESHIFT,
    /**
     * PLAYBACK_JW_ERROR (10014) counts as a PLAYER event for category purposes, not JUMPKIT_ERROR.
     * It also has no JKEventType entry, so it is classed as MANUAL.
     */
    PLAYBACK_JW_ERROR;

    private static Map<JKEventSpecification, Integer> mapper;

    public final Integer getCode() {
        return mapper.get(this);
    }

    public static Integer getLastCode() {
        return Collections.max(mapper.values());
    }

    static {
        mapper = new HashMap<JKEventSpecification, Integer>();
        mapper.put(PLAYBACK_BITRATE_STARTED, 10001);
        mapper.put(PLAYBACK_BITRATE_CHANGED, 10002);
        mapper.put(PLAYBACK_BUFFERING_INTERVAL, 10003);
        mapper.put(PLAYBACK_RE_BUFFERING_INTERVAL, 10004);
        mapper.put(PLAYBACK_STARTED, 10005);
        mapper.put(PLAYBACK_INTERVAL, 10006);
        mapper.put(PLAYBACK_PAUSED, 10007);
        mapper.put(PLAYBACK_ENDED, 10008);
        mapper.put(PLAYBACK_ERROR, 10009);
        mapper.put(PLAYER_EXIT, 10010);
        mapper.put(PLAYBACK_SEEK, 10011);
        mapper.put(PLAYER_CUSTOM_EVENT, 10012);
        mapper.put(PLAYBACK_TIMESHIFT, 10013);
        mapper.put(PLAYBACK_JW_ERROR, 10014);
    }
}

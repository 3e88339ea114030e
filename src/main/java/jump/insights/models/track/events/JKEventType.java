/*
 * Classifies how an event was produced as MANUAL, AUTOMATIC or VIDEOTRACKING, with codes 0 to 2.
 * fromCode maps a stored code back to a constant. fromEvent looks an event specification up in a
 * fixed table and defaults to MANUAL for anything absent. The two static blocks run in textual
 * order, after the constants exist.
 */
package jump.insights.models.track.events;

import java.util.HashMap;
import java.util.Map;

public enum JKEventType{

    MANUAL,
    AUTOMATIC,
    VIDEOTRACKING;
    private static Map<JKEventType, Integer> mapper;

    public final Integer getCode() {
        return mapper.get(this);
    }

    static {
        mapper = new HashMap<>();
        mapper.put(MANUAL, 0);
        mapper.put(AUTOMATIC, 1);
        mapper.put(VIDEOTRACKING, 2);
    }

    /**
     * Linear scan; an unmatched code, for example 5, returns MANUAL, the same as a real 0.
     */
    public static JKEventType fromCode(int code) {
        for (Map.Entry<JKEventType, Integer> entry : mapper.entrySet()) {
            if(entry.getValue().equals(code)) {
                return entry.getKey();
            }
        }
        return MANUAL;
    }

    /**
     * Lists the application lifecycle events and the error event as AUTOMATIC and player events as
     * VIDEOTRACKING. Anything not listed, including every menu, navigation and click event,
     * resolves to MANUAL.
     */
    private static Map<JKEventSpecification, JKEventType> eventTypeMapping;

    static {
        eventTypeMapping = new HashMap<>();
        eventTypeMapping.put(JKApplicationEventType.FOREGROUND, AUTOMATIC);
        eventTypeMapping.put(JKApplicationEventType.TERMINATED, AUTOMATIC);
        eventTypeMapping.put(JKApplicationEventType.BACKGROUND, AUTOMATIC);
        eventTypeMapping.put(JKApplicationEventType.STARTED, AUTOMATIC);
        eventTypeMapping.put(JKErrorEventType.JUMPKIT_ERROR, AUTOMATIC);
        eventTypeMapping.put(JKPlayerEventType.PLAYBACK_BITRATE_STARTED, VIDEOTRACKING);
        eventTypeMapping.put(JKPlayerEventType.PLAYBACK_BITRATE_CHANGED, VIDEOTRACKING);
        eventTypeMapping.put(JKPlayerEventType.PLAYBACK_BUFFERING_INTERVAL, VIDEOTRACKING);
        eventTypeMapping.put(JKPlayerEventType.PLAYBACK_RE_BUFFERING_INTERVAL, VIDEOTRACKING);
        eventTypeMapping.put(JKPlayerEventType.PLAYBACK_STARTED, VIDEOTRACKING);
        eventTypeMapping.put(JKPlayerEventType.PLAYBACK_INTERVAL, VIDEOTRACKING);
        eventTypeMapping.put(JKPlayerEventType.PLAYBACK_PAUSED, VIDEOTRACKING);
        eventTypeMapping.put(JKPlayerEventType.PLAYBACK_ENDED, VIDEOTRACKING);
        eventTypeMapping.put(JKPlayerEventType.PLAYBACK_ERROR, VIDEOTRACKING);
        eventTypeMapping.put(JKPlayerEventType.PLAYER_EXIT, VIDEOTRACKING);
        eventTypeMapping.put(JKPlayerEventType.PLAYBACK_SEEK, VIDEOTRACKING);
        eventTypeMapping.put(JKPlayerEventType.PLAYER_CUSTOM_EVENT, VIDEOTRACKING);
        eventTypeMapping.put(JKPlayerEventType.PLAYBACK_TIMESHIFT, VIDEOTRACKING);

    }

    /**
     * A null specification, or one without an entry, yields MANUAL. HashMap.get accepts a null key
     * and returns null here, so no exception is thrown.
     */
    public static JKEventType fromEvent(JKEventSpecification specification) {

        if(eventTypeMapping.get(specification) !=null){

            return eventTypeMapping.get(specification);
        }
        return MANUAL;
    }

}

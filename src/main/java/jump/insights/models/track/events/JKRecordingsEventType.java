/*
 * Recordings events coded 6001 and 6002, read through getCode from a map filled when the enum
 * initialises. getLastCode returns 6002, which bounds the RECORDINGS range from 6000 in
 * JKCategory.fromEvent.
 */
package jump.insights.models.track.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Recordings events
 * Correspond the following JKCategory category: @see <a href="JKCategory.RECORDINGS">JKCategory.RECORDINGS</a><br>
 */
public enum JKRecordingsEventType implements JKEventSpecification {

    CONTENT_SELECTED,
    FULL_CONTENT_SELECTED;

    private static Map<JKEventSpecification, Integer> mapper;

    public final Integer getCode() {
        return mapper.get(this);
    }

    public static Integer getLastCode() {
        return Collections.max(mapper.values());
    }

    static {
        mapper = new HashMap<>();
        mapper.put(CONTENT_SELECTED, 6001);
        mapper.put(FULL_CONTENT_SELECTED, 6002);
    }
}

/*
 * EPG events coded 5001 and 5002; getLastCode returns 5002, the top of the EPG range in
 * JKCategory.fromEvent. CONTENT_SELECTED here is a different constant from the recordings event of
 * the same name, which is coded 6001.
 */
package jump.insights.models.track.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * EPG events
 * Correspond the following JKCategory category: @see <a href="JKCategory.EPG">JKCategory.EPG</a><br>
 */
public enum JKEpgEventType implements JKEventSpecification {

    CONTENT_CHANGED,
    CONTENT_SELECTED;

    private static Map<JKEventSpecification, Integer> mapper;

    public final Integer getCode() {
        return mapper.get(this);
    }

    public static Integer getLastCode() {
        return Collections.max(mapper.values());
    }

    static {
        mapper = new HashMap<JKEventSpecification, Integer>();
        mapper.put(CONTENT_CHANGED, 5001);
        mapper.put(CONTENT_SELECTED, 5002);
    }
}

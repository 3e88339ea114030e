/*
 * Application lifecycle events coded 2001 to 2004, held in a map filled when the enum initialises.
 * getCode reads that map, and getLastCode gives the upper bound of the APPLICATION range in
 * JKCategory.fromEvent.
 */
package jump.insights.models.track.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Application events
 * Correspond the following JKCategory category: @see <a href="JKCategory.APPLICATION">JKCategory.APPLICATION</a><br>
 */
public enum JKApplicationEventType implements JKEventSpecification {

    STARTED,
    BACKGROUND,
    FOREGROUND,
    TERMINATED;

    private static Map<JKEventSpecification, Integer> mapper;

    public final Integer getCode() { return mapper.get(this); }

    /**
     * Recomputes the maximum on every call; here it is 2004.
     */
    public static Integer getLastCode() {
        return Collections.max(mapper.values());
    }

    static {
        mapper = new HashMap<>();
        mapper.put(STARTED, 2001);
        mapper.put(BACKGROUND, 2002);
        mapper.put(FOREGROUND, 2003);
        mapper.put(TERMINATED, 2004);
    }
}

/*
 * A single error event coded 110001. Because getLastCode returns that value, JKCategory.fromEvent
 * treats any code from 11000 to 110001 that no earlier range claimed as an error.
 */
package jump.insights.models.track.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Error events
 * Correspond the following JKCategory category: @see <a href="JKCategory.JUMPKIT_ERROR">JKCategory.JUMPKIT_ERROR</a><br>
 */
public enum JKErrorEventType implements JKEventSpecification {

    JUMPKIT_ERROR;

    private static Map<JKEventSpecification, Integer> mapper;

    public final Integer getCode() {
        return mapper.get(this);
    }

    public static Integer getLastCode() {
        return Collections.max(mapper.values());
    }

    static {
        mapper = new HashMap<>();
        mapper.put(JUMPKIT_ERROR, 110001);
    }
}

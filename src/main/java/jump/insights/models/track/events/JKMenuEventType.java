/*
 * Menu events coded 3001 to 3003, stored in a map filled when the enum initialises. getCode reads
 * it, and getLastCode, 3003, bounds the MENU range that JKCategory.fromEvent checks from 3000.
 */
package jump.insights.models.track.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Menu events
 * Correspond following JKCategory category: @see <a href="JKCategory.MENU">JKCategory.MENU</a><br>
 */
public enum JKMenuEventType implements JKEventSpecification {

    OPEN,
    CLOSE,
    ITEM_SELECTION;

    private static Map<JKEventSpecification, Integer> mapper;

    public final Integer getCode() {
        return mapper.get(this);
    }

    public static Integer getLastCode() {
        return Collections.max(mapper.values());
    }

    static {
        mapper = new HashMap<JKEventSpecification, Integer>();
        mapper.put(OPEN, 3001);
        mapper.put(CLOSE, 3002);
        mapper.put(ITEM_SELECTION, 3003);
    }
}

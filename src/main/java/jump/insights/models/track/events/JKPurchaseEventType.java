/*
 * Purchase events coded 9001 and 9002, held in a map filled when the enum initialises. getCode
 * reads it, and getLastCode, 9002, is the upper limit of the PURCHASE range that
 * JKCategory.fromEvent tests from 9000.
 */
package jump.insights.models.track.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Purchase events
 * Correspond the following JKCategory category: @see <a href="JKCategory.PURCHASE">JKCategory.PURCHASE</a><br>
 */
public enum JKPurchaseEventType implements JKEventSpecification {

    ITEM,
    UPGRADE_PLAN;

    private static Map<JKEventSpecification, Integer> mapper;

    public final Integer getCode() {
        return mapper.get(this);
    }

    public static Integer getLastCode() {
        return Collections.max(mapper.values());
    }

    static {
        mapper = new HashMap<JKEventSpecification, Integer>();
        mapper.put(ITEM, 9001);
        mapper.put(UPGRADE_PLAN, 9002);
    }
}

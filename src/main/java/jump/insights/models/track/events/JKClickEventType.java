/*
 * Click events coded 8001 to 8003, held in a map filled when the enum initialises. getCode reads
 * it, and getLastCode, the map's maximum of 8003, closes the CLICK range that JKCategory.fromEvent
 * tests.
 */
package jump.insights.models.track.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Click events
 * Correspond the following JKCategory category: @see <a href="JKCategory.CLICK">JKCategory.CLICK</a><br>
 */
public enum JKClickEventType implements JKEventSpecification {

    PLAY_BUTTON,
    PROMOTION_BANNER,
    PROMOTION;

    private static Map<JKEventSpecification, Integer> mapper;

    public final Integer getCode() {
        return mapper.get(this);
    }

    public static Integer getLastCode() {
        return Collections.max(mapper.values());
    }

    static {
        mapper = new HashMap<>();
        mapper.put(PLAY_BUTTON, 8001);
        mapper.put(PROMOTION_BANNER, 8002);
        mapper.put(PROMOTION, 8003);
    }
}

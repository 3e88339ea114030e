/*
 * Linear TV events with one constant coded 7001. getLastCode therefore returns 7001, so
 * JKCategory.fromEvent accepts only 7000 and 7001 as LINEARTV. The static block sits before
 * getCode here, which does not change initialisation.
 */
package jump.insights.models.track.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * LinearTV Tracking events
 * Correspond the following JKCategory category: @see <a href="JKCategory.LINEARTV">JKCategory.LINEARTV</a><br>
 */
public enum JKLinearTVEventType implements JKEventSpecification {

    CHANNEL_CHANGED;

    private static Map<JKEventSpecification, Integer> mapper;


    static {
        mapper = new HashMap<>();
        mapper.put(CHANNEL_CHANGED, 7001);
    }

    public final Integer getCode() {
        return mapper.get(this);
    }

    public static Integer getLastCode() {
        return Collections.max(mapper.values());
    }
}

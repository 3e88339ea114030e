/*
 * Push notification registration events coded 13001 and 13002. getLastCode returns 13002, the top
 * of the PUSH_NOTIFICATION range in JKCategory.fromEvent. Both codes also fall inside the wider
 * error range, so their category depends on that branch being tested first.
 */
package jump.insights.models.track.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Push notification events
 * Correspond the following JKCategory category: @see <a href="JKCategory.PUSH_NOTIFICATION">JKCategory.PUSH_NOTIFICATION</a><br>
 **/
public enum JKPushNotificationEventType implements JKEventSpecification {

    REGISTER,
    UNREGISTER;

    private static Map<JKEventSpecification, Integer> mapper;

    public final Integer getCode() {
        return mapper.get(this);
    }

    public static Integer getLastCode() {
        return Collections.max(mapper.values());
    }

    static {
        mapper = new HashMap<JKEventSpecification, Integer>();
        mapper.put(REGISTER, 13001);
        mapper.put(UNREGISTER, 13002);
    }
}

package jump.insights.models.track.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * User events
 * Correspond the following JKCategory category: @see <a href="JKCategory.USER">JKCategory.USER</a><br>
 */
public enum JKUserEventType implements JKEventSpecification {

    REGISTRATION,
    LOGIN,
    LOGOUT,
    CANCELLATION,
    CHOSE_USER_PROFILE;

    private static Map<JKEventSpecification, Integer> mapper;

    public final Integer getCode() { return mapper.get(this); }

    /**
     * Gives 1005, the upper bound of the USER range in JKCategory.fromEvent.
     */
    public static Integer getLastCode() {
        return Collections.max(mapper.values());
    }

    static {
        mapper = new HashMap<>();
        mapper.put(REGISTRATION, 1001);
        mapper.put(LOGIN, 1002);
        mapper.put(LOGOUT, 1003);
        mapper.put(CANCELLATION, 1004);
        mapper.put(CHOSE_USER_PROFILE, 1005);
    }
}

/*
 * Screen navigation events coded 4001 to 4013 in declaration order and read through getCode.
 * getLastCode returns 4013, so JKCategory.fromEvent files codes 4000 to 4013 under NAVIGATION.
 */
package jump.insights.models.track.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Navigation events
 * Correspond following JKCategory category: @see <a href="JKCategory.NAVIGATION">JKCategory.NAVIGATION</a><br>
 */
public enum JKNavigationEventType implements JKEventSpecification {

    HOME,
    ALL_GENRES_PAGE,
    CATEGORY,
    SUBCATEGORY,
    GENRE,
    CONTENT_DETAILS,
    /**
     * EPG and RECORDINGS here are navigation events coded 4007 and 4012, so fromEvent places them
     * in NAVIGATION, not in the EPG or RECORDINGS categories.
     */
    EPG,
    LIVE,
    LINEAR_TV,
    LAPSED,
    CATCHUP,
    RECORDINGS,
    PROMOTION_PAGE;

    private static Map<JKEventSpecification, Integer> mapper;

    public final Integer getCode() {
        return mapper.get(this);
    }

    public static Integer getLastCode() {
        return Collections.max(mapper.values());
    }

    static {
        mapper = new HashMap<JKEventSpecification, Integer>();
        mapper.put(HOME, 4001);
        mapper.put(ALL_GENRES_PAGE, 4002);
        mapper.put(CATEGORY, 4003);
        mapper.put(SUBCATEGORY, 4004);
        mapper.put(GENRE, 4005);
        mapper.put(CONTENT_DETAILS, 4006);
        mapper.put(EPG, 4007);
        mapper.put(LIVE, 4008);
        mapper.put(LINEAR_TV, 4009);
        mapper.put(LAPSED, 4010);
        mapper.put(CATCHUP, 4011);
        mapper.put(RECORDINGS, 4012);
        mapper.put(PROMOTION_PAGE, 4013);
    }
}

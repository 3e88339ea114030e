/*
 * Search events coded 12001 and 12002; getLastCode returns 12002 as the top of the SEARCH range in
 * JKCategory.fromEvent. These codes lie above the JUMPKIT_ERROR base of 11000, so they reach
 * SEARCH only because that branch is tested earlier.
 */
package jump.insights.models.track.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Search events
 * Correspond the following JKCategory category: @see <a href="JKCategory.SEARCH">JKCategory.SEARCH</a><br>
 **/
public enum JKSearchEventType implements JKEventSpecification {

    SEARCHED_CONTENT,
    SEARCH_RESULT_CLICKED;

    private static Map<JKEventSpecification, Integer> mapper;

    public final Integer getCode() {
        return mapper.get(this);
    }

    public static Integer getLastCode() {
        return Collections.max(mapper.values());
    }

    static {
        mapper = new HashMap<JKEventSpecification, Integer>();
        mapper.put(SEARCHED_CONTENT, 12001);
        mapper.put(SEARCH_RESULT_CLICKED, 12002);
    }
}

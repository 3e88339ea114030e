/*
 * Groups tracking events into thirteen categories, each with a base code that is a multiple of
 * 1000. fromCode turns a stored category code back into a constant. fromEvent places an event
 * specification in a category by testing its numeric code against ranges. Each range starts at a
 * category's base code and ends at the highest code reported by the matching event enum's
 * getLastCode. The static map is filled once when the class initialises and is only read
 * afterwards.
 */
package jump.insights.models.track.categories;

import java.util.HashMap;
import java.util.Map;

import jump.insights.models.track.events.JKApplicationEventType;
import jump.insights.models.track.events.JKClickEventType;
import jump.insights.models.track.events.JKEpgEventType;
import jump.insights.models.track.events.JKErrorEventType;
import jump.insights.models.track.events.JKEventSpecification;
import jump.insights.models.track.events.JKLinearTVEventType;
import jump.insights.models.track.events.JKMenuEventType;
import jump.insights.models.track.events.JKNavigationEventType;
import jump.insights.models.track.events.JKPlayerEventType;
import jump.insights.models.track.events.JKPurchaseEventType;
import jump.insights.models.track.events.JKPushNotificationEventType;
import jump.insights.models.track.events.JKRecordingsEventType;
import jump.insights.models.track.events.JKSearchEventType;
import jump.insights.models.track.events.JKUserEventType;

public enum JKCategory {
    USER,
    APPLICATION,
    MENU,
    NAVIGATION,
    EPG,
    RECORDINGS,
    LINEARTV,
    CLICK,
    PURCHASE,
    PLAYER,
    SEARCH,
    PUSH_NOTIFICATION,
    JUMPKIT_ERROR;

    /**
     * Base code per category, filled in by the static block; codes do not follow declaration
     * order, since JUMPKIT_ERROR takes 11000 ahead of SEARCH and PUSH_NOTIFICATION.
     */
    private static Map<JKCategory, Integer> mapper;

    public final Integer getCode() { return mapper.get(this); }

    static {
        mapper = new HashMap<>();
        mapper.put(USER, 1000);
        mapper.put(APPLICATION, 2000);
        mapper.put(MENU, 3000);
        mapper.put(NAVIGATION, 4000);
        mapper.put(EPG, 5000);
        mapper.put(RECORDINGS, 6000);
        mapper.put(LINEARTV, 7000);
        mapper.put(CLICK, 8000);
        mapper.put(PURCHASE, 9000);
        mapper.put(PLAYER, 10000);
        mapper.put(JUMPKIT_ERROR, 11000);
        mapper.put(SEARCH, 12000);
        mapper.put(PUSH_NOTIFICATION, 13000);
    }

    /**
     * Reverse lookup by a linear scan of the table. An unmatched code falls back to USER rather
     * than null: fromCode(12000) gives SEARCH and fromCode(999) gives USER, so callers cannot tell
     * an unknown code from a real USER code.
     */
    public static JKCategory fromCode(int code) {
        for (Map.Entry<JKCategory, Integer> entry : mapper.entrySet()) {
            if(entry.getValue().equals(code)) {
                return entry.getKey();
            }
        }
        return USER;
    }

    /**
     * Tests the ranges in a fixed order and returns the first one whose base and last code enclose
     * the event's code. For example, PLAYBACK_SEEK (10011) fails every earlier range and lands in
     * PLAYER (10000 to 10014). Each getLastCode call recomputes the maximum of that enum's map. A
     * code in no range, such as 9500, yields null. A specification whose getCode returns null
     * throws NullPointerException when the value is unboxed for the comparison.
     */
    public static JKCategory fromEvent(JKEventSpecification specification) {
        Integer code = specification.getCode();
        if(code >= USER.getCode() && code <= JKUserEventType.getLastCode()) {
            return USER;
        } else if (code >= APPLICATION.getCode() && code <= JKApplicationEventType.getLastCode()) {
            return APPLICATION;
        } else if (code >= MENU.getCode() && code <= JKMenuEventType.getLastCode()) {
            return MENU;
        } else if (code >= NAVIGATION.getCode() && code <= JKNavigationEventType.getLastCode()) {
            return NAVIGATION;
        } else if (code >= EPG.getCode() && code <= JKEpgEventType.getLastCode()) {
            return EPG;
        } else if (code >= RECORDINGS.getCode() && code <= JKRecordingsEventType.getLastCode()) {
            return RECORDINGS;
        } else if (code >= LINEARTV.getCode() && code <= JKLinearTVEventType.getLastCode()) {
            return LINEARTV;
        } else if (code >= CLICK.getCode() && code <= JKClickEventType.getLastCode()) {
            return CLICK;
        } else if (code >= PURCHASE.getCode() && code <= JKPurchaseEventType.getLastCode()) {
            return PURCHASE;
        } else if (code >= PLAYER.getCode() && code <= JKPlayerEventType.getLastCode()) {
            return PLAYER;
        } else if (code >= SEARCH.getCode() && code <= JKSearchEventType.getLastCode()) {
            return SEARCH;
        } else if (code >= PUSH_NOTIFICATION.getCode() && code <= JKPushNotificationEventType.getLastCode()) {
            return PUSH_NOTIFICATION;
        } else if (code >= JUMPKIT_ERROR.getCode() && code <= JKErrorEventType.getLastCode()) {
            // The error range reaches up to 110001 and spans the search and push ranges, so it is checked last
            return JUMPKIT_ERROR;
        }
        // Unlike fromCode there is no default category here, so callers must handle null.
        return null;
    }

}

/*
 * Common contract for the event enums: each exposes an Integer code through getCode. The nested
 * Utils class keeps a separate global table from event constant to code, with entries from each
 * event enum, and resolves a raw code back to its constant. Its values repeat those in each enum's
 * own map. Adding or renumbering an event therefore means editing both places, or Utils.fromCode
 * and getCode will disagree.
 */
package jump.insights.models.track.events;

import java.util.HashMap;
import java.util.Map;

public interface JKEventSpecification {

    /**
     * JKCategory.fromEvent derives the category from this number alone, so two enums sharing a
     * code would land in the same category.
     */
    Integer getCode();

    class Utils {
        /**
         * Keyed by enum constants, so lookups by constant are exact; the reverse direction has no
         * index and needs the scan in fromCode.
         */
        static private HashMap<JKEventSpecification, Integer> mapper;

        static {
            // Runs on first use of Utils. Referencing each listed constant initialises its enum
            // first. Same-named constants, such as the EPG CONTENT_SELECTED (5002) and the
            // recordings CONTENT_SELECTED (6001), are distinct keys.
            mapper = new HashMap<JKEventSpecification, Integer>();
            mapper.put(JKUserEventType.REGISTRATION, 1001);
            mapper.put(JKUserEventType.LOGIN, 1002);
            mapper.put(JKUserEventType.LOGOUT, 1003);
            mapper.put(JKUserEventType.CANCELLATION, 1004);
            mapper.put(JKUserEventType.CHOSE_USER_PROFILE, 1005);
            mapper.put(JKApplicationEventType.STARTED, 2001);
            mapper.put(JKApplicationEventType.BACKGROUND, 2002);
            mapper.put(JKApplicationEventType.FOREGROUND, 2003);
            mapper.put(JKApplicationEventType.TERMINATED, 2004);
            mapper.put(JKMenuEventType.OPEN, 3001);
            mapper.put(JKMenuEventType.CLOSE, 3002);
            mapper.put(JKMenuEventType.ITEM_SELECTION, 3003);
            mapper.put(JKNavigationEventType.HOME, 4001);
            mapper.put(JKNavigationEventType.ALL_GENRES_PAGE, 4002);
            mapper.put(JKNavigationEventType.CATEGORY, 4003);
            mapper.put(JKNavigationEventType.SUBCATEGORY, 4004);
            mapper.put(JKNavigationEventType.GENRE, 4005);
            mapper.put(JKNavigationEventType.CONTENT_DETAILS, 4006);
            mapper.put(JKNavigationEventType.EPG, 4007);
            mapper.put(JKNavigationEventType.LIVE, 4008);
            mapper.put(JKNavigationEventType.LINEAR_TV, 4009);
            mapper.put(JKNavigationEventType.LAPSED, 4010);
            mapper.put(JKNavigationEventType.CATCHUP, 4011);
            mapper.put(JKNavigationEventType.RECORDINGS, 4012);
            mapper.put(JKNavigationEventType.PROMOTION_PAGE, 4013);
            mapper.put(JKEpgEventType.CONTENT_CHANGED, 5001);
            mapper.put(JKEpgEventType.CONTENT_SELECTED, 5002);
            mapper.put(JKRecordingsEventType.CONTENT_SELECTED, 6001);
            mapper.put(JKRecordingsEventType.FULL_CONTENT_SELECTED, 6002);
            mapper.put(JKLinearTVEventType.CHANNEL_CHANGED, 7001);
            mapper.put(JKClickEventType.PLAY_BUTTON, 8001);
            mapper.put(JKClickEventType.PROMOTION_BANNER, 8002);
            mapper.put(JKClickEventType.PROMOTION, 8003);
            mapper.put(JKPurchaseEventType.ITEM, 9001);
            mapper.put(JKPurchaseEventType.UPGRADE_PLAN, 9002);
            mapper.put(JKPlayerEventType.PLAYBACK_BITRATE_STARTED, 10001);
            mapper.put(JKPlayerEventType.PLAYBACK_BITRATE_CHANGED, 10002);
            mapper.put(JKPlayerEventType.PLAYBACK_BUFFERING_INTERVAL, 10003);
            mapper.put(JKPlayerEventType.PLAYBACK_RE_BUFFERING_INTERVAL, 10004);
            mapper.put(JKPlayerEventType.PLAYBACK_STARTED, 10005);
            mapper.put(JKPlayerEventType.PLAYBACK_INTERVAL, 10006);
            mapper.put(JKPlayerEventType.PLAYBACK_PAUSED, 10007);
            mapper.put(JKPlayerEventType.PLAYBACK_ENDED, 10008);
            mapper.put(JKPlayerEventType.PLAYBACK_ERROR, 10009);
            mapper.put(JKPlayerEventType.PLAYER_EXIT, 10010);
            mapper.put(JKPlayerEventType.PLAYBACK_SEEK, 10011);
            mapper.put(JKPlayerEventType.PLAYER_CUSTOM_EVENT, 10012);
            mapper.put(JKPlayerEventType.PLAYBACK_TIMESHIFT, 10013);
            mapper.put(JKPlayerEventType.PLAYBACK_JW_ERROR, 10014);
            mapper.put(JKSearchEventType.SEARCHED_CONTENT, 12001);
            mapper.put(JKSearchEventType.SEARCH_RESULT_CLICKED, 12002);
            mapper.put(JKPushNotificationEventType.REGISTER, 13001);
            mapper.put(JKPushNotificationEventType.UNREGISTER, 13002);
            mapper.put(JKErrorEventType.JUMPKIT_ERROR, 110001);
        }

        /**
         * Linear scan comparing values with Integer.equals, so a null code never matches. Unknown
         * or null codes fall back to JKUserEventType.REGISTRATION instead of null, which makes
         * them look like a real 1001. If two entries shared a value, the one returned would depend
         * on HashMap iteration order. Example: fromCode(10011) gives
         * JKPlayerEventType.PLAYBACK_SEEK.
         */
        public static JKEventSpecification fromCode(Integer code) {

            for (Map.Entry<JKEventSpecification, Integer> entry : mapper.entrySet()) {
                if(entry.getValue().equals(code)) {
                    return entry.getKey();
                }
            }
            return JKUserEventType.REGISTRATION;
        }
    }
}

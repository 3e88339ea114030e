/*
 * Content kinds attached to an event, each mapped to a small integer code from 0 for TRAILER up to
 * 6 for OTHER. There is no reverse lookup, so only constant-to-code conversion is available.
 */
package jump.insights.models.track.events;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents possible content type associated for an event.
 */
public enum JKContentType {
    TRAILER,
    EPISODE,
    MOVIE,
    BROADCAST,
    SPORT,
    ADVERT,
    OTHER;
    private static Map<JKContentType, Integer> mapper;

    public final Integer getCode() {
        return mapper.get(this);
    }

    static {
        mapper = new HashMap<>();
        mapper.put(TRAILER, 0);
        mapper.put(EPISODE, 1);
        mapper.put(MOVIE, 2);
        mapper.put(BROADCAST, 3);
        mapper.put(SPORT, 4);
        mapper.put(ADVERT, 5);
        mapper.put(OTHER, 6);
    }
}

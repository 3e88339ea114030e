package jump.insights.models.track.events;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents how the content of an event is paid for.
 */
public enum JKTransactionType {
    SUBSCRIPTION;
    private static Map<JKTransactionType, Integer> mapper;

    public final Integer getCode() {
        return mapper.get(this);
    }

    static {
        mapper = new HashMap<>();
        mapper.put(SUBSCRIPTION, 0);
    }
}

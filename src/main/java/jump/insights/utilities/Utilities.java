package jump.insights.utilities;

import java.nio.charset.Charset;
import java.util.List;

import jump.events.queue.EventStore;
import jump.insights.models.api.InsightsEvent;

public final class Utilities {

    /** Most events in one upload batch (the upload answers per record, as a PutRecords call). */
    public static final int MAX_RECORDS_NUMBER = 500;

    /** Largest upload body in bytes. */
    public static final int MAX_BATCH_BYTES = 5 * 1024 * 1024;

    /** Epoch milliseconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** True when the batch, as JSON, fits in one upload. */
    public static boolean isValidInsightsSize(List<InsightsEvent> events) {
        return EventStore.serializer.serialize(events).getBytes(Charset.forName("UTF-8")).length <= MAX_BATCH_BYTES;
    }
}

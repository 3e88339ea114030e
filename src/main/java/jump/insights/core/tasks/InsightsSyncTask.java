/*
 * Runs a repeating background job that reads queued analytics events from the INS_EVENT table,
 * shrinks the batch until it passes a size check, and posts it to the insights API. The
 * constructor starts a dedicated HandlerThread. start() posts execute() to that thread, and each
 * run re-posts itself five seconds later until stop() clears the handler. Database reads, batching
 * and dispatch all run on that one worker thread, and the outcome of each post goes to the
 * callback handler that is given the batch.
 */
package jump.insights.core.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

import jump.conversion.info.ConversionHelper;
import jump.events.queue.EventStore;
import jump.insights.core.JumpInsightsPrivate;
import jump.insights.models.api.EventTrackingResponse;
import jump.insights.models.api.InsightsEvent;
import jump.insights.models.api.JKEvent;
import jump.insights.models.track.categories.JKCategory;
import jump.insights.models.track.events.JKEventSpecification;
import jump.insights.utilities.Utilities;
import jump.logging.Logger;
import jump.rest.RestManager;
import retrofit2.Call;

public class InsightsSyncTask {

    private Context context;
    private HandlerThread handlerThread;
    private Handler handler;
    private Runnable task;

    public InsightsSyncTask(Context context) {
        this.context = context;
        // The thread must be started before getLooper() is called; the Handler then runs every
        // posted task on it.
        handlerThread = new HandlerThread("InsightsSyncTask");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        task = new Runnable() {
            @Override
            public void run() {
                execute();
            }
        };
    }

    public void start() {
        Logger.log(Logger.LogTag.INSIGHTS, String.format("Starting Insights sync"), Logger.LogLevel.DEBUG);
        handler.postDelayed(task, 0);
    }

    void execute() {
        // Called before EventStore.database is read below; its return value is not used.
        EventStore.getInstance(context);
        // Null only on the first pass, so the limit starts at Utilities.MAX_RECORDS_NUMBER and
        // later passes use the halved value.
        Integer batchSize = null;
        List<InsightsEvent> events;
        while(true){
            if(batchSize == null){
                batchSize = Utilities.MAX_RECORDS_NUMBER;
            }
            Logger.log(Logger.LogTag.INSIGHTS, "insert inside. finde batch to send called", Logger.LogLevel.DEBUG);
            String[] projection = {"id", "category", "eventType", "contextInformation", "createdAt", "metadata"};
            Cursor cursor = EventStore.database.query(
                    "INS_EVENT",   // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    null,              // The columns for the WHERE clause
                    null,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null,                   // no sort order
                    Integer.toString(batchSize));               // at most one batch of rows
            events = new ArrayList<>();
            cursor.moveToFirst();
            // An empty table exits the loop with an empty list, so nothing is posted and the task
            // still reschedules.
            if(cursor.isAfterLast()){
                cursor.close();
                break;
            }
            do {
                // The category is derived from the stored event code rather than read from a
                // column.
                JKEventSpecification event = JKEventSpecification.Utils.fromCode(cursor.getInt(cursor.getColumnIndex("eventType")));
                InsightsEvent insightsEvent = new InsightsEvent();
                insightsEvent.setEvent(event.getCode());
                insightsEvent.setCategory(JKCategory.fromEvent(event).getCode());
                insightsEvent.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
                insightsEvent.setMetadataFromString(cursor.getString(cursor.getColumnIndex("metadata")));
                String contextInfo = cursor.getString(cursor.getColumnIndex("contextInformation"));
                if (contextInfo != null) {
                    Object contextInformation = JKEvent.parseContextInformation(event.getCode(), contextInfo);
                    insightsEvent.setContextInformation(contextInformation, insightsEvent.getCategory());
                }
                events.add(insightsEvent);
                Logger.log(Logger.LogTag.INSIGHTS, "Event context info for "+insightsEvent.getEvent()+" " + insightsEvent.getContextInformation(), Logger.LogLevel.DEBUG);
            } while(cursor.moveToNext());
            cursor.close();
            Logger.log(Logger.LogTag.INSIGHTS, "Events to sends ~> " + EventStore.serializer.a(events), Logger.LogLevel.DEBUG);
            // Stops when the batch passes the size check or holds a single event; otherwise the
            // limit is halved and the table is queried again. For example, 7 failing rows give a
            // limit of 3, then 1, and a single event is always accepted, so the limit never
            // reaches 0.
            if(Utilities.isValidInsightsSize(events) || events.size() == 1){
                break;
            }else{
                batchSize = events.size()/2;
            }
        }
        // Without a stored UUID nothing is posted, and the next run queries the same table again.
        if (ConversionHelper.hasUuid(context)) {
            if(events.size() != 0){
                Logger.log(Logger.LogTag.INSIGHTS, String.format("Sending Insights sync %d", events.size()), Logger.LogLevel.PUBLIC);
            }
            RestManager restManager =  JumpInsightsPrivate.getInstance().getRestManager();
            Logger.log(Logger.LogTag.INSIGHTS, String.format("Dispatching Insights event"), Logger.LogLevel.DEBUG);
            List<InsightsEvent> events2 = new ArrayList<>();
            if(events.size() != 0){
                Logger.log(Logger.LogTag.INSIGHTS, String.format("Dispatching %s event", events.size()), Logger.LogLevel.DEBUG);
                for(InsightsEvent event : events){
                    // The app key and device UUID are stamped at send time, overwriting the values
                    // stored with the row.
                    event.getMetadata().jumpAppKey = restManager.apiKey;
                    event.getMetadata().deviceInfo.setDeviceUDID(ConversionHelper.getUuid(restManager.context));
                    events2.add(event);
                }
                Logger.log(Logger.LogTag.INSIGHTS, String.format("Dispatching %s events", events.size()), Logger.LogLevel.DEBUG);
                Call<EventTrackingResponse> callback = restManager.insightsApi.postEventsTracking(restManager.apiKey, ConversionHelper.getPackageNameSafe(restManager.context), events2);
                // The callback handler gets the original list, whose events still carry their
                // local ids, and the call is tracked in the shared RestManager's pendingCalls.
                callback.enqueue(new RestManager.InsightsApiCallbackHandler<EventTrackingResponse>(restManager, events));
                restManager.pendingCalls.add(callback);
            }
        }
        // stop() sets handler to null, so a run that finishes after it does not schedule another.
        Handler currentHandler = handler;
        if (currentHandler != null) {
            currentHandler.postDelayed(task, 5000);
        }
    }

    public void stop() {
        if (handlerThread != null) {
            // quitSafely, available from API 18, lets messages that are already due finish first;
            // quit on older devices drops all pending messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            handlerThread = null;
        }
        if (handler != null) {
            // A null token removes every pending callback, including a queued sync.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}

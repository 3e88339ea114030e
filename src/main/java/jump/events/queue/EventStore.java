/*
 * Saves tracked events as rows of the INS_EVENT table and deletes rows by their local id.
 * getInstance opens the writable database and builds the serializer into static fields, so it must
 * run before save or the static delete, which otherwise find them null.
 */
package jump.events.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jump.data.serialization.MetadataSerializer;
import jump.insights.models.api.InsightsEvent;
import jump.insights.models.api.InsightsMetadata;
import jump.insights.models.api.JKEvent;
import jump.logging.Logger;
import jump.logging.Logger.LogLevel;
import jump.logging.Logger.LogTag;

public final class EventStore {
  public static SQLiteDatabase database;
  private static EventDatabase dbHelper;
  private static EventStore instance;
  public static MetadataSerializer serializer;
  /**
   * S is milliseconds: the six fraction digits are the milliseconds and three zeros. For example,
   * 123 ms formats as 123000.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'");

  private EventStore() {
    TimeZone utcZone = TimeZone.getTimeZone("UTC");
    dateFormat.setTimeZone(utcZone);
  }

  public static EventStore getInstance(Context context) {
    if (instance == null) {
      dbHelper = EventDatabase.getInstance(context);
      database = dbHelper.getWritableDatabase();
      instance = new EventStore();
      serializer = new MetadataSerializer();
    }
    return instance;
  }

  public final void save(JKEvent message, InsightsMetadata metadata) {
    if (message == null) {
      return;
    }

    ContentValues values = new ContentValues();
    values.put("category", message.getCategory());
    values.put("eventType", message.getEvent());
    // The clock time is formatted in UTC, the zone set in the constructor.
    values.put("createdAt", dateFormat.format(new Date().getTime()));
    values.put("metadata", serializer.serialize(metadata));
    // Without context information the column is left out and stays NULL, which its schema allows;
    // metadata is always put since its column is NOT NULL.
    if (message.getContextInformation() != null) {
      values.put("contextInformation", serializer.serialize(message.getContextInformation()));
    }

    database.insert("INS_EVENT", null, values);

    Logger.log(LogTag.INSIGHTS,
        "Event is accepted: " + message.category + " event " + message.event + " values " + values,
        LogLevel.PUBLIC);
  }

  public static void delete(List<InsightsEvent> events) {
    // Issues one DELETE per event, matching getLocalId() against the id column; an empty list
    // changes nothing.
    for (InsightsEvent e : events) {
      database.delete("INS_EVENT", "id=?", new String[]{ String.valueOf(e.getLocalId()) });
    }
  }
}

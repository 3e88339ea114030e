/*
 * Opens the local event database named JumpKit at schema version 1 as a process-wide singleton and
 * creates its single INS_EVENT table, which EventStore writes queued events into.
 */
package jump.events.queue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import jump.logging.Logger;
import jump.logging.Logger.LogLevel;
import jump.logging.Logger.LogTag;

public final class EventDatabase extends SQLiteOpenHelper {
  private static EventDatabase instance;
  private final String createTableSql = "CREATE TABLE INS_EVENT(id INTEGER PRIMARY KEY AUTOINCREMENT," +
      "category INTEGER NOT NULL," +
      "eventType INTEGER NOT NULL," +
      "contextInformation TEXT," +
      "metadata TEXT NOT NULL," +
      "createdAt INTEGER NOT NULL)";
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS");

  private EventDatabase(Context context) {
    super(context, "JumpKit", null, 1);
    TimeZone utcZone = TimeZone.getTimeZone("UTC");
    dateFormat.setTimeZone(utcZone);
  }

  /**
   * The first caller's context builds the helper; contexts passed later are ignored.
   */
  public static EventDatabase getInstance(Context context) {
    if (instance == null) {
      Logger.log(LogTag.INSIGHTS, "Creating database instance for the first time", LogLevel.DEBUG);
      instance = new EventDatabase(context);
    }
    return instance;
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    Logger.log(LogTag.INSIGHTS, "Creating database", LogLevel.DEBUG);
    db.execSQL(createTableSql);
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Logger.log(LogTag.INSIGHTS, "Upgrading database", LogLevel.DEBUG);
  }
}

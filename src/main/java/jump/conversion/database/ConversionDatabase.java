/*
 * Keeps variant and goal conversion records in a local SQLite database. Each kind has a table of
 * unique rows carrying a processed flag and a repeat table without one. The getters return the
 * pending unique rows as flat lists, and they group the repeat rows after sorting them.
 * applyMetadata takes a response listing deviceAt values: pending unique rows whose deviceAt is
 * not listed are flagged processed, and repeat rows whose deviceAt is not listed are deleted, so
 * listed rows are returned again on the next read. The data methods are synchronized on the one
 * shared instance that getInstance hands out.
 */
package jump.conversion.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import jump.conversion.payload.GoalRepeat;
import jump.conversion.payload.GoalResult;
import jump.conversion.payload.GoalValue;
import jump.conversion.payload.VariantValues;
import jump.conversion.payload.VariableDevices;
import jump.conversion.payload.MetadataResponse;
import jump.conversion.payload.DeviceErrors;
import jump.conversion.payload.VariantUnique;
import jump.logging.Logger;

/**
 * Open helper for the CONVERSION database, reachable only through getInstance because the
 * constructor is private.
 */
public final class ConversionDatabase extends SQLiteOpenHelper {

    /**
     * One row per unique variant id, with processed 0 while the row is pending; applyMetadata sets
     * it to 1.
     */
    private final String variantTableSql = "CREATE TABLE VARIANT" +
    "(" +
        "id TEXT UNIQUE NOT NULL PRIMARY KEY," +
        "variableId TEXT NOT NULL," +
        "deviceAt INTEGER NOT NULL, " +
        "processed INTEGER NOT NULL DEFAULT 0" +
    ")";

    /**
     * No key or unique constraint, so the same id and variableId may occur many times, one row per
     * deviceAt.
     */
    private final String variantRepeatTableSql = "CREATE TABLE VARIANT_REPEAT" +
    "(" +
        "id TEXT," +
        "variableId TEXT NOT NULL," +
        "deviceAt INTEGER" +
    ")";

    /**
     * A goal row is identified by the pair of goal id and variant id, so one goal id can appear
     * once for each variant; result may be NULL.
     */
    private final String goalTableSql = "CREATE TABLE GOAL" +
    "(" +
        "id TEXT NOT NULL," +
        "variantId TEXT NOT NULL," +
        "deviceAt INTEGER NOT NULL," +
        "result REAL," +
        "processed INTEGER NOT NULL DEFAULT 0," +
        " PRIMARY KEY(id,variantId)" +
    ")";

    /**
     * Like VARIANT_REPEAT, this has no key, so identical goal and variant pairs repeat with
     * different deviceAt and result values.
     */
    private final String goalRepeatTableSql = "CREATE TABLE GOAL_REPEAT" +
    "(" +
        "id TEXT NOT NULL," +
        "variantId TEXT NOT NULL," +
        "deviceAt INTEGER NOT NULL," +
        "result REAL" +
    ")";

    /**
     * Single shared helper created lazily by getInstance.
     */
    private static ConversionDatabase instance;
    /**
     * Formatter for timestamps, switched to UTC in the constructor.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS");

    /**
     * The first call builds the helper from the given context; every later call returns that same
     * object and ignores its argument.
     */
    public static ConversionDatabase getInstance(Context context) {
        if (ConversionDatabase.instance == null) {
            instance = new ConversionDatabase(context);
            return instance;
        }

        return instance;
    }

    private ConversionDatabase(Context context) {
        // Database name CONVERSION at schema version 1 with the default cursor factory.
        super(context, "CONVERSION", null, 1);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the database file is first created; the four tables are independent and
        // carry no foreign keys.
        database.execSQL(this.variantTableSql);
        database.execSQL(this.variantRepeatTableSql);
        database.execSQL(this.goalTableSql);
        database.execSQL(this.goalRepeatTableSql);
    }

    /**
     * Not called while the version passed to the superclass stays 1; raising it without filling
     * this in leaves the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    /**
     * Maps each VARIANT row with processed 0 to a VariantUnique, putting the table's id into
     * variantId. The list is empty when nothing is pending.
     */
    public synchronized List<VariantUnique> getVariants() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(
            "VARIANT",
            null,
            "processed=?",
            new String[]{"0"},
            null,
            null,
            null
        );

        List<VariantUnique> variants = new ArrayList<VariantUnique>();
        // moveToFirst returns false on an empty cursor, which keeps the do-while from reading a
        // row that does not exist.
        if (cursor.moveToFirst()) {
            do {
                VariantUnique variant = new VariantUnique();
                variant.variantId = cursor.getString(cursor.getColumnIndex("id"));
                // deviceAt is stored as INTEGER but read as text, so SQLite returns its decimal
                // string form.
                variant.deviceAt = cursor.getString(cursor.getColumnIndex("deviceAt"));
                variant.variableId = cursor.getString(cursor.getColumnIndex("variableId"));
                variants.add(variant);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return variants;
    }

    /**
     * Reads every VARIANT_REPEAT row and folds them into one VariantValues per id, each holding
     * one VariableDevices per variableId with its list of deviceAt values.
     */
    public synchronized List<VariantValues> getVariantRepeats() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(
            "VARIANT_REPEAT",
            null,
            null,
            null,
            null,
            null,
            null
        );

        List<VariantUnique> unsorted = new ArrayList<VariantUnique>();
        if (cursor.moveToFirst()) {
            do {
                VariantUnique variant = new VariantUnique();
                variant.variantId = cursor.getString(cursor.getColumnIndex("id"));
                variant.deviceAt = cursor.getString(cursor.getColumnIndex("deviceAt"));
                variant.variableId = cursor.getString(cursor.getColumnIndex("variableId"));
                unsorted.add(variant);
            } while (cursor.moveToNext());
        }
        cursor.close();


        List<VariantValues> variantRepeats = new ArrayList<VariantValues>();
        // The grouping below only merges neighbouring rows, so it relies on the natural ordering
        // of VariantUnique placing equal ids, and within them equal variableIds, next to each
        // other; otherwise one id yields several VariantValues entries.
        Collections.sort(unsorted);

        // lastId and lastVariableId hold the keys of the group being filled.
        String lastId = "";
        String lastVariableId = "";

        VariantValues values = null;
        for (VariantUnique variant : unsorted) {
            // A new id opens a VariantValues with its first VariableDevices. For sorted rows
            // (a,x,1),(a,x,2),(a,y,3),(b,x,4) the result is a:{x:[1,2], y:[3]} and b:{x:[4]}.
            // Comparisons ignore case, so ids "A" and "a" share a group.
            if (!variant.variantId.equalsIgnoreCase(lastId)) {
                lastId = variant.variantId;
                lastVariableId = variant.variableId;

                values = new VariantValues(lastId);
                variantRepeats.add(values);

                VariableDevices variableDevices = new VariableDevices();
                variableDevices.variableId = lastVariableId;
                variableDevices.addDeviceAt(variant.deviceAt);
                values.addValue(variableDevices);
            }
            else if (!variant.variableId.equalsIgnoreCase(lastVariableId)) {
                lastVariableId = variant.variableId;

                VariableDevices variableDevices = new VariableDevices();
                variableDevices.variableId = lastVariableId;
                variableDevices.addDeviceAt(variant.deviceAt);
                values.addValue(variableDevices);
            }
            else {
                // Same id and variableId: the deviceAt goes into the VariableDevices added most
                // recently, which is the last element of values.values.
                if (values != null) {
                    String deviceAt = variant.deviceAt;
                    VariableDevices lastValue = values.values.get(values.values.size() - 1);
                    lastValue.addDeviceAt(deviceAt);
                }
            }
        }

        database.close();
        return variantRepeats;
    }

    /**
     * Maps each GOAL row with processed 0 to a GoalResult, taking the table's id as goalId and
     * reading result as a double.
     */
    public synchronized List<GoalResult> getGoals() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(
            "GOAL",
            null,
            "processed=?",
            new String[]{"0"},
            null,
            null,
            null
        );

        List<GoalResult> goals = new ArrayList<GoalResult>();
        if (cursor.moveToFirst()) {
            do {
                GoalResult result = new GoalResult();
                result.variantId = cursor.getString(cursor.getColumnIndex("variantId"));
                result.deviceAt = cursor.getString(cursor.getColumnIndex("deviceAt"));
                result.goalId = cursor.getString(cursor.getColumnIndex("id"));
                result.result = cursor.getDouble(cursor.getColumnIndex("result"));
                goals.add(result);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return goals;
    }

    /**
     * Reads every GOAL_REPEAT row and groups them into one GoalRepeat per variantId and goalId
     * pair, with one GoalValue of result and deviceAt per row.
     */
    public synchronized List<GoalRepeat> getGoalRepeats() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(
            "GOAL_REPEAT",
            null,
            null,
            null,
            null,
            null,
            null
        );

        List<GoalResult> unsorted = new ArrayList<GoalResult>();
        if (cursor.moveToFirst()) {
            do {
                GoalResult result = new GoalResult();
                result.variantId = cursor.getString(cursor.getColumnIndex("variantId"));
                result.deviceAt = cursor.getString(cursor.getColumnIndex("deviceAt"));
                result.goalId = cursor.getString(cursor.getColumnIndex("id"));
                result.result = cursor.getDouble(cursor.getColumnIndex("result"));
                unsorted.add(result);
            } while (cursor.moveToNext());
        }
        cursor.close();

        List<GoalRepeat> variantRepeats = new ArrayList<GoalRepeat>();
        // As with variant repeats, grouping needs the GoalResult ordering to keep equal pairs
        // adjacent.
        Collections.sort(unsorted);

        String lastId = "";
        String lastVariableId = "";

        GoalRepeat lastValue = null;
        for (GoalResult goal : unsorted) {
            // A change in either key starts a new group. Rows
            // (v1,g1,2.0,t1),(v1,g1,3.0,t2),(v1,g2,1.0,t3) give GoalRepeat v1/g1 with [2.0@t1,
            // 3.0@t2] and v1/g2 with [1.0@t3]. Here lastVariableId holds the goal id.
            if (!goal.variantId.equalsIgnoreCase(lastId) || !goal.goalId.equalsIgnoreCase(lastVariableId)) {
                lastId = goal.variantId;
                lastVariableId = goal.goalId;

                lastValue = new GoalRepeat(lastId, lastVariableId);
                variantRepeats.add(lastValue);
                lastValue.addValue(new GoalValue(goal.result, goal.deviceAt));
            }
            else {
                if (lastValue != null)
                    lastValue.addValue(new GoalValue(goal.result, goal.deviceAt));
            }
        }

        return variantRepeats;
    }

    /**
     * Four independent passes run in order: VARIANT, GOAL, VARIANT_REPEAT, GOAL_REPEAT. An empty
     * list in the response turns its pass into one blanket update or delete.
     */
    public synchronized void applyMetadata(MetadataResponse metadata) {
        SQLiteDatabase database = getWritableDatabase();

        if (metadata.variantsUniques.size() == 0) {
            ContentValues values = new ContentValues();
            // The boolean is stored as 1, so the updated rows no longer match processed=0 and drop
            // out of getVariants.
            values.put("processed", true);
            database.update("VARIANT", values, "processed=?", new String[]{"0"});
            Logger.log(Logger.LogTag.METADATA, "VARIANT -> Set all unique variants processed", Logger.LogLevel.DEBUG);
        }
        else {
            Cursor cursor = database.query(
                "VARIANT",
                null,
                "processed=?",
                new String[]{"0"},
                null,
                null,
                null
            );

            // Each pending row's deviceAt is compared case-insensitively against every listed
            // entry, costing rows times entries comparisons. A row with a match stays pending and
            // is returned again by getVariants.
            if (cursor.moveToFirst()) {
                do {
                    String deviceAt = cursor.getString(cursor.getColumnIndex("deviceAt"));

                    boolean found = false;
                    for (DeviceErrors errors : metadata.variantsUniques) {
                        if (errors.deviceAt.equalsIgnoreCase(deviceAt)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        ContentValues values = new ContentValues();
                        values.put("processed", true);
                        String id = cursor.getString(cursor.getColumnIndex("id"));
                        // id is the VARIANT primary key, so this flags exactly one row.
                        database.update("VARIANT", values, "id=?", new String[]{id});
                        Logger.log(Logger.LogTag.METADATA, "VARIANT -> Set variant " + id + " processed", Logger.LogLevel.DEBUG);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Same rule as for variants, applied to GOAL and goalsUniques.
        if (metadata.goalsUniques.size() == 0) {
            ContentValues values = new ContentValues();
            values.put("processed", true);
            database.update("GOAL", values, "processed=?", new String[]{"0"});
            Logger.log(Logger.LogTag.METADATA, "GOAL -> Set all unique goals processed", Logger.LogLevel.DEBUG);
        }
        else {
            Cursor cursor = database.query(
                "GOAL",
                null,
                "processed=?",
                new String[]{"0"},
                null,
                null,
                null
            );

            if (cursor.moveToFirst()) {
                do {
                    String deviceAt = cursor.getString(cursor.getColumnIndex("deviceAt"));

                    boolean found = false;
                    for (DeviceErrors errors : metadata.goalsUniques) {
                        if (errors.deviceAt.equalsIgnoreCase(deviceAt)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        ContentValues values = new ContentValues();
                        values.put("processed", true);
                        String id = cursor.getString(cursor.getColumnIndex("id"));
                        String variantId = cursor.getString(cursor.getColumnIndex("variantId"));
                        // GOAL's key is composite, so both id and variantId are needed to flag a
                        // single row.
                        database.update("GOAL", values, "id=? AND variantId=?", new String[]{id, variantId});
                        Logger.log(Logger.LogTag.METADATA, "GOAL -> Set goal " + id + " for variant" + variantId + " processed", Logger.LogLevel.DEBUG);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Repeat tables have no processed flag, so rows that are done are removed instead of
        // flagged.
        if (metadata.variantsRepeats.size() == 0) {
            database.delete("VARIANT_REPEAT", null, null);
            Logger.log(Logger.LogTag.METADATA, "VARIANT_REPEAT -> Cleared all repeated variants", Logger.LogLevel.DEBUG);
        }
        else {
            Cursor cursor = database.query(
                "VARIANT_REPEAT",
                null,
                null,
                null,
                null,
                null,
                null
            );

            if (cursor.moveToFirst()) {
                do {
                    String deviceAt = cursor.getString(cursor.getColumnIndex("deviceAt"));

                    boolean found = false;
                    for (DeviceErrors errors : metadata.variantsRepeats) {
                        if (errors.deviceAt.equalsIgnoreCase(deviceAt)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        // The delete matches on deviceAt, not on id, so every repeat row sharing
                        // that deviceAt is removed whatever its id or variableId.
                        database.delete("VARIANT_REPEAT", "deviceAt=?", new String[]{deviceAt});
                        Logger.log(Logger.LogTag.METADATA, "VARIANT_REPEAT -> Delete repeated variant with deviceAt: " + deviceAt, Logger.LogLevel.DEBUG);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Same handling as VARIANT_REPEAT, driven by goalsRepeats.
        if (metadata.goalsRepeats.size() == 0) {
            database.delete("GOAL_REPEAT", null, null);
            Logger.log(Logger.LogTag.METADATA, "GOAL_REPEAT -> Cleared all repeated goals", Logger.LogLevel.DEBUG);
        }
        else {
            Cursor cursor = database.query(
                "GOAL_REPEAT",
                null,
                null,
                null,
                null,
                null,
                null
            );

            if (cursor.moveToFirst()) {
                do {
                    String deviceAt = cursor.getString(cursor.getColumnIndex("deviceAt"));

                    boolean found = false;
                    for (DeviceErrors errors : metadata.goalsRepeats) {
                        if (errors.deviceAt.equalsIgnoreCase(deviceAt)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        // As above, every GOAL_REPEAT row with this deviceAt is removed,
                        // regardless of goal or variant.
                        database.delete("GOAL_REPEAT", "deviceAt=?", new String[]{deviceAt});
                        Logger.log(Logger.LogTag.METADATA, "GOAL_REPEAT -> Delete repeated goal with deviceAt: " + deviceAt, Logger.LogLevel.DEBUG);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // The connection is closed only after all four passes have finished.
        database.close();
    }
}

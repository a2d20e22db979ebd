/*
 * Keeps the log lines in the Logs table. Each insertSingleLogRow call adds one row,
 * deleteAllButLastHundred trims the table, and getAllLogs reads the rows back in insertion order.
 */
package il.co.quatevo.old_lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import il.co.quatevo.old_lib.objects.LogObject;
import il.co.quatevo.old_lib.objects.LogObjectList;

/**
 * The local log (its own SQLite database): lines written while "active_log_tracker" is on,
 * sent to the company from the tools dialog.
 */
public class Log_DB_Handler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "logs.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_LOGS = "Logs";

    public Log_DB_Handler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is an INTEGER PRIMARY KEY, so SQLite assigns it as the rowid, normally one more than
        // the largest; the newest and oldest orderings below rely on this.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOGS
                + "(_id INTEGER NOT NULL PRIMARY KEY,time_stamp TEXT,message TEXT,device_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With IF NOT EXISTS this leaves an existing table and its rows as they are.
        onCreate(db);
    }

    /**
     * Adds one line stamped with the time now and the device id.
     */
    public void insertSingleLogRow(Context context, String message) {
        getWritableDatabase().insert(TABLE_LOGS, null, new LogObject(context, message).getContentValues());
    }

    public int getLogCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_LOGS);
    }

    /**
     * Keeps only the hundred newest lines.
     */
    public void deleteAllButLastHundred() {
        // The subquery picks the 100 largest ids; e.g. with 250 rows the 150 oldest are deleted,
        // and with 100 or fewer nothing is.
        getWritableDatabase().execSQL("DELETE FROM " + TABLE_LOGS + " WHERE _id NOT IN (SELECT _id FROM "
                + TABLE_LOGS + " ORDER BY _id DESC LIMIT 100)");
    }

    /**
     * All lines, oldest first.
     */
    public LogObjectList getAllLogs() {
        LogObjectList list = new LogObjectList();
        Cursor cursor = getReadableDatabase().query(TABLE_LOGS, new String[]{"time_stamp", "message", "device_id"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // Indexes 0 to 2 follow the column order of the projection above.
                list.getLogObjectArrayList().add(new LogObject(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

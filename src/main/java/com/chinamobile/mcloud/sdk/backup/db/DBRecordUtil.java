/*
 * Gives table-level insert, update, delete and query on a separate database file,
 * mcloud_record.db, whose only table is record. One helper is created on first use and kept in a
 * static field, and every method opens its database through it. Writes use the writable database
 * and queries use the readable one. Callers pass the table name, the clauses and the arguments
 * straight through to SQLiteDatabase.
 */
package com.chinamobile.mcloud.sdk.backup.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Table access to the operation-record database (table record), through one lazily created
 * helper.
 */
public final class DBRecordUtil {

    /**
     * Created once and shared by every call. Only getHelper reads or writes it, under the class
     * lock.
     */
    private static RecordDBHelper helper;

    private DBRecordUtil() {
    }

    private static synchronized RecordDBHelper getHelper(Context context) {
        if (helper == null) {
            // An Activity is swapped for its application context so the static helper does not
            // hold the Activity. Any other context type is kept as passed.
            if (context instanceof Activity) {
                context = context.getApplicationContext();
            }
            // Only the first caller's context is used; contexts passed on later calls are ignored
            // once the helper exists.
            helper = new RecordDBHelper(context);
        }
        return helper;
    }

    public static long insert(Context context, String table, ContentValues values) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return getHelper(context).getWritableDatabase().insert(table, null, values);
    }

    public static int update(Context context, String table, ContentValues values, String whereClause,
                             String[] whereArgs) {
        // Returns the number of rows changed; a null whereClause applies the update to every row.
        return getHelper(context).getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public static int delete(Context context, String table, String whereClause, String[] whereArgs) {
        return getHelper(context).getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    /** The caller closes the cursor. */
    public static Cursor query(Context context, String table, String[] columns, String selection,
                               String[] selectionArgs, String orderBy, String limit) {
        // Group-by and having are always null here, so callers can only filter, order and limit.
        return getHelper(context).getReadableDatabase()
                .query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    private static class RecordDBHelper extends SQLiteOpenHelper {

        RecordDBHelper(Context context) {
            super(context, "mcloud_record.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS record ("
                    + "record_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "record_status INTEGER DEFAULT 0,"
                    + "record_key TEXT," + "opr_start_time INTEGER," + "opr_end_time INTEGER,"
                    + "owner TEXT," + "result TEXT," + "client_ver TEXT," + "net_type TEXT,"
                    + "dev_model TEXT," + "dev_type TEXT," + "os TEXT," + "duration TEXT,"
                    + "opr_count INTEGER," + "other TEXT," + "coid TEXT," + "caid TEXT,"
                    + "content_type TEXT," + "file_name TEXT," + "body_size INTEGER,"
                    + "req_chunnel TEXT," + "channel TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Recreates only what is missing, because the CREATE statement uses IF NOT EXISTS;
            // existing tables keep their columns.
            onCreate(db);
        }
    }
}

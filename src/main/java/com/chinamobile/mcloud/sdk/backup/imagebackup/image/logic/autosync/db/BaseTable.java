/*
 * Lazily opens one shared DatabaseHelper for the auto sync tables and gives table classes readable
 * and writable handles plus cursor helpers. The database file is named from the phone number
 * returned by ConfigUtil when the helper is first built. clearDatabaseHelper closes and drops the
 * helper, so the next access builds a new one under the phone number current at that point.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;

public class BaseTable {
    private static final String TAG = "BaseTable";
    /**
     * Volatile so the unlocked null check in checkDbHelper sees a fully built helper.
     */
    private static volatile DatabaseHelper sDatabaseHelper;
    /**
     * Null until the first helper is built; clearing the helper leaves the old name in place.
     */
    private static String db_name;

    protected static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static synchronized void clearDatabaseHelper() {
        if (sDatabaseHelper != null) {
            sDatabaseHelper.close();
        }
        sDatabaseHelper = null;
    }

    /**
     * Double-checked locking: the outer check avoids the lock once the helper exists, and the
     * inner check stops two threads from both building one.
     */
    private static void checkDbHelper(Context context) {
        if (sDatabaseHelper == null) {
            synchronized (BaseTable.class) {
                if (sDatabaseHelper == null) {
                    db_name = ConfigUtil.getPhoneNumber() + "_auto_sync.db";
                    sDatabaseHelper = new DatabaseHelper(context, db_name);
                }
            }
        }
    }

    public static String getDbName() {
        return db_name;
    }

    public static SQLiteDatabase getReadableDatabase(Context context) {
        DatabaseHelper helper;
        synchronized (BaseTable.class) {
            checkDbHelper(context);
            // Copying the helper into a local under the lock means the call below still has a
            // non-null reference if clearDatabaseHelper runs right after.
            helper = sDatabaseHelper;
        }
        return helper.getReadableDatabase();
    }

    public static SQLiteDatabase getWritableDatabase(Context context) {
        DatabaseHelper helper;
        synchronized (BaseTable.class) {
            checkDbHelper(context);
            helper = sDatabaseHelper;
        }
        return helper.getWritableDatabase();
    }

    /**
     * Logs each column of the cursor's current row as name=value; the cursor must already be
     * positioned on a row.
     */
    protected static void printCursor(String prefix, Cursor cursor) {
        int count = cursor.getColumnCount();
        StringBuilder sb = new StringBuilder(1024);

        for (int i = 0; i < count; ++i) {
            sb.append(cursor.getColumnName(i));
            sb.append('=');
            sb.append(cursor.getString(i));
            sb.append(' ');
        }

        Logger.i(TAG, prefix + sb.toString());
    }

    /**
     * Returns every row and column of the table; the caller must close the cursor, for example
     * with closeCursor.
     */
    protected static Cursor queryAll(Context context, String tableName) {
        return getReadableDatabase(context).query(tableName, null, null, null, null, null, null);
    }

    /**
     * Returns the number of rows changed, as reported by SQLiteDatabase.update.
     */
    public static int update(Context context, String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase(context).update(table, values, whereClause, whereArgs);
    }

}

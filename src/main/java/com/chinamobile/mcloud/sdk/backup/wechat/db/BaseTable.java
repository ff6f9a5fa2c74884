/*
 * Gives SQLite table classes one shared database, opened through a lazily built DatabaseHelper
 * whose file name comes from the current account in CloudSdkAccountManager, plus small cursor and
 * query helpers. getReadableDatabase and getWritableDatabase both call checkDbHelper first, so the
 * helper exists before any use. clearDatabaseHelper closes and drops the helper, and the next
 * access builds a new one from whatever account is current then.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;

public abstract class BaseTable {

    private final static String TAG = "BaseTable";
    private static String db_name;

    private static DatabaseHelper sDatabaseHelper;

    /**
     * Callers are static synchronized methods that already hold the BaseTable.class monitor, so
     * the inner lock is re-entered rather than contended.
     */
    private static void checkDbHelper(Context context) {
        if (null == sDatabaseHelper) {
            synchronized (BaseTable.class) {
                if (null == sDatabaseHelper) {
					// The name is fixed on first creation, for example account "u1" gives
					// "u1_auto_sync.db"; until then db_name is null and getDbName returns null.
					db_name = CloudSdkAccountManager.getUserInfo().getAccount() +"_auto_sync.db";
                    sDatabaseHelper = new DatabaseHelper(context, db_name);
                }
            }
        }
    }

    public static synchronized void clearDatabaseHelper() {
        if (null != sDatabaseHelper) {
            sDatabaseHelper.close();
        }
        // Cleared even when already null, so the next database request always builds a fresh
        // helper.
        sDatabaseHelper = null;
    }

    protected static void closeCursor(Cursor cursor) {
        if (null != cursor) {
            cursor.close();
        }
    }

    public static String getDbName() {
        return db_name;
    }

    public static synchronized SQLiteDatabase getReadableDatabase(Context context) {
        checkDbHelper(context);
        return sDatabaseHelper.getReadableDatabase();
    }

    public static synchronized SQLiteDatabase getWritableDatabase(Context context) {
        checkDbHelper(context);
        return sDatabaseHelper.getWritableDatabase();
    }

    protected static void printCursor(String tag, Cursor c) {
        int count = c.getColumnCount();
        StringBuilder sb = new StringBuilder(1024);
        for (int i = 0; i < count; i++) {
            sb.append(c.getColumnName(i));
            sb.append('=');
            sb.append(c.getString(i));
            sb.append(' ');
        }
    }

    /**
     * Returns an open cursor over every row and column; the caller owns it and must close it, for
     * which closeCursor accepts null.
     */
    protected static Cursor queryAll(Context context, String tableName) {
        return getReadableDatabase(context).query(tableName, null, null, null, null, null, null);
    }

    /**
     * Returns the number of rows changed, as reported by SQLiteDatabase.update.
     */
    public static int update(Context context, String tableName, ContentValues contentValues, String where,
            String[] whereArgs) {
        return getWritableDatabase(context).update(tableName, contentValues, where, whereArgs);
    }

}

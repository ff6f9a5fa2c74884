/*
 * Wraps one lazily created DBOpenHelper kept in a static field and runs insert, update, delete,
 * execSQL and query calls against its database. Each Context-taking method creates the helper on
 * first use and swaps an Activity for its application context, so the long-lived static field
 * doesn't hold the Activity. Later calls reuse the helper and ignore their Context. Writes use the
 * writable database and queries the readable one; callers own the returned cursors and must close
 * them.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.backup.db.DBOpenHelper;

public final class DBUtils {

    private DBUtils() {
    }

    /**
     * Set by the first Context-taking call and never cleared here.
     */
    private static DBOpenHelper helper;

    public static int delete(Context mContext, String table, String whereClause, String[] whereArgs) {
        if (helper == null) {
            if (mContext instanceof Activity) {
                mContext = mContext.getApplicationContext();
            }
            helper = new DBOpenHelper(mContext);
        }
        return helper.getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public static void execSQL(Context mContext, String sql) {
        if (helper == null) {
            if (mContext instanceof Activity) {
                mContext = mContext.getApplicationContext();
            }
            helper = new DBOpenHelper(mContext);
        }
        helper.getWritableDatabase().execSQL(sql);
    }

    /**
     * Takes no Context, so it works only after another method has created the helper. If opening
     * the database for writing throws, it falls back to the readable one.
     */
    public static SQLiteDatabase getSQLiteDatabase() {
        try {
            return helper.getWritableDatabase();
        } catch (Exception e) {
            return helper.getReadableDatabase();
        }
    }

    public static long insert(Context mContext, String table, ContentValues values) {
        if (helper == null) {
            if (mContext instanceof Activity) {
                mContext = mContext.getApplicationContext();
            }
            helper = new DBOpenHelper(mContext);
        }
        return helper.getWritableDatabase().insert(table, null, values);
    }

    /**
     * Builds the query from its parts on the readable database.
     */
    public static Cursor query(Context mContext, String table, String[] columns, String selection, String[] selectionArgs,
                               String groupBy, String having, String orderBy) {
        if (helper == null) {
            if (mContext instanceof Activity) {
                mContext = mContext.getApplicationContext();
            }
            helper = new DBOpenHelper(mContext);
        }
        return helper.getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public static int update(Context mContext, String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (helper == null) {
            if (mContext instanceof Activity) {
                mContext = mContext.getApplicationContext();
            }
            helper = new DBOpenHelper(mContext);
        }
        return helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * Runs raw SQL, binding the ? placeholders in order from selectionArgs.
     */
    public static Cursor query(Context mContext, String sql, String[] selectionArgs) {
        if (helper == null) {
            if (mContext instanceof Activity) {
                mContext = mContext.getApplicationContext();
            }
            helper = new DBOpenHelper(mContext);
        }
        return helper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }
}

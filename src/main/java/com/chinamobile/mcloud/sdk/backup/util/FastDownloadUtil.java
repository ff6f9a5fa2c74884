package com.chinamobile.mcloud.sdk.backup.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.backup.bean.FastDownloadDB;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The files downloaded before (by digest), kept in FastDownloadDB so a file already on the phone
 * is recorded only once.
 */
public class FastDownloadUtil {

    private static final String TAG = "FastDownloadUtil";

    private static FastDownloadDB sDb;

    private FastDownloadUtil() {
    }

    private static synchronized FastDownloadDB db(Context context) {
        if (sDb == null) {
            sDb = new FastDownloadDB(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return sDb;
    }

    /** The digests of every downloaded file recorded so far. */
    public static List<String> getDigestList(Context context) {
        List<String> digests = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = db(context).getReadableDatabase();
            cursor = database.query("fastdownload", new String[]{"digest"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                digests.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Logger.e(TAG, "getDigestList: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return digests;
    }

    /** Adds a row to the table; the row id, or -1 when it failed. */
    public static long insert(Context context, String table, ContentValues values) {
        try {
            return db(context).getWritableDatabase().insert(table, null, values);
        } catch (Exception e) {
            Logger.e(TAG, "insert: " + e.getMessage());
            return -1;
        }
    }
}

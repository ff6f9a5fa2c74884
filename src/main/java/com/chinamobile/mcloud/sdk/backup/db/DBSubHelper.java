/*
 * Keeps a per-account file named SUB_DB followed by the msisdn, holding one DownloadPath_TB table
 * built from DBStoreHelper's statement. getInstance caches a single helper, closing it and opening
 * a new one when the msisdn changes. The msisdn must not be null, because equals is called on it.
 */
package com.chinamobile.mcloud.sdk.backup.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A second per-account database holding only the sub download records (DownloadPath_TB). One
 * shared helper is cached for the most recent msisdn.
 */
public class DBSubHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "SUB_DB";
    private static final int DB_VERSION = 1;

    private static DBSubHelper dbHelper;

    private final String msisdn;

    private DBSubHelper(Context context, String msisdn) {
        // Falls back to the passed context when getApplicationContext returns null.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                DB_NAME + msisdn, null, DB_VERSION);
        this.msisdn = msisdn;
    }

    public static synchronized DBSubHelper getInstance(Context context, String msisdn) {
        if (dbHelper == null || !msisdn.equals(dbHelper.msisdn)) {
            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = new DBSubHelper(context, msisdn);
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Same statement as DBStoreHelper, so both files share one download-record schema.
        db.execSQL(DBStoreHelper.CREATE_DOWNLOAD_PATH);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}

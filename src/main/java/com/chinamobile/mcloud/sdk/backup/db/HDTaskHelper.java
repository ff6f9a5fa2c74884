/*
 * Holds the schema of hdownload_task.db, whose single table is HdownloadTaskDB with an
 * autoincrement id, a file name and a link per row.
 */
package com.chinamobile.mcloud.sdk.backup.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the pending download-by-link tasks (HdownloadTaskDB: file name and link).
 */
public class HDTaskHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "hdownload_task.db";
    private static final int DB_VERSION = 1;

    /**
     * Not cached: each construction is a separate helper on the same file.
     */
    public HDTaskHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS HdownloadTaskDB ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "filename TEXT," + "outlink TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds the table only if it is missing.
        onCreate(db);
    }
}

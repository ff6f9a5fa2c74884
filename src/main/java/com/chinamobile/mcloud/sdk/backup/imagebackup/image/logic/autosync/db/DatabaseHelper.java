package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The auto sync database of one account: the synced folders (syncdir) and the local files seen
 * in them (local_file). A new database starts with the default folders, all disabled.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    private final Context context;

    public DatabaseHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SyncDirTable.CREATE_SQL);
        db.execSQL(LocalFileTable.CREATE_SQL);
        SyncDirTable.insertDefaultRecords(db, context);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SyncDirTable.updateOldRecord(db, context);
        SyncDirTable.updateCameraPath(db);
    }
}

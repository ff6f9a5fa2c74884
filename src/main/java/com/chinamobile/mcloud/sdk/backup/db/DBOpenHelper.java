package com.chinamobile.mcloud.sdk.backup.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The backup SDK's shared database (not per account: each row carries its user): finished
 * transfers (db_transfer_finished), messages that failed to back up or restore (sms_fail) and
 * messages already backed up (sms_uploaded), and the uploads of compressed pictures and of files
 * bound for a given cloud path (trans_record).
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "mcloud_backup.db";
    private static final int DB_VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS db_transfer_finished ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "finish_task_id TEXT," + "finish_contentId TEXT," + "finish_name TEXT,"
                + "finish_type INTEGER," + "finish_user TEXT," + "finish_thumb_url TEXT,"
                + "finish_down_url TEXT," + "finish_thumb_path TEXT," + "finish_loc_path TEXT,"
                + "finish_size INTEGER," + "transfer_finish_file_group_batchid TEXT,"
                + "transfer_finish_file_group_id TEXT," + "transfer_finish_file_group_path TEXT,"
                + "finish_time INTEGER," + "finish_file_type INTEGER," + "finish_parentid TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS sms_fail ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sms_id TEXT," + "sms_type INTEGER," + "op_type INTEGER," + "description TEXT," + "user TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS sms_uploaded ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sms_id TEXT," + "session_id TEXT," + "address TEXT," + "sms_date INTEGER,"
                + "sms_type INTEGER," + "user TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS trans_record ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "local_path TEXT," + "pre_path TEXT," + "file_type INTEGER," + "id_path TEXT,"
                + "quality INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}

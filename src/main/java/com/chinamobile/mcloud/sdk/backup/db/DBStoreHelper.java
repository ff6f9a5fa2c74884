/*
 * Holds the schema of a per-account database whose file name is BACKUP_STORE_DB followed by the
 * msisdn. getInstance caches one helper, for the msisdn of its most recent call. A call with a
 * different msisdn closes the cached helper and builds one for the new file, so any database
 * obtained from the old helper is closed by that switch. onCreate runs the eight CREATE TABLE
 * statements when the file is first opened. DBSubHelper reuses the download-record statement for
 * its own file.
 */
package com.chinamobile.mcloud.sdk.backup.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The backup SDK's per-account store: one database file per msisdn holding the download records
 * (DownloadPath_TB), the upload marks (UploadMarkDao, GroupShareUploadMark), the cloud files seen
 * so far (cloudfileinfo), the new-contents list (newContents) and the share lists (sharefileinfo, readflaginfo, sent_share_file). One shared helper is cached at a
 * time; asking for another msisdn closes it and opens that account's file.
 */
public class DBStoreHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "BACKUP_STORE_DB";
    private static final int DB_VERSION = 1;

    /**
     * Shared by all callers and replaced whenever the msisdn changes; access goes through the
     * synchronized getInstance.
     */
    private static DBStoreHelper dbHelper;

    /**
     * The account this helper's file belongs to; getInstance compares it with the requested msisdn
     * to decide whether to reuse the cached helper.
     */
    private final String msisdn;

    /**
     * Package-private so DBSubHelper can create the same table. The text primary key on id allows
     * one row per id, so a second plain insert with the same id fails.
     */
    static final String CREATE_DOWNLOAD_PATH = "CREATE TABLE IF NOT EXISTS DownloadPath_TB ("
            + "id TEXT PRIMARY KEY," + "path TEXT," + "digest TEXT," + "parentId TEXT,"
            + "preview_path TEXT," + "tasktype INTEGER)";

    /**
     * UploadMarkDao and GroupShareUploadMark use identical columns, with id as the text primary
     * key.
     */
    private static final String CREATE_UPLOAD_MARK = "CREATE TABLE IF NOT EXISTS UploadMarkDao ("
            + "id TEXT PRIMARY KEY," + "path TEXT," + "modifytime INTEGER," + "digest TEXT,"
            + "parentId TEXT," + "tasktype INTEGER)";

    private static final String CREATE_GROUP_SHARE_UPLOAD_MARK = "CREATE TABLE IF NOT EXISTS GroupShareUploadMark ("
            + "id TEXT PRIMARY KEY," + "path TEXT," + "modifytime INTEGER," + "digest TEXT,"
            + "parentId TEXT," + "tasktype INTEGER)";

    private static final String CREATE_CLOUD_FILE = "CREATE TABLE IF NOT EXISTS cloudfileinfo ("
            + "fileID TEXT PRIMARY KEY," + "parentCatalogID TEXT," + "name TEXT," + "size INTEGER,"
            + "localPath TEXT," + "bigthumbnailURL TEXT," + "thumbnailURL TEXT," + "digest TEXT,"
            + "isFileFlag TEXT," + "updateTime INTEGER," + "contenttype INTEGER," + "path TEXT)";

    private static final String CREATE_NEW_CONTENTS = "CREATE TABLE IF NOT EXISTS newContents ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "parentCatalogID TEXT," + "contentID TEXT,"
            + "state INTEGER," + "isFileFlag INTEGER)";

    /** Columns common to a received share row and a sent share row. */
    private static final String SHARE_COLUMNS = "objId TEXT," + "sharer TEXT," + "parentCatalogID TEXT,"
            + "fileID TEXT," + "name TEXT," + "updateTime INTEGER," + "shareTime INTEGER," + "size INTEGER,"
            + "bigthumbnailURL TEXT," + "thumbnailURL TEXT," + "digest TEXT," + "localPath TEXT,"
            + "isFileFlag TEXT," + "totalNum INTEGER," + "etag INTEGER," + "etagchngflag TEXT,"
            + "isfixeddir INTEGER," + "contenttype INTEGER," + "isshared TEXT," + "shareType INTEGER,"
            + "presentHURL TEXT," + "presentLURL TEXT," + "presentURL TEXT," + "transferstate INTEGER,"
            + "role INTEGER," + "path TEXT," + "safestate INTEGER";

    /**
     * Received shares: the SHARE_COLUMNS set plus isfirstshare and shareparentCatalogID, with an
     * autoincrement _id, so duplicate share rows are not rejected.
     */
    private static final String CREATE_SHARE_FILE = "CREATE TABLE IF NOT EXISTS sharefileinfo ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + SHARE_COLUMNS + ","
            + "isfirstshare TEXT," + "shareparentCatalogID TEXT)";

    /**
     * Sent shares: the same SHARE_COLUMNS set plus share_to in place of the two received-share
     * columns.
     */
    private static final String CREATE_SENT_SHARE_FILE = "CREATE TABLE IF NOT EXISTS sent_share_file ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + SHARE_COLUMNS + "," + "share_to TEXT)";

    private static final String CREATE_READ_FLAG = "CREATE TABLE IF NOT EXISTS readflaginfo ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "fileID TEXT," + "isread TEXT," + "isfirstshare TEXT)";

    private DBStoreHelper(Context ctx, String msisdn) {
        // The msisdn is appended to the base name with no separator; for msisdn "abc" the file is
        // BACKUP_STORE_DBabc.
        super(ctx.getApplicationContext(), DB_NAME + msisdn, null, DB_VERSION);
        this.msisdn = msisdn;
    }

    public static synchronized DBStoreHelper getInstance(Context ctx, String msisdn) {
        // msisdn must not be null, because equals is called on it. The cached helper is reused
        // only for the same msisdn.
        if (dbHelper == null || !msisdn.equals(dbHelper.msisdn)) {
            if (dbHelper != null) {
                // Closing first releases the previous account's open database before the new
                // helper is created.
                dbHelper.close();
            }
            dbHelper = new DBStoreHelper(ctx, msisdn);
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DOWNLOAD_PATH);
        db.execSQL(CREATE_UPLOAD_MARK);
        db.execSQL(CREATE_GROUP_SHARE_UPLOAD_MARK);
        db.execSQL(CREATE_CLOUD_FILE);
        db.execSQL(CREATE_NEW_CONTENTS);
        db.execSQL(CREATE_SHARE_FILE);
        db.execSQL(CREATE_SENT_SHARE_FILE);
        db.execSQL(CREATE_READ_FLAG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds any missing table only; because of IF NOT EXISTS, existing tables keep their old
        // columns.
        onCreate(db);
    }
}

/*
 * Records which files were uploaded into share groups, in the table GroupShareUploadMark of the
 * account's database. One instance is kept and rebuilt when a different msisdn is asked for, bound
 * to that account's DBStoreHelper. saveUploadMark replaces both of a file's rows in a single
 * transaction, and the method is synchronized, so two saves on the same instance never interleave.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.backup.db.DBStoreHelper;
import com.chinamobile.mcloud.sdk.backup.wechat.bean.UploadFile;

/**
 * Upload marks of the files uploaded into share groups (table GroupShareUploadMark), kept apart
 * from the marks of the personal cloud. Like UploadMarkDao, a save writes one row keyed by the
 * cloud id and one keyed by the local path.
 */
public class GroupShareUploadMarkDao implements IUploadMarkDao {

    private static final String TABLE = "GroupShareUploadMark";

    private static GroupShareUploadMarkDao instance;

    private final String msisdn;
    private final DBStoreHelper dbHelper;

    private GroupShareUploadMarkDao(Context context, String msisdn) {
        this.msisdn = msisdn;
        this.dbHelper = DBStoreHelper.getInstance(context, msisdn);
    }

    public static synchronized IUploadMarkDao getInstance(Context context, String msisdn) {
        // msisdn must not be null, since equals is called on it. An Activity is swapped for its
        // application context because the instance outlives any one screen.
        if (instance == null || !msisdn.equals(instance.msisdn)) {
            if (context instanceof Activity) {
                context = context.getApplicationContext();
            }
            instance = new GroupShareUploadMarkDao(context, msisdn);
        }
        return instance;
    }

    @Override
    public synchronized void saveUploadMark(UploadFile uploadFile) {
        ContentValues byId = new ContentValues();
        byId.put("id", uploadFile.getId());
        byId.put("path", uploadFile.getPath());
        byId.put("modifytime", uploadFile.getModifytime());
        byId.put("digest", uploadFile.getDigest());
        byId.put("parentId", uploadFile.getParentId());
        byId.put("tasktype", uploadFile.getTaskType());

        ContentValues byPath = new ContentValues();
        // The local path also fills the id column of this second row. The row carries only path
        // and modify time, with no digest, parent or task type.
        byPath.put("id", uploadFile.getPath());
        byPath.put("path", uploadFile.getPath());
        byPath.put("modifytime", uploadFile.getModifytime());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Both old rows are deleted before the inserts, so saving the same file again replaces
            // its rows rather than adding more. An exception before setTransactionSuccessful rolls
            // back the deletes too. insert reports failure by returning -1 rather than throwing,
            // so a failed insert still lets the transaction commit.
            db.delete(TABLE, "id=?", new String[]{uploadFile.getId()});
            db.delete(TABLE, "id=?", new String[]{uploadFile.getPath()});
            db.insert(TABLE, null, byId);
            db.insert(TABLE, null, byPath);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}

/*
 * Caches the cloud file and catalog records of one account in the SQLite table cloudfileinfo and
 * reads them back, either by id or as the chain of parent catalogs. One shared instance is kept
 * and rebuilt when a different msisdn is asked for, each bound to that account's DBStoreHelper. A
 * save writes its whole batch in one transaction. Every read goes through query, which maps
 * columns by their position in COLUMNS. All public instance methods synchronize on the instance,
 * so a save and a read on the same instance never interleave.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.chinamobile.mcloud.sdk.backup.db.DBStoreHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud files and catalogs of one account as last listed (table cloudfileinfo), so paths and
 * names can be built without asking the server again.
 */
public class CloudFileDao {

    private static final String TAG = "CloudFileDao";
    private static final String TABLE = "cloudfileinfo";
    /**
     * query reads the cursor by index in this order, so moving or adding a column means changing
     * the indexes there as well.
     */
    private static final String[] COLUMNS = {"fileID", "parentCatalogID", "name", "size", "localPath",
            "bigthumbnailURL", "thumbnailURL", "digest", "isFileFlag", "updateTime", "contenttype", "path"};

    private static CloudFileDao cloudFileDao;

    private final String msisdn;
    private final DBStoreHelper dbHelper;

    private CloudFileDao(Context context, String msisdn) {
        this.msisdn = msisdn;
        this.dbHelper = DBStoreHelper.getInstance(context, msisdn);
    }

    /** One instance for the most recent msisdn; another msisdn replaces it. */
    public static synchronized CloudFileDao getInstance(Context context, String msisdn) {
        // msisdn must not be null, since equals is called on it. The application context is kept
        // instead of an Activity because the instance outlives any one screen.
        if (cloudFileDao == null || !msisdn.equals(cloudFileDao.msisdn)) {
            if (context instanceof Activity) {
                context = context.getApplicationContext();
            }
            cloudFileDao = new CloudFileDao(context, msisdn);
        }
        return cloudFileDao;
    }

    /** Stores the files, replacing the rows with the same ids. False when the write failed. */
    public synchronized boolean saveCloudFileInfos(List<CloudFileInfoModel> list) {
        if (list == null) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (CloudFileInfoModel model : list) {
                // Models without a file id are skipped, and the rest of the batch still goes on.
                if (model == null || model.getFileID() == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("fileID", model.getFileID());
                values.put("parentCatalogID", model.getParentCatalogID());
                values.put("name", model.getName());
                values.put("size", model.getSize());
                values.put("localPath", model.getLocalPath());
                values.put("bigthumbnailURL", model.getBigThumbnailURL());
                values.put("thumbnailURL", model.getThumbnailURL());
                values.put("digest", model.getDigest());
                // Folders are stored as "0" and files as "1". query treats only "0" as a folder,
                // so any other value reads back as a file.
                values.put("isFileFlag", model.isFolder() ? "0" : "1");
                values.put("updateTime", model.getUpdateTime());
                values.put("contenttype", model.getContentType());
                values.put("path", model.getIdPath());
                // replaceOrThrow throws instead of returning -1. A failed row therefore lands in
                // the catch, the transaction is never marked successful, and none of the batch is
                // kept.
                db.replaceOrThrow(TABLE, null, values);
            }
            db.setTransactionSuccessful();
            // The finally block still runs after this return, and endTransaction commits because
            // the transaction was marked successful.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "saveCloudFileInfos failed", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** The stored file or catalog with this id, or null. */
    public synchronized CloudFileInfoModel getCloudFileInfoById(String fileId) {
        if (fileId == null) {
            return null;
        }
        return query(dbHelper.getReadableDatabase(), fileId);
    }

    /**
     * The catalogs from the top of the stored tree down to the model's parent catalog, that
     * parent included. Empty when the parent is not stored.
     */
    public synchronized List<CloudFileInfoModel> getAllParentInfo(CloudFileInfoModel model) {
        List<CloudFileInfoModel> parents = new ArrayList<CloudFileInfoModel>();
        if (model == null) {
            return parents;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String parentId = model.getParentCatalogID();
        // Example: a file in catalog B, whose parent is A, whose parent is null. The loop reads B,
        // then A, and inserting each at index 0 gives [A, B]. The walk also stops at the first
        // parent id that is not stored.
        while (parentId != null) {
            CloudFileInfoModel parent = query(db, parentId);
            // A catalog listed as its own ancestor would loop forever.
            if (parent == null || containsId(parents, parentId)) {
                break;
            }
            parents.add(0, parent);
            parentId = parent.getParentCatalogID();
        }
        return parents;
    }

    private static boolean containsId(List<CloudFileInfoModel> list, String id) {
        for (CloudFileInfoModel item : list) {
            if (id.equals(item.getFileID())) {
                return true;
            }
        }
        return false;
    }

    private CloudFileInfoModel query(SQLiteDatabase db, String fileId) {
        Cursor cursor = db.query(TABLE, COLUMNS, "fileID=?", new String[]{fileId}, null, null, null);
        try {
            // No matching row gives null. The cursor is closed in finally either way.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            CloudFileInfoModel model = new CloudFileInfoModel();
            model.setFileID(cursor.getString(0));
            model.setParentCatalogID(cursor.getString(1));
            model.setName(cursor.getString(2));
            model.setSize(cursor.getLong(3));
            model.setLocalPath(cursor.getString(4));
            model.setbigThumbnailURL(cursor.getString(5));
            model.setThumbnailURL(cursor.getString(6));
            model.setDigest(cursor.getString(7));
            // Only "0" becomes a folder, matching how saveCloudFileInfos writes isFileFlag.
            model.setIsFolder("0".equals(cursor.getString(8)));
            model.setUpdateTime(cursor.getLong(9));
            model.setContentType(cursor.getInt(10));
            model.setIdPath(cursor.getString(11));
            return model;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

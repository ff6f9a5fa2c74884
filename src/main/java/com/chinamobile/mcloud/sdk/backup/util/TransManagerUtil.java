package com.chinamobile.mcloud.sdk.backup.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.chinamobile.mcloud.sdk.backup.bean.Base;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TransferDataManager;

import java.io.File;

/**
 * Records of the uploads that need more than the file itself (trans_record): a compressed copy of
 * a picture, uploaded in its place, and the cloud path a file is bound for. Also clears the
 * pending automatic backups of a catalog.
 */
public final class TransManagerUtil {

    private static final String TABLE = "trans_record";
    /** Quality of a record whose file is a compressed copy. */
    private static final int COMPRESSED = 1;

    private static TransferDataManager manager;

    private TransManagerUtil() {
    }

    private static synchronized TransferDataManager getManager(Context context) {
        if (manager == null) {
            manager = new TransferDataManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return manager;
    }

    /** Records that compressPath is a compressed copy of localPath, to upload into idPath. */
    public static void addPicQuality(Context context, String localPath, String compressPath, String idPath) {
        if (compressPath == null) {
            return;
        }
        DBUtils.delete(context, TABLE, "local_path = ?", new String[]{compressPath});
        ContentValues values = new ContentValues();
        values.put("local_path", compressPath);
        values.put("pre_path", localPath);
        values.put("file_type", 1);
        values.put("id_path", idPath);
        values.put("quality", COMPRESSED);
        DBUtils.insert(context, TABLE, values);
    }

    /** Records that the file at localPath uploads into the cloud path idPath. */
    public static void addIdPathRecord(Context context, String localPath, int fileType, String idPath) {
        if (localPath == null) {
            return;
        }
        DBUtils.delete(context, TABLE, "local_path = ?", new String[]{localPath});
        ContentValues values = new ContentValues();
        values.put("local_path", localPath);
        values.put("file_type", fileType);
        values.put("id_path", idPath);
        values.put("quality", 0);
        DBUtils.insert(context, TABLE, values);
    }

    /** Forgets the compressed copies made of the original file at prePath. */
    public static void removeQuality(Context context, String prePath) {
        if (prePath == null) {
            return;
        }
        DBUtils.delete(context, TABLE, "pre_path = ?", new String[]{prePath});
    }

    /** The upload recorded for the file at path, or null when there is none. */
    public static Base queryTransferTask(Context context, String path) {
        if (path == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = DBUtils.query(context, TABLE, new String[]{"pre_path", "file_type", "id_path", "quality"},
                    "local_path = ?", new String[]{path}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            File file = new File(path);
            Base base = new Base();
            base.setId(path);
            base.setDigest(path);
            base.setLocalPath(file.getAbsolutePath());
            base.setName(file.getName());
            base.setLastModifyTime(file.lastModified());
            base.setSize(file.length());
            base.setPrePath(cursor.getString(0));
            base.setFileType(cursor.getInt(1));
            base.setIdPath(cursor.getString(2));
            base.setCompressQuality(cursor.getInt(3));
            return base;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Drops the pending automatic backups of the catalog (pictures or videos). */
    public static void clearAutoTask(Context context, String batchId) {
        int type = "00019700101000000043".equals(batchId) ? 1 : 3;
        getManager(context).getWritableDatabase().delete(TransferDataManager.TRANSFER_TABLE_NAME,
                TransferDataManager.FILE_TYPE + " = ? AND " + TransferDataManager.ISAUTO + " = ?",
                new String[]{String.valueOf(type), "1"});
    }
}

/*
 * Caches a list of cloud file records in the shared account database and reads back those whose
 * thumbnail image is already on disk. insertThumbnailTable drops and recreates the table from
 * CREATE_SQL on every call, so each call replaces the whole previous list instead of merging into
 * it. queryThumbnailTable then turns each row into a CloudThumbnailModel and keeps it only when a
 * matching png exists under the small cloud image directory. Both methods reach the database
 * through BaseTable, so they use whichever account database is open.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.chinamobile.mcloud.sdk.backup.bean.GlobalConstants;
import com.chinamobile.mcloud.sdk.backup.wechat.bean.CloudThumbnailModel;
import com.chinamobile.mcloud.sdk.backup.wechat.bean.FileBase;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程文件缩略图表
 */
public class CloudThumbnailTable extends BaseTable {
    public static final String TABLE_NAME = "cloud_file";

    private static final String TAG = "CloudThumbnailTable";

    /**
     * Column types matter for reads: update_time is text, so the long written from FileBase is
     * stored and read back as a string, and file_version is an integer read with getLong.
     */
    public final static String CREATE_SQL = "create table "
            + CloudThumbnailTable.TABLE_NAME
            + "(_id INTEGER primary key autoincrement," +
            CloudThumbnailTable.Column.CONTENT_ID
            + " text,"
            + CloudThumbnailTable.Column.UPDATE_TIME
            + " text,"
            + CloudThumbnailTable.Column.DIGEST
            + " text,"
            + CloudThumbnailTable.Column.FILE_VERSION
            + " integer,"
            + CloudThumbnailTable.Column.ROOT_CATALOG_ID
            + " text,"
            + CloudThumbnailTable.Column.BIG_PIC_URL
            + " text,"
            + CloudThumbnailTable.Column.NAME
            + " text"
            + ")";


    /**
     * Extending BaseColumns supplies the _id name used by the autoincrement primary key.
     */
    interface Column extends BaseColumns {
        String CONTENT_ID = "content_id";
        String UPDATE_TIME = "update_time";
        String DIGEST = "digest";
        String FILE_VERSION = "file_version";
        String ROOT_CATALOG_ID = "root_catalog_id";
        String BIG_PIC_URL = "big_pic_url";
        String NAME = "name";
    }

    /**
     * 把查询到的远程文件插入到本地数据库缩略图
     *
     * @param pContext
     * @param shareFiles
     * @return
     */
    public static long insertThumbnailTable(Context pContext, List<FileBase> shareFiles) {
        // A null list leaves the table untouched and returns -1; an empty list still drops and
        // recreates it, leaving it empty and returning 0.
        if (null == shareFiles) {
            return -1;
        }
        SQLiteDatabase db = getWritableDatabase(pContext);
        // Dropping and recreating also rebuilds the schema from CREATE_SQL, so a column change
        // there takes effect on the next insert call.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL(CREATE_SQL);
        FileBase fileBase;
        for (int i = 0; i < shareFiles.size(); i++) {
            fileBase = shareFiles.get(i);
            ContentValues initialValues = new ContentValues();
            initialValues.put(Column.CONTENT_ID, fileBase.getId());
            initialValues.put(Column.UPDATE_TIME, fileBase.getLastModifyTime());
            initialValues.put(Column.DIGEST, fileBase.getDigest());
            initialValues.put(Column.FILE_VERSION, fileBase.getFileVersion());
            initialValues.put(Column.ROOT_CATALOG_ID, fileBase.getCatalogID());
            // The file path is stored as the big picture URL, which queryThumbnailTable hands to
            // setBigPicUrl.
            initialValues.put(Column.BIG_PIC_URL, fileBase.getPath());
            initialValues.put(Column.NAME, fileBase.getName());
            db.insert(TABLE_NAME, null, initialValues);
        }

        // Returns how many files were offered, whatever each individual insert returned.
        return shareFiles.size();
    }

    /**
     * 查询本地数据库缩略图表
     *
     * @param pContext
     */
    public static List<CloudThumbnailModel> queryThumbnailTable(Context pContext) {
        Cursor cursor = queryAll(pContext, TABLE_NAME);
        String smallCloudPath = GlobalConstants.DisplayConstants.TEMP_SMALL_CLOUD_IMAGE_PATH;
        List<CloudThumbnailModel> localFiles = new ArrayList<>();
        // An empty table makes moveToFirst false, so the method returns an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CloudThumbnailModel model = new CloudThumbnailModel();
                String contentId = cursor.getString(cursor.getColumnIndex(CloudThumbnailTable.Column.CONTENT_ID));
                model.setContentID(contentId);
                model.setDigest(cursor.getString(cursor.getColumnIndex(CloudThumbnailTable.Column.DIGEST)));
                model.setFileVersion(cursor.getLong(cursor.getColumnIndex(CloudThumbnailTable.Column.FILE_VERSION)));
                model.setRootCatalogId(cursor.getString(cursor.getColumnIndex(CloudThumbnailTable.Column.ROOT_CATALOG_ID)));
                model.setUpdateTime(cursor.getString(cursor.getColumnIndex(CloudThumbnailTable.Column.UPDATE_TIME)));
                model.setBigPicUrl(cursor.getString(cursor.getColumnIndex(CloudThumbnailTable.Column.BIG_PIC_URL)));
                model.setName(cursor.getString(cursor.getColumnIndex(CloudThumbnailTable.Column.NAME)));
                // The thumbnail name joins content id and version with no separator, for example
                // "A1" with version 3 gives the directory path followed by "A13.png".
                String cloudImagePath = smallCloudPath + model.getContentID() + model.getFileVersion() + ".png";
                // Rows without a thumbnail on disk are dropped from the result but stay in the
                // table.
                if (FileUtil.isFileExist(cloudImagePath)) {
                    localFiles.add(model);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return localFiles;
    }
}

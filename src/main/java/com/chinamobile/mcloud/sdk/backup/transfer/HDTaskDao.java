/*
 * Keeps a table of download tasks as (filename, outlink) rows in HdownloadTaskDB through one
 * shared HDTaskHelper. inserTask first deletes rows with the same outlink, so each URL keeps a
 * single row holding the latest name. queryTasks rebuilds Base objects from all rows, and
 * deleteTask removes rows by URL. The DAO and its helper are created lazily on first use.
 */
package com.chinamobile.mcloud.sdk.backup.transfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.backup.bean.Base;
import com.chinamobile.mcloud.sdk.backup.db.HDTaskHelper;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;

import java.util.ArrayList;
import java.util.List;

public class HDTaskDao {

    /**
     * Static and built from the first context passed in, so contexts passed later are ignored.
     */
    private static HDTaskHelper hdTaskHelper = null;
    private static HDTaskDao hdTaskDao;

    private HDTaskDao(Context context) {
        if (hdTaskHelper == null) {
            hdTaskHelper = new HDTaskHelper(context);
        }
    }

    /**
     * The instance is created on the first call, and later calls return it whatever context they
     * pass.
     */
    public static HDTaskDao getInstance(Context context) {
        if (hdTaskDao == null) {
            hdTaskDao = new HDTaskDao(context);
        }
        return hdTaskDao;
    }

/**
 * Returns true when at least one row has this outlink. Query errors are printed and reported as
 * false, and the cursor is closed on every path.
 */
private boolean isTaskExist(String downUrl) {
    Cursor cursor = null;
    try {
        SQLiteDatabase db = hdTaskHelper.getReadableDatabase();
        cursor =
                db.query("HdownloadTaskDB", null,
                        "outlink = ?", new String[]{downUrl}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            return true;
        }
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        if (cursor != null) {
            cursor.close();
        }
    }
    return false;
}
    
    public void deleteTask(Base base) {
    	// Returns early when the URL fails TransStringUtil.isEmpty. Otherwise every row with that outlink is removed.
    	if(TransStringUtil.isEmpty(base.getDownUrl())){
    		return;
    	}
        SQLiteDatabase db = hdTaskHelper.getWritableDatabase();
        db.delete("HdownloadTaskDB", "outlink = ? ", new String[]{base.getDownUrl()});
    }
    
    public boolean inserTask(Base base) {
        // Refuses a null base, or a URL or name that fails TransStringUtil.isEmpty, and returns false.
        if (base == null || TransStringUtil.isEmpty(base.getDownUrl()) || TransStringUtil.isEmpty(base.getName())) {
            return false;
        }
        // Inserting "a.apk" and then "b.apk" for the same URL U leaves one row, (b.apk, U).
        if (isTaskExist(base.getDownUrl())) {
            deleteTask(base);
        }
        ContentValues values = new ContentValues();
        values.put("filename", base.getName());
        values.put("outlink", base.getDownUrl());
        SQLiteDatabase db = hdTaskHelper.getWritableDatabase();
        // The insert's row id, or -1 on failure, is ignored, so true only means the input passed
        // validation.
        db.insert("HdownloadTaskDB", null, values);
        return true;
    }

    public List<Base> queryTasks(){
    	List<Base> mlist = new ArrayList<Base>();
    	Cursor cursor = null;
    	try {
            SQLiteDatabase db = hdTaskHelper.getReadableDatabase();
            cursor =
                    db.query("HdownloadTaskDB", null,
                    		null, null, null, null, null);
            // On an empty table moveToFirst fails and an empty list is returned, so the result is
            // never null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                	Base base = new Base();
                	// Columns are read by name, the same names inserTask writes.
                	base.setName(cursor.getString(cursor.getColumnIndex("filename")));
                	base.setDownUrl(cursor.getString(cursor.getColumnIndex("outlink")));
                	mlist.add(base);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return mlist;
     } 
}

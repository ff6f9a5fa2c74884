/*
 * Records which content IDs are new under a parent catalog, using the newContents table of the
 * per-msisdn store database. One DAO is kept per current msisdn, and it gets its connection from
 * DBStoreHelper.getInstance. addNewContent inserts a row or updates it by contentID; other methods
 * list or test IDs by parentCatalogID, or delete by ID, by catalog, by list, or all rows. All
 * methods except clearAll are synchronized on the DAO instance.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.mcs.cloud.trans.util.TransStringUtil;

import java.util.ArrayList;
import java.util.List;

public class NewContentsDao implements INewContentsDao {

    private DBStoreHelper dbHelper;

    private static NewContentsDao mNewContentsDao;
    private String mMsisdn;

    private NewContentsDao(Context ctx, String msisdn) {
        mMsisdn = msisdn;
        // Shares the process-wide helper, so requesting another msisdn from DBStoreHelper closes
        // the helper this DAO holds.
        dbHelper = DBStoreHelper.getInstance(ctx, msisdn);
    }

    /**
     * Queries with limit "1", so at most one row is read; the cursor is closed in finally even if
     * the query throws.
     */
    private boolean contains(SQLiteDatabase db, String contentID) {
        String selection = "contentID" + "=?";

        String[] selectionArgs = {contentID};

        Cursor cursor = null;
        boolean rtnCode = false;
        try {
            String columns[] = {"contentID"};
            cursor = db.query("newContents", columns, selection, selectionArgs,
                    null, null, null, "1");

            if (cursor != null && cursor.moveToFirst()) {
                rtnCode = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rtnCode;
    }

    public static synchronized INewContentsDao getInstance(Context ctx, String msisdn) {
        // A different msisdn replaces the instance; a null msisdn throws NullPointerException.
        if (mNewContentsDao == null || !msisdn.equals(mNewContentsDao.mMsisdn)) {
            mNewContentsDao = new NewContentsDao(ctx, msisdn);
        }

        return mNewContentsDao;
    }

    @Override
    public synchronized void addNewContent(String contentID, String parentCatalogID) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            String whereClause = "contentID" + "= ? ";
            String[] whereArgs = new String[]{contentID};
            ContentValues values = toContentValues(contentID, parentCatalogID);

            // Both the check and the write run under the DAO lock. For a contentID that already
            // exists, the update rewrites its parentCatalogID, which moves it to the new catalog.
            // The state and isFileFlag columns are never written here.
            if (contains(db, contentID)) {
                db.update("newContents", values, whereClause,
                        whereArgs);
            } else {
                db.insert("newContents", null, values);
            }
        } catch (Exception e) {
            // Failures are only printed, so the caller cannot tell whether the row was stored.
            e.printStackTrace();
        }
    }


    @Override
    public synchronized void addNewContents(String[] contentIDs, String parentCatalogID) {
    }


    @Override
    public synchronized void deleteContent(String contentID) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String whereClause = "contentID" + "= ? ";

        String[] whereArgs = new String[]{contentID};

        // Unlike addNewContent, this has no try, so SQL errors reach the caller.
        db.delete("newContents", whereClause, whereArgs);
    }

    @Override
    public synchronized void deleteContents(String parentCatalogID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String whereClause = "parentCatalogID" + "= ? ";

        String[] whereArgs = new String[]{parentCatalogID};

        // If delete throws, the transaction ends without being marked successful and is rolled
        // back.
        db.beginTransaction();
        try {
            db.delete("newContents", whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized List<String> getNewContents(String parentCatalogID) {

        List<String> newContents = new ArrayList<String>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selection = "parentCatalogID" + "= ? ";

        String[] selectionArgs = new String[]{parentCatalogID};

        // Returns an empty list when no row matches or when an exception is caught.
        db.beginTransaction();
        try {
            String columns[] = {"contentID"};
            Cursor cursor = db.query("newContents", columns, selection,
                    selectionArgs, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String contentID = cursor.getString(cursor
                            .getColumnIndex("contentID"));

                    // Rows whose contentID fails TransStringUtil.isNotEmpty are left out of the
                    // result.
                    if (TransStringUtil.isNotEmpty(contentID)) {
                        newContents.add(contentID);
                    }
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return newContents;
    }

    @Override
    public synchronized boolean hasNewContents(String parentCatalogID) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selection = "parentCatalogID" + "= ? ";

        String[] selectionArgs = new String[]{parentCatalogID};

        Cursor cursor = null;
        boolean rtnCode = false;
        try {
            String columns[] = {"parentCatalogID"};
            // Limit "1" stops after the first matching row, since only its existence matters.
            cursor = db.query("newContents", columns, selection,
                    selectionArgs, null, null, null, "1");

            if (cursor != null && cursor.moveToFirst()) {
                rtnCode = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rtnCode;
    }

    private ContentValues toContentValues(String contentID,
                                          String parentCatalogID) {

        ContentValues values = new ContentValues();

        values.put("contentID", contentID);
        values.put("parentCatalogID", parentCatalogID);

        return values;
    }

    @Override
    public void clearAll() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Deletes rows for every catalog; this method is not synchronized, and SQLException is
            // only printed.
            db.execSQL("delete from " + "newContents");

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void deleteContents(List<String> contentIDs) {

        // A null or empty list returns without opening the database.
        if (null == contentIDs || contentIDs.size() <= 0) {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String optSql = "delete from "
                + "newContents"
                + " where "
                + "contentID"
                + " in ( "

                ;

        StringBuffer dbOptBuffer = new StringBuffer(optSql);

        for (String item : contentIDs) {
            // sqlEscapeString wraps each ID in single quotes and doubles any quote inside it, so
            // each ID enters the statement as a literal.
            dbOptBuffer.append(DatabaseUtils.sqlEscapeString(item));
            dbOptBuffer.append(", ");
        }

        // Supplies a last element after the trailing ", "; for IDs a and b the statement becomes
        // delete from newContents where contentID in ( 'a', 'b', "" ).
        dbOptBuffer.append("\"\"");
        dbOptBuffer.append(" ) ");

        db.execSQL(dbOptBuffer.toString());

    }

}

/*
 * Keeps a per-account table of cloud items newly added under a parent catalog, keyed by content ID
 * with the parent catalog ID alongside. getInstance returns one shared DAO per account, and each
 * method opens the account's database through DBStoreHelper and runs one insert, update, query or
 * delete on the newContents table. addNewContent does an insert-or-update through contains, the
 * reads filter by parent, and deletes go by single ID, by parent, by ID list, or clear everything.
 * Most methods are synchronized on the shared instance, so calls through it run one at a time.
 */
package com.chinamobile.mcloud.sdk.backup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.mcs.cloud.trans.util.TransStringUtil;

import java.util.ArrayList;
import java.util.List;

/**********************************************************/
/**
 * 云端有新增的目录或文件保存在这个表里
 */
/**********************************************************/
public class NewContentsDao implements INewContentsDao
{
    /**
     * The single cached instance; it is replaced whenever getInstance is called for a different
     * account.
     */
    private static NewContentsDao mNewContentsDao;
    
    /**
     * The account this instance was built for; getInstance compares it to decide whether the
     * cached instance can be reused.
     */
    private String mMsisdn;
    
    private DBStoreHelper dbHelper;
    
    private NewContentsDao(Context context, String msisdn)
    {
        this.mMsisdn = msisdn;
        dbHelper = DBStoreHelper.getInstance(context, msisdn);
    }
    
    /**
     * Reports whether any row has this content ID. The limit of 1 stops the query at the first
     * match, and the cursor is closed on both the found and the not-found path.
     */
    private boolean contains(SQLiteDatabase db, String md5)
    {
        String selection = "contentID" + "=?";
        String[] selectionArgs = new String[] { md5 };
        String limit = "1";// 只获取1个
        Cursor cursor = db.query("newContents", new String[] { "contentID" },
            selection, selectionArgs, null, null, null, limit);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        
        return false;
    }
    
    /**
     * @param context
     * @param msisdn
     * @return */
    public static synchronized INewContentsDao getInstance(Context context, String msisdn)
    {
        // A non-null msisdn is required once an instance exists, because equals is called on it.
        // Switching accounts, for example from one number to another, builds a new DAO bound to
        // that account's helper.
        if (mNewContentsDao == null || !msisdn.equals(mNewContentsDao.mMsisdn))
        {
            mNewContentsDao = new NewContentsDao(context, msisdn);
        }
        
        return mNewContentsDao;
    }
    
    /**
     * @param md5
     * @param PCID
     * @return */
    private ContentValues toContentValues(String md5, String PCID)
    {
        ContentValues values = new ContentValues();
        values.put("contentID", md5);
        values.put("parentCatalogID", PCID);
        
        return values;
    }
    
    /**
     * 添加新的新增的文件
     * @param md5
     * @param PCID */
    @Override
    public synchronized void addNewContent(String md5, String PCID)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try
        {
            String whereClause = "contentID" + "= ? ";
            String[] whereArgs = new String[] { md5 };
            
            ContentValues values = toContentValues(md5, PCID);
            
            if (contains(db, md5))
            {
                db.update("newContents", values, whereClause, whereArgs);
            }
            else
            {
                db.insert("newContents", null, values);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    @Override
    public synchronized void addNewContents(String[] contentIDs, String PCID)
    {
    }
    
    /**
     * 清空表数据 */
    @Override
    public void clearAll()
    {
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "delete from " + "newContents";
            db.execSQL(sql);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 删除指定的新增的文件
     * @param md5 */
    @Override
    public synchronized void deleteContent(String md5)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "contentID" + "= ? ";
        String[] whereArgs = new String[] { md5 };
        db.delete("newContents", whereClause, whereArgs);
    }
    
    /**
     * Removes every item under one parent. If the delete throws, setTransactionSuccessful is
     * skipped, so endTransaction rolls the change back.
     */
    @Override
    public synchronized void deleteContents(String parentCatalogID)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "parentCatalogID" + "= ? ";
        String[] whereArgs = new String[] { parentCatalogID };
        db.beginTransaction();
        try
        {
            db.delete("newContents", whereClause, whereArgs);
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }
    
    /**
     * Returns the content IDs under one parent in query order. The result is an empty list, never
     * null, when nothing matches or the query fails.
     */
    @Override
    public synchronized List<String> getNewContents(String parentCatalogID)
    {
        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = "parentCatalogID" + "= ? ";
        String[] selectionArgs = new String[] { parentCatalogID };
        
        db.beginTransaction();
        Cursor cursor = null;
        try
        {
            cursor = db.query("newContents", new String[] { "contentID" }, selection,
                selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    String md5 = cursor.getString(cursor.getColumnIndex("contentID"));
                    // Only ids accepted by TransStringUtil.isNotEmpty are returned; the rest stay in the table.
                    if(TransStringUtil.isNotEmpty(md5)){
                        list.add(md5);
                    }
                }
                while (cursor.moveToNext());
            }
            if (cursor != null)
            {
                cursor.close();
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
        
        return list;
    }
    
    /**
     * @param parentCatalogID
     * @return */
    @Override
    public synchronized boolean hasNewContents(String parentCatalogID)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = "parentCatalogID" + "= ? ";
        String[] selectionArgs = new String[] { parentCatalogID };
        Cursor cursor = db.query("newContents", new String[] { "parentCatalogID" },
            selection, selectionArgs, null, null, null, "1");
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
    
    @Override
    public synchronized void deleteContents(List<String> md5List)
    {
        // A null or empty list does nothing, which also avoids building an empty IN clause.
        if(md5List != null && md5List.size() > 0){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            StringBuffer sqlStr = new StringBuffer();
            sqlStr.append("delete from ");
            sqlStr.append("newContents");
            sqlStr.append(" where ");
            sqlStr.append("contentID");
            sqlStr.append(" in ( ");
            // Each ID is wrapped in double quotes and followed by a comma.
            for(String id : md5List){
                sqlStr.append("\"");
                // 转义双引号，防止SQL注入
                sqlStr.append(String.valueOf(id).replace("\"", "\"\""));
                sqlStr.append("\", ");
            }
            // This closing empty entry takes up the comma left by the last ID, so ["a","b"]
            // becomes in ( "a", "b", "" ).
            sqlStr.append("\"\"");
            sqlStr.append(" ) ");
            db.execSQL(sqlStr.toString());
        }
    }
}

/*
 * Stores auto-backup transfer rows in the t_transfer_task table of a local SQLite database managed
 * through SQLiteOpenHelper. addAutoTask inserts an auto row for a folder, with its success, finish
 * and progress columns set to 0. load reads back the auto rows whose success flag is still 0 as
 * BackupTask objects. Both methods derive the file type from the batch id the same way, so a row
 * is found again only when load gets a batch id of the same kind. onCreate builds the table on
 * first open, with every column except _id typed as text.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.backup.auto.BackupTask;

import java.util.ArrayList;
import java.util.List;

public class TransferDataManager extends SQLiteOpenHelper {

    public static final String TRANSFER_DATABASE_NAME = "transferManager.db";
    public static final String TRANSFER_TABLE_NAME = "t_transfer_task";
    public static final String TASK_TYPE = "taskType";
    public static final String LOCAL_PATH = "local_path";
    public static final String ISAUTO = "isauto";
    public static final String TASK_ID = "taskId";
    public static final String CONTENT_ID = "contentId";
    public static final String FILE_TYPE = "file_type";
    public static final String DIGEST = "digest";
    public static final String SOURCE_PATH = "source_path";
    public static final String SHARE_PATH = "share_path";
    /**
     * The column is spelled sucess in the table, and this constant must match that spelling.
     */
    public static final String SUCCESS = "sucess";
    public static final String FINISH = "finish";
    public static final String PROGRESS = "progress";
    public static final String FROMS = "FROMS";

    public static final int BATCH_DATABASE_VERSION = 1;

    public TransferDataManager(Context context) {
        this(context, TRANSFER_DATABASE_NAME, null, BATCH_DATABASE_VERSION);
    }


    public TransferDataManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Integers written by addAutoTask are stored as text in these text columns, for example 1
        // becomes '1'. That is why load binds its filter values as strings.
        String TRANSFER_CREATE_TABLE_SQL = "create table t_transfer_task"
                + "(_id INTEGER primary key,"
                + "taskId text,"
                + "taskType text,"
                + "isauto text,"
                + "contentId text,"
                + "local_path text,"
                + "digest text,"
                + "file_type text,"
                + "source_path text,"
                + "share_path text,"
                + "finish text,"
                + "sucess text,"
                + "progress text)";

        db.execSQL(TRANSFER_CREATE_TABLE_SQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addAutoTask(String folderPath, String batchId) {
        ContentValues values = new ContentValues();
        // taskId, contentId, digest, source_path and share_path are left null by this insert.
        values.put(TASK_TYPE, 2);
        values.put(LOCAL_PATH, folderPath);
        values.put(ISAUTO, 1);
        // picture batch is stored as file type 1, everything else as 3
        int type = 1;
        if (!"00019700101000000043".equals(batchId)) {
            type = 3;
        }
        values.put(FILE_TYPE, type);
        values.put(FINISH, 0);
        values.put(SUCCESS, 0);
        values.put(PROGRESS, 0);
        getWritableDatabase().insert(TRANSFER_TABLE_NAME, null, values);
    }

    public List<BackupTask> load(String batchId){
        List<BackupTask> ts=new ArrayList<BackupTask>();
        Cursor cursor=null;
        try {

            int type=1;
            if (!"00019700101000000043".equals(batchId)){
                type=3;
            }
            // Example: the fixed batch id gives file_type '1', and any other id, null included,
            // gives '3'. Matching rows must also have isauto '1' and sucess '0'.
            cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TRANSFER_TABLE_NAME + " WHERE " + FILE_TYPE + " = ? "
                    + " AND " + ISAUTO + " = ? AND " + SUCCESS + " = ? ", new String[] { String.valueOf(type), String.valueOf(1), String.valueOf(0)});

            while (cursor.moveToNext()) {
                BackupTask task = new BackupTask();
                task.setLocatPath(cursor.getString(cursor.getColumnIndex(LOCAL_PATH)));
                task.setContentId(cursor.getString(cursor.getColumnIndex(CONTENT_ID)));
                // getFloat and getInt convert the stored text, so '0' reads as 0.0. Because the
                // query keeps only rows with sucess '0', setSucess always receives false here.
                task.setProgress(cursor.getFloat(cursor.getColumnIndex(PROGRESS)));
                task.setSucess(cursor.getInt(cursor.getColumnIndex(SUCCESS))==1);
                task.setFinish(cursor.getInt(cursor.getColumnIndex(FINISH))==1);
                // Type and the auto flag are set to fixed values rather than read from the row,
                // matching what addAutoTask writes.
                task.setType(2);
                task.setAuto(true);
                ts.add(task);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return ts;

    }
}

/*
 * Reads and writes rows of the db_transfer_finished table, which records finished transfer tasks
 * keyed by finish_user, finish_type, finish_name and finish_contentId. insert turns a
 * TransferTaskInfo into a row stamped with the current time and posts the task to MessageCenter.
 * getFinishList and getDownloadFinishList rebuild TransferTaskInfo objects from rows, newest
 * first, and getTaskInfoById builds a CloudFileInfoModel; the count, existence and delete methods
 * filter on the same columns. All access goes through DBUtils and its one static helper, and the
 * two batch deletes each run inside one transaction. Query failures are caught and come back as 0,
 * false, null or an empty or partial list.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;

import java.util.ArrayList;
import java.util.List;

public final class DBTransFinishedUtil {
    private static final String TAG = "DBTransFinishedUtil";

    /**
     * Closes the cursor unless it is null or already closed, so a finally block can call it
     * whether or not the query got as far as opening one.
     */
    private static void closeCursor(Cursor c) {
        if (null != c && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * 根据 finish_name(文件名称)删除已完成任务
     */
    public static void deleteTaskByName(Context context, String name, String user, String finishType) {
        // Returns without touching the table when TransStringUtil.isEmpty holds for the name or the user. finishType
        // is passed through as given.
        if (TransStringUtil.isEmpty(name) || TransStringUtil.isEmpty(user)) {
            return;
        }
        // Matches by file name, so every finished row with that name, user and type is removed,
        // not only one task.
        String whereClause = "finish_name =? " + " and finish_user = ? " + " and finish_type = ? ";
        DBUtils.delete(context, "db_transfer_finished", whereClause, new String[]{name, user, finishType});
    }

    /**
     * 根据id批量删除
     */
    public static void deleteTasks(String user, String[] contentIds) {
        // A null or empty id array, or a user for which TransStringUtil.isEmpty holds, deletes nothing and opens no
        // transaction.
        if (null == contentIds || contentIds.length == 0 || TransStringUtil.isEmpty(user)) {
            return;
        }

        // This call takes no Context and creates no helper, so it relies on the helper that the
        // Context-taking DBUtils methods create; one of them must have run earlier in the process.
        SQLiteDatabase db = DBUtils.getSQLiteDatabase();
        // One transaction covers all ids. If any delete throws, endTransaction runs without
        // setTransactionSuccessful and every delete in the batch is rolled back.
        db.beginTransaction();
        try {
            for (String contentId : contentIds) {
                String whereClause = "finish_contentId =? " + " and finish_user = ? ";
                db.delete("db_transfer_finished", whereClause, new String[]{contentId, user});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is only logged, so the caller can't tell a rolled-back batch from a
            // completed one.
            LogUtil.e(TAG, "deleteTasks by contentId Exception.", e);
        } finally {
            db.endTransaction();
        }

    }


    /**
     * 根据任务类型获取完成列表总数(上传下载)
     */
    public synchronized static int getFinishCount(Context context, String user, String finishType) {
        // Synchronized on the class, so it never runs at the same time as getDownloadFinishCount.
        // An empty result and both failure paths all return 0.
        try {
            StringBuilder sql = new StringBuilder();
            // Builds "select count(1) as counts from db_transfer_finished where finish_user = ?
            // and finish_type = ?". The alias lets the value be read back by column name.
            sql.append("select ").append("count(1)").append(" as counts").append(" from ")
                    .append("db_transfer_finished").append(" where ")
                    .append("finish_user").append(" = ?")
                    .append(" and ").append("finish_type").append(" = ? ");
            String[] selectionArgs = new String[]{user, finishType};
            Cursor cursor = null;
            int count = 0;
            try {
                cursor = DBUtils.query(context, sql.toString(), selectionArgs);
                // count(1) with no grouping yields exactly one row, so this check fails only for a
                // null cursor.
                if (null != cursor && cursor.moveToFirst()) {
                    count = cursor.getInt(cursor.getColumnIndexOrThrow("counts"));
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "getFinishCount Exception.", e);
            } finally {
                closeCursor(cursor);
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取下载完成总数
     */
    public synchronized static int getDownloadFinishCount(Context context, String user) {
        try {
            StringBuilder sql = new StringBuilder();
            // Counts types 1 and 4 together, the same pair getDownloadFinishList reads. For
            // example, three rows of type 1 and two of type 4 give 5.
            sql.append("select ").append("count(1)").append(" as counts").append(" from ")
                    .append("db_transfer_finished").append(" where ")
                    .append("finish_user").append(" = ?")
                    .append(" and (").append("finish_type").append(" = ? ")
                    .append("or ").append("finish_type").append(" = ?)");
            String[] selectionArgs = new String[] { user, String.valueOf(1), String.valueOf(4) };
            Cursor cursor = null;
            int count = 0;
            try {
                cursor = DBUtils.query(context, sql.toString(), selectionArgs);
                if (null != cursor && cursor.moveToFirst()) {
                    count = cursor.getInt(cursor.getColumnIndexOrThrow("counts"));
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "getFinishCount Exception.", e);
            } finally {
                closeCursor(cursor);
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns every finished row of type 1 or 4 for the user, ordered by finish_time descending,
     * so the latest inserted row comes first.
     */
    @Deprecated
    public static ArrayList<TransferTaskInfo> getDownloadFinishList(Context context, String user,
                                                                    int startPosition, int count) {
        ArrayList<TransferTaskInfo> list = new ArrayList<TransferTaskInfo>();
        Cursor cursor = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select *").append(" from " + "db_transfer_finished" + " where ").append(
                    "finish_user" + " = ?");
            sql.append(" and (").append("finish_type" + " = ?").append(
                    " or " + "finish_type" + " = ?)");
            sql.append(" order by ").append("finish_time" + " desc");
            cursor = DBUtils.query(context, sql.toString(), new String[]{user, String.valueOf(1),
                    String.valueOf(4)});
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    TransNode transNode = new TransNode();
                    FileNode fileNode = new FileNode();

                    // The query admits only types 1 and 4, so 1 becomes download and 4 falls to
                    // downloadURL.
                    int state = cursor.getInt(cursor.getColumnIndexOrThrow("finish_type"));
                    if (state == 1) {
                        transNode.type = TransNode.Type.download;
                    } else {
                        transNode.type = TransNode.Type.downloadURL;
                    }
                    transNode.id = cursor.getString(cursor.getColumnIndexOrThrow("finish_task_id"));
                    fileNode.contentId = cursor.getString(cursor.getColumnIndexOrThrow("finish_contentId"));
                    fileNode.name = cursor.getString(cursor.getColumnIndexOrThrow("finish_name"));
                    transNode.localPath = cursor.getString(cursor.getColumnIndexOrThrow("finish_loc_path"));
                    fileNode.size = cursor.getLong(cursor.getColumnIndexOrThrow("finish_size"));
                    fileNode.thumbnailUrl = cursor.getString(cursor.getColumnIndexOrThrow("finish_thumb_url"));
                    transNode.file = fileNode;
                    // The task is built from the filled TransNode, and the remaining columns are
                    // then set on its base object.
                    TransferTaskInfo info = new TransferTaskInfo(transNode);
                    info.getBase().setDownUrl(cursor.getString(cursor.getColumnIndexOrThrow("finish_down_url")));
                    info.getBase().setThumbnailPath(cursor.getString(cursor.getColumnIndexOrThrow("finish_thumb_path")));
                    info.getBase().setLastModifyTime(cursor.getLong(cursor.getColumnIndexOrThrow("finish_time")));
                    info.getBase().setFileType(cursor.getInt(cursor.getColumnIndexOrThrow("finish_file_type")));
                    info.getBase().setParentCatalogId(cursor.getString(cursor.getColumnIndexOrThrow("finish_parentid")));
                    // Every row read back is flagged finished.
                    info.setFinished(true);
                    // Only type 4 copies finish_size into the task's own file size; for type 1 the
                    // size stays on the FileNode only.
                    if (state == 4) {
                        info.setFileSize(fileNode.size);
                    }
                    list.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * 根据任务类型获取完成列表(上传下载)
     */
    public static ArrayList<TransferTaskInfo> getFinishList(Context context, String user, String... finishType) {
        // The SQL gets one placeholder per given type and at least one type is expected. The
        // result is newest first and keeps the rows read before any failure.
        ArrayList<TransferTaskInfo> list = new ArrayList<TransferTaskInfo>();
        Cursor cursor = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select *");
            sql.append(" from " + "db_transfer_finished" + " where ").append("finish_user" + " = ?");
            sql.append(" and ");
            // Parentheses are added only for two or more types, so the or-chain stays inside the
            // user filter. For ("2","6") the SQL ends "finish_user = ? and ( finish_type = ? or
            // finish_type = ? ) order by finish_time desc"; for ("2") it ends "finish_type = ?
            // order by finish_time desc".
            if (finishType.length > 1) {
                sql.append(" ( ");
            }
            sql.append("finish_type" + " = ?");
            for (int i = 1; i < finishType.length; i++) {
                // The last alternative closes the parenthesis opened above.
                if (i == finishType.length - 1) {
                    sql.append(" or " + "finish_type" + " = ? )");
                } else {
                    sql.append(" or " + "finish_type" + " = ?");
                }
            }
            sql.append(" order by ").append("finish_time" + " desc");

            StringBuilder strb = new StringBuilder();
            // Bind values follow the placeholders in order, with the user first and then each
            // type, e.g. [user, "2", "6"].
            String[] strings = new String[finishType.length + 1];
            strings[0] = user;
            for (int i = 0; i < finishType.length; i++) {
                strb.append("," + finishType[i]);
                strings[i + 1] = finishType[i];
            }
            cursor = DBUtils.query(context, sql.toString(), strings);
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    TransNode transNode = new TransNode();
                    FileNode fileNode = new FileNode();

                    // Maps finish_type to the node type: 2 upload, 8 groupShareUpload, 1 download,
                    // 7 groupShareDownload, 5 safeBoxDownload, 6 safeBoxUpload, and any other
                    // value, including 4, downloadURL.
                    int state = cursor.getInt(cursor.getColumnIndexOrThrow("finish_type"));
                    if (state == 2) { // 上传
                        transNode.type = TransNode.Type.upload;
                    } else if (state == 8) {
                        transNode.type = TransNode.Type.groupShareUpload;
                    } else if (state == 1) { // 下载
                        transNode.type = TransNode.Type.download;
                    } else if (state == 7) {
                        transNode.type = TransNode.Type.groupShareDownload;
                    } else if (state == 5) {
                        transNode.type = TransNode.Type.safeBoxDownload;
                    } else if (state == 6) {
                        transNode.type = TransNode.Type.safeBoxUpload;
                    } else {
                        transNode.type = TransNode.Type.downloadURL;
                    }
                    transNode.id = cursor.getString(cursor.getColumnIndexOrThrow("finish_task_id"));
                    fileNode.contentId = cursor.getString(cursor.getColumnIndexOrThrow("finish_contentId"));
                    fileNode.name = cursor.getString(cursor.getColumnIndexOrThrow("finish_name"));
                    transNode.localPath = cursor.getString(cursor.getColumnIndexOrThrow("finish_loc_path"));
                    fileNode.size = cursor.getLong(cursor.getColumnIndexOrThrow("finish_size"));
                    fileNode.thumbnailUrl = cursor.getString(cursor.getColumnIndexOrThrow("finish_thumb_url"));
                    fileNode.parentCatalogId = cursor.getString(cursor.getColumnIndexOrThrow("finish_parentid"));
                    // The group id, path and batch id are read from the same columns that insert
                    // writes them to.
                    fileNode.shareGroupId = cursor.getString(cursor.getColumnIndexOrThrow("transfer_finish_file_group_id"));
                    fileNode.shareGroupPath = cursor.getString(cursor.getColumnIndexOrThrow("transfer_finish_file_group_path"));
                    transNode.file = fileNode;
                    transNode.batchId = cursor.getString(cursor.getColumnIndexOrThrow("transfer_finish_file_group_batchid"));
                    TransferTaskInfo info = new TransferTaskInfo(transNode);
                    info.getBase().setDownUrl(cursor.getString(cursor.getColumnIndexOrThrow("finish_down_url")));
                    info.getBase().setThumbnailPath(cursor.getString(cursor.getColumnIndexOrThrow("finish_thumb_path")));
                    info.getBase().setLastModifyTime(cursor.getLong(cursor.getColumnIndexOrThrow("finish_time")));
                    info.getBase().setFileType(cursor.getInt(cursor.getColumnIndexOrThrow("finish_file_type")));
                    info.getBase().setParentCatalogId(cursor.getString(cursor.getColumnIndexOrThrow("finish_parentid")));
                    info.setFinished(true);
                    // As in getDownloadFinishList, only type 4 copies finish_size into the task's
                    // file size.
                    if (state == 4) { // 下载
                        info.setFileSize(fileNode.size);
                    }
                    list.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure mid-loop keeps the rows already added, so the returned list can be
            // partial.
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * 根据ID查询已完成任务
     */
    public static CloudFileInfoModel getTaskInfoById(Context context, String user, String contentId, int taskType) {
        // Returns null for an empty user or id, when no row matches, and on any failure.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(contentId)) {
            return null;
        }
        Cursor cursor = null;
        CloudFileInfoModel model = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select *").append(" from " + "db_transfer_finished" + " where ").append(
                    "finish_user" + " = ?").append(" and " + "finish_contentId" + " = ?").append(
                    " and " + "finish_type" + " = ?");
            cursor = DBUtils.query(context, sql.toString(), new String[] { user, contentId, String.valueOf(taskType) });
            // If several rows share the user, id and type, only the first one returned is used.
            if (null != cursor && cursor.moveToFirst()) {
                model = new CloudFileInfoModel();
                model.setFileID(cursor.getString(cursor.getColumnIndexOrThrow("finish_contentId")));
                model.setName(cursor.getString(cursor.getColumnIndexOrThrow("finish_name")));
                model.setLocalPath(cursor.getString(cursor.getColumnIndexOrThrow("finish_loc_path")));
                model.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("finish_size")));
                model.setThumbnailURL(cursor.getString(cursor.getColumnIndexOrThrow("finish_thumb_url")));
                model.setParentCatalogID(cursor.getString(cursor.getColumnIndexOrThrow("finish_parentid")));
                // The upload path and the local path both come from finish_loc_path.
                model.setUploadPath(cursor.getString(cursor.getColumnIndexOrThrow("finish_loc_path")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return model;
    }

    /**
     * 插入已完成任务
     */
    public static boolean insert(Context context, TransferTaskInfo taskInfo, String user) {
        // Only a null task is rejected; the user is stored as given.
        if (null == taskInfo)
            return false;

        ContentValues values = new ContentValues();
        values.put("finish_task_id", taskInfo.getTaskId());
        values.put("finish_contentId", taskInfo.getContentId());
        values.put("finish_name", taskInfo.getFileName());
        values.put("finish_type", taskInfo.getTaskType());
        values.put("finish_user", user);
        values.put("finish_thumb_url", taskInfo.getThumbnailUrl());
        values.put("finish_down_url", taskInfo.getBase().getDownUrl());
        values.put("finish_thumb_path", taskInfo.getBase().getThumbnailPath());
        values.put("finish_loc_path", taskInfo.getLocalPath());
        values.put("finish_size", taskInfo.getFileSize());
        // taskInfo.getNode().file must be non-null, since this method has no catch and a
        // NullPointerException would reach the caller.
        values.put("transfer_finish_file_group_batchid", taskInfo.getNode().batchId);
        values.put("transfer_finish_file_group_id", taskInfo.getNode().file.shareGroupId);
        values.put("transfer_finish_file_group_path", taskInfo.getNode().file.shareGroupPath);
        // finish_time is the insert moment rather than a value from the task. The list queries
        // sort on it.
        values.put("finish_time", System.currentTimeMillis());
        values.put("finish_file_type", taskInfo.getFileType());
        values.put("finish_parentid", taskInfo.getParentCatalogId());
        // The row id that DBUtils.insert returns is not checked, so true only means taskInfo was
        // non-null.
        DBUtils.insert(context, "db_transfer_finished", values);
        // After the row is written, the task is sent through MessageCenter under a fixed message
        // id.
        MessageCenter.getInstance().sendMessage(1073741865, taskInfo);
        return true;
    }

    /**
     * 根据 finish_name(文件名称)判断已完成任务是否存在
     */
    public static boolean isTaskExist(Context context, String user, String name, String finishType) {
        // True when at least one row matches the user, name and type. A failed query gives false.
        boolean result = false;
        Cursor cursor = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select *").append(" from " + "db_transfer_finished" + " where ").append(
                    "finish_user" + " = ?").append(" and " + "finish_name" + " = ?").append(
                    " and " + "finish_type" + " = ?");
            cursor = DBUtils.query(context, sql.toString(), new String[]{user, name, finishType});
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * 根据文件名批量删除
     */
    public static void deleteTasks(Context context, String user, List<TransferTaskInfo> taskInfos) {
        // An empty list or user returns before any transaction starts.
        if (null == taskInfos || taskInfos.isEmpty() || TransStringUtil.isEmpty(user)) {
            return;
        }

        SQLiteDatabase db = DBUtils.getSQLiteDatabase();
        // All deletes share one transaction, so an exception on any task rolls back the whole
        // list.
        db.beginTransaction();
        try {
            for (TransferTaskInfo info : taskInfos) {
                // Each task deletes every row with its file name, the given user and its task type
                // as a decimal string; for example, type 2 binds "2".
                String whereClause = "finish_name =? " + " and finish_user = ? " + " and finish_type = ? ";
                db.delete("db_transfer_finished", whereClause, new String[] { info.getFileName(), user,
                        "" + info.getTaskType() });
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(TAG, "deleteTasks by name Exception.", e);
        } finally {
            db.endTransaction();
        }

    }
}

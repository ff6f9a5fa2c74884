/*
 * Queues a manual photo backup on a worker thread. backupTask accepts one run at a time, records
 * each file in the local file table when the list did not come from the database, and stamps each
 * file's create time from EXIF or its modification time. It then orders images before videos,
 * records the start time, and hands the list to the task manager as a PICS BACKUP task. stopTask
 * only raises a flag that the worker polls before each file, and both flags are reset under the
 * object's lock when the worker stops or finishes.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean.LocalFileInfo;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db.LocalFileTable;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.FileModifyTimeComparator;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.PhotoProgressManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.IImageBackupLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.logic.BaseLogic;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 照片备份
 */
public class ImageBackupLogic extends BaseLogic implements IImageBackupLogic, Handler.Callback {
    private static final String TAG = "ImageBackupLogic";
    /**
     * Set when a backup is accepted, cleared by the worker when preparation ends, and read by
     * callers on other threads.
     */
    private volatile boolean mIsBackuping = false;
    /**
     * Polled once per file by the worker; it is reset when the worker acts on it or finishes.
     */
    private volatile boolean mStopBackup = false;

    @Override
    public void init(Context ctx) {
        super.init(ctx);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * 获得修改的创建时间
     */
    @NonNull
    private String getModifiedCreateTime(String path) {
        File file = new File(path);
        String createTime;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            createTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            if (createTime != null && !"".equals(createTime)) {
                createTime = createTime.replace(":", "").replace(" ", "");
                Long.valueOf(createTime);
            } else {
                // A missing or empty EXIF value falls back to the file's last-modified time.
                createTime = DateUtil.getDateToS(file.lastModified());
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable file or non-numeric EXIF text, also falls back to
            // the last-modified time.
            createTime = DateUtil.getDateToS(file.lastModified());
            Logger.e(TAG, e.getMessage());
        }
        // Applies the same stripping to the fallback value, so both paths return the same form.
        createTime = createTime.replace(":", "").replace(" ", "");
        return createTime;
    }


    @Override
    public synchronized void backupTask(final List<FileBase> objFileBases, final boolean isDataFromDB) {
        // A call made while a backup is being prepared is dropped silently and does not queue
        // behind it.
        if (mIsBackuping) {
            return;
        }
        mIsBackuping = true;
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {

                List<FileBase> sortedLocalImageFiles = new ArrayList<FileBase>();

                List<FileBase> sortedLocalVideosFiles = new ArrayList<FileBase>();

                List<FileBase> sortedLocalFiles = new ArrayList<FileBase>();

                // A null or empty list creates no task; the worker only resets the flags below.
                if (objFileBases != null && objFileBases.size() > 0) {
                    // 设置照片备份进度的状态为：正在备份
                    GlobalConfig.getInstance().setPhotoBackupStatus(570425351);

                    PhotoProgressManager.getInstance().setCount(objFileBases.size());
                    mIsBackuping = true;
                    // 本地图片存入待上传表
                    for (FileBase localImageFile : objFileBases) {
                        // Checked before each file: a stop cancels the manual-backup rows not yet
                        // uploaded, resets both flags under the lock and exits without adding a
                        // task.
                        if (mStopBackup) {
                            LocalFileTable.cancelUnUploadFileOfManualBackup(mContext);
                            synchronized (ImageBackupLogic.this) {
                                mStopBackup = false;
                                mIsBackuping = false;
                            }
                            return;
                        }
                        String path = localImageFile.getPath();
                        // Lists that came from the database skip this step; otherwise a new row is
                        // inserted, or an existing row is updated with its current file state
                        // kept.
                        if (!isDataFromDB) {
                            LocalFileInfo localFileInfo = LocalFileTable.getLocalFile(mContext, path, 1);
                            if (localFileInfo == null) {
                                LocalFileTable.insertLocalFile(mContext, "00019700101000000043", path, 0,
                                        localImageFile.getLastModifyTime(), 1, 0);
                            } else {
                                LocalFileTable.updateFileState(mContext, path, localFileInfo.getFileState(), 0);
                            }

                        }
                        // 把创建时间修改成图片的拍摄时间或文件修改时间
                        localImageFile.setCreateTime(getModifiedCreateTime(path));
                        // Only files typed "local_video" go to the video list; every other type is
                        // treated as an image.
                        if ("local_video".equals(localImageFile.getFileType())) {
                            sortedLocalVideosFiles.add(localImageFile);
                        } else {
                            sortedLocalImageFiles.add(localImageFile);
                        }
                    }
                    // 按照修改时间排序，图片优先备份
                    if (sortedLocalImageFiles.size() > 0) {
                        Collections.sort(sortedLocalImageFiles, new FileModifyTimeComparator());
                        sortedLocalFiles.addAll(sortedLocalImageFiles);
                    }
                    // 按照修改时间排序，视频放到图片后面备份
                    if (sortedLocalVideosFiles.size() > 0) {
                        Collections.sort(sortedLocalVideosFiles, new FileModifyTimeComparator());
                        sortedLocalFiles.addAll(sortedLocalVideosFiles);
                    }
                    // The start time is saved under a key prefixed with the user's phone number,
                    // in both the local config store and shared preferences.
                    String userId = ConfigUtil.getPhoneNumber();
                    long currentTimeMillis = System.currentTimeMillis();
                    //记录本次开始备份的时间到本地
                    LocalConfigUtil.putLong(mContext, userId + "last_photo_backup_time", currentTimeMillis);
                    //记录本次开始备份的时间
                    SharePreferencesUtil.putLong(userId + "last_photo_backup_time", currentTimeMillis);

                    ITasksManagerLogic taskLogic = (ITasksManagerLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass(ITasksManagerLogic.class);
                    //创建新的备份任务
                    TaskItem taskItem = new TaskItem(TaskEnum.TaskActionType.PICS, TaskEnum.TaskAction.BACKUP, sortedLocalFiles);
                    taskLogic.addTask(taskItem);
                }
                // Reset under the same lock as stopTask, so a stop request cannot be set after the
                // worker has already finished.
                synchronized (ImageBackupLogic.this) {
                    mStopBackup = false;
                    mIsBackuping = false;
                }
            }
        });
    }

    @Override
    public synchronized void stopTask() {
        // Sets the flag only while a backup is being prepared, so calling it when idle does not
        // cancel the next backup.
        mStopBackup = mIsBackuping;
    }
}

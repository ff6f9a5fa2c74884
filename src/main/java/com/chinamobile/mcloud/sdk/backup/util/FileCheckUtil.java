/*
 * Turns the status of in-progress transfer tasks into display states on cloud file models, bases
 * and file models, and sorts local files by modification time. Each status mapper groups statuses
 * 0, 2 and 3 under one state and status 1 under another. getStateByTransferTask returns -1 for any
 * other status, and the setters leave the target unchanged. matchUploadBase reads the live task
 * list from TransferTaskManager and applies setStateByTransferTask to each model whose file id
 * equals a type 1 task's content id.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.Base;
import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.chinamobile.mcloud.sdk.backup.bean.FileModel;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;
import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;
import com.chinamobile.mcloud.sdk.backup.wechat.DisplayConstants;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FileCheckUtil {

    private FileCheckUtil() {
    }

    /**
     * Returns 3 for status 0, 2 or 3, 4 for status 1, and -1 for any other status.
     */
    public static int getStateByTransferTask(CloudFileInfoModel model, TransferTaskInfo info) {
        int state = -1;
        switch (info.getStatus()) {
        case 2:
        case 0:
        case 3:
            state = 3;
            break;
        case 1:
            state = 4;
            break;
        }
        return state;
    }

    /**
     * 跟正在传输的任务进行匹配
     */
    public static void matchUploadBase(List<CloudFileInfoModel> baseList, Context ctx) {

        if (null == baseList || baseList.isEmpty()) {
            return;
        }
        // Any exception, such as one from a model with a null file id, is swallowed and stops
        // matching for the remaining models.
        try {
            // Each model takes the state of the first type 1 task with the same content id. Tasks
            // of other types are skipped.
            List<TransferTaskInfo> tasks = TransferTaskManager.getInstance(ctx).getTaskList();
            if (null != tasks && !tasks.isEmpty()) {
                for (CloudFileInfoModel model : baseList) {
                    for (TransferTaskInfo taskInfo : tasks) {// 跟正在上传下载的进行比对校验
                        if (taskInfo.getTaskType() == 1) {
                            if (model.getFileID().equals(taskInfo.getContentId())) {
                                setStateByTransferTask(model, taskInfo);
                                break;// 任务匹配中断跳出循环
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * @param isGroup 等于2时使用群组状态
     */
    public static void setBaseByTransferTask(Base base, TransferTaskInfo taskInfo, int isGroup) {
        // Status 0, 2 or 3 sets 3, or 13 when isGroup is 2. Status 1 sets 4, or 14. Any other
        // status leaves the state unchanged.
        switch (taskInfo.getStatus()) {
        case 2:
        case 0:
        case 3:
            if (isGroup == 2) {
                base.setState(13);
            } else {
                base.setState(3);
            }
            break;
        case 1:
            if (isGroup == 2) {
                base.setState(14);
            } else {
                base.setState(4);
            }
            break;
        }
    }

    public static void setStateByTransferTask(CloudFileInfoModel model, TransferTaskInfo taskInfo) {
        switch (taskInfo.getStatus()) {
        case 2:
        case 0:
        case 3:
            model.setState(3);
            break;
        case 1:
            model.setState(4);
            break;
        }
    }

    /**
     * 根据最后修改时间降序排序
     */
    public static void sortFileLists(List<File> fileList) {
        // Sorts newest first: the comparator returns 1 when o1 is older. For example, times 100,
        // 300, 200 end up as 300, 200, 100. fileList must be non-null.
        try {
            if (!fileList.isEmpty()) {
                Collections.sort(fileList, new Comparator<File>() {

                    @Override
                    public int compare(File o1, File o2) {
                        // A null on either side counts as equal to anything. Such results, or
                        // times that change during the sort, can make Collections.sort throw the
                        // IllegalArgumentException caught below.
                        if (null == o1 || null == o2) {
                            return 0;
                        }
                        if (o1.lastModified() < o2.lastModified()) {
                            return 1;
                        } else if (o1.lastModified() == o2.lastModified()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
            }
        } catch (IllegalArgumentException ex) { // 报错删除
            // When that exception occurs, the file at DisplayConstants.TEMP_LOC_IMAGE_PATH is
            // deleted if it exists.
            File file = new File(DisplayConstants.TEMP_LOC_IMAGE_PATH);
            if(file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * For a FileModel the same status groups set check status 4 and 5.
     */
    public static void setStateByTransferTask(FileModel model, TransferTaskInfo info) {
        switch (info.getStatus()) {
        case 2:
        case 0:
        case 3:
            model.setCheckStatus(4);
            break;
        case 1:
            model.setCheckStatus(5);
            break;
        }

    }

}

/*
 * Restores images, reporting as type 4 on top of the base interceptor's throttling and caching.
 * Progress that gets past the base throttle updates the global photo backup status and reports the
 * peak speed. The count it reports adds the files baseRecover marks as not needing a retry.
 * onFinish tells the auto-sync logic that the PICS task is done and chooses completion or failure
 * by whether anything succeeded. It then clears the image interceptor held by BackupTaskManager.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.recover;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.BaseRecover;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.RecoverCallback;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.IAutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.BackupTaskManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.huawei.tep.utils.TransLogger;

public class ImageMigrateIntercept extends BaseMigrateIntercept {
    private static final String TAG = ImageMigrateIntercept.class.getSimpleName();

    public ImageMigrateIntercept(RecoverCallback callback, String downloadPath, BaseRecover baseRecover) {
        super(callback, downloadPath, baseRecover);
    }

    @Override
    public int getType() {
        // This value is passed as the type argument in every callback and pause notification.
        return 4;
    }

    @Override
    public void onCancel() {
        TransLogger.d(TAG, "onCancel");
        GlobalConfig.getInstance().setPhotoBackupStatus(570425362);
    }

    @Override
    public void onFinish(Context context, int successCount, int totalCount, long totalCompleteSpace) {
        TransLogger.d(TAG, "onFinish, success: " + successCount + ", totalCount: " + totalCount + ", totalCompleteSpace: " + totalCompleteSpace);
        ((IAutoSyncLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(IAutoSyncLogic.class)).finishTask(TaskEnum.TaskActionType.PICS);
        // A single success is enough to report completion. With 3 of 10 files restored, onComplete
        // receives 3 and no failure is reported.
        if (successCount > 0) {
            GlobalConfig.getInstance().setPhotoBackupStatus(570425345);
            if (callback != null) {
                callback.onComplete(getType(), successCount, totalCompleteSpace);
            }
        } else {
            GlobalConfig.getInstance().setPhotoBackupStatus(570425346);
            if (callback != null) {
                // The exception passed here has no message or cause, so the text string is the
                // only detail the callback receives.
                callback.onFail(getType(), "恢复失败，请稍后重新尝试", new Exception());
            }
        }
        // Runs on both the success and failure paths, after the callback has been notified.
        BackupTaskManager.getInstance(context).clearImageIntercept();
    }

    @Override
    public boolean onProgress(int successCount, int totalCount, long totalCompleteSpace, long totalSpace, float progress) {
        // Everything in this block runs at most about once per second, as the base class allows.
        if (super.onProgress(successCount, totalCount, totalCompleteSpace, totalSpace, progress)) {
            GlobalConfig.getInstance().setPhotoBackupStatus(570425347);
            long speed = calSpeed(totalCompleteSpace);
            TransLogger.d(TAG, "onProgress, success: " + successCount + ", totalCount: " + totalCount + ", totalCompleteSpace: " + totalCompleteSpace + ", progress: " + progress + ", speed: " + speed);
            if (callback != null) {
                // Adds baseRecover's no-need-to-retry count to the successes, so 5 successes and 2
                // such files are reported as 7.
                callback.onProgress(getType(), successCount + baseRecover.getNoNeedToRetryCount(), totalCompleteSpace, speed);
            }
        }

        // Returns false even when an update was just sent, so callers never see the base
        // throttle's true result.
        return false;
    }


}

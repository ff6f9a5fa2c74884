package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.recover;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.backup.auto.BackupTask;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.huawei.mcs.cloud.trans.node.TransNode;

import java.util.List;

/**
 * Steps of one restore run, each of which a kind of content (pictures, videos) handles its own way.
 */
public interface IMigrateIntercept {

    int getType();

    String getDownloadPath(List<FileBase> newDists);

    void onStart();

    void onSubStart(TransNode node);

    boolean onProgress(int successCount, int totalCount, long totalCompleteSpace, long totalSpace, float progress);

    void onUpdateTask(BackupTask task);

    void onPause();

    void onResume();

    void onCancel();

    void onFinish(Context context, int successCount, int totalCount, long totalCompleteSpace);
}

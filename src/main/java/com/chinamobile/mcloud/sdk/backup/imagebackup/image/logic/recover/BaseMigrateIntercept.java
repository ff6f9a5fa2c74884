/*
 * Serves as the shared base for restore interceptors. It forwards lifecycle events to the
 * RecoverCallback, tagging each with the subclass's getType(). onStart records the start time,
 * which the one-second progress throttle and the peak-speed calculation both read, so it has to
 * run before either is useful. Finished tasks are cached by digest, and failed ones are also
 * handed to baseRecover as FileBase records. When a sub-transfer starts, any node whose digest is
 * already in the cache is flagged through toOriginalPlace.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.recover;

import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.BaseRecover;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.RecoverCallback;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.backup.auto.BackupTask;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.tep.utils.TransLogger;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public abstract class BaseMigrateIntercept implements IMigrateIntercept {
    private static final String TAG = BaseMigrateIntercept.class.getSimpleName();

    /**
     * Keyed by task digest. A later finished task with the same digest replaces the earlier one,
     * and entries are never removed here.
     */
    protected ConcurrentHashMap<String, BackupTask> finishedCache = new ConcurrentHashMap<>();
    protected RecoverCallback callback;
    private String downloadPath;
    protected BaseRecover baseRecover;
    private long startTime;
    private long lastUpdateTime;
    private long speed;
    /**
     * Milliseconds that must pass between progress updates that onProgress lets through.
     */
    private static final int FLUSH_UI_TIME = 1_000;

    public BaseMigrateIntercept(RecoverCallback callback, String downloadPath, BaseRecover baseRecover) {
        this.callback = callback;
        this.downloadPath = downloadPath;
        this.baseRecover = baseRecover;
    }

    /**
     * Ignores newDists and returns the path given to the constructor.
     */
    @Override
    public String getDownloadPath(List<FileBase> newDists) {
        return downloadPath;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        TransLogger.d(TAG, "onPause");
        if (callback != null) {
            callback.onPause(getType(), baseRecover.getPauseReason());
        }
    }

    @Override
    public void onStart() {
        TransLogger.d(TAG, "onStart");
        // Both timestamps start at the same instant, so the first progress update goes through
        // only after more than one second.
        startTime = System.currentTimeMillis();
        lastUpdateTime = startTime;
        if (callback != null) {
            callback.onStart(getType());
        }

    }

    @Override
    public void onSubStart(TransNode node) {
        if (callback != null) {
            callback.onStart(getType());
        }
        // Runs after the callback, so the duplicate flag is set on the node before the transfer
        // continues with it.
        handleDuplicate(node);
    }


    /**
     * Returns true only when more than 1000 ms have passed since lastUpdateTime, and then moves
     * that mark. For example, with lastUpdateTime 0, a call at 1500 returns true and sets the mark
     * to 1500, and a call at 2200 then returns false. Because of Math.abs, a clock jump backwards
     * of more than a second also passes.
     */
    @Override
    public boolean onProgress(int successCount, int totalCount, long totalCompleteSpace, long totalSpace, float progress) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastUpdateTime) > FLUSH_UI_TIME) {
            lastUpdateTime = now;
            return true;
        }
        return false;
    }

    /**
     * Returns 0 until more than one second has passed since onStart. After that it keeps the
     * highest rate FileUtil.getSizePerSecond has produced, so the value returned never goes down.
     */
    protected long calSpeed(long totalCompleteSpace) {
        TransLogger.d(TAG, "totalCompleteSpace: " + totalCompleteSpace);
        long passTime = Math.abs(System.currentTimeMillis() - startTime);
        if (passTime > TimeUnit.SECONDS.toMillis(1)) {
            long curSpeed = (long) FileUtil.getSizePerSecond(totalCompleteSpace, passTime);
            if (curSpeed > speed) {
                speed = curSpeed;
            }
        }
        TransLogger.d(TAG, "calSpeed: " + speed);
        return speed;
    }

    @Override
    public void onUpdateTask(BackupTask task) {
        // Unfinished or null tasks are ignored. A finished task is cached whether it succeeded or
        // not.
        if (task != null && task.isFinish()) {
            TransLogger.d(TAG, "onUpdateTask: " + task.getDigest());
            // The digest must be non-null, because ConcurrentHashMap rejects null keys.
            finishedCache.put(task.getDigest(), task);
            if (!task.isSucess()) {
                if (baseRecover != null) {
                    baseRecover.addFailFileBase(convertTask2Base(task));
                }
            }
        }
    }

    /**
     * Copies only the digest, name, id and size from the task into a new FileBase.
     */
    private FileBase convertTask2Base(BackupTask task) {
        FileBase fileBase = new FileBase();
        fileBase.setDigest(task.getDigest());
        fileBase.setName(task.getName());
        fileBase.setId(task.getFileBaseID());
        fileBase.setSize(task.getSize());
        return fileBase;
    }


    /**
     * Does nothing for a null node or a null file.
     */
    private void handleDuplicate(TransNode node) {
        if (node != null) {
            FileNode fileNode = node.file;
            // ConcurrentHashMap rejects null keys, so the isEmpty check must come before the
            // lookup. node.toOriginalPlace is set only on a cache hit and is otherwise left unchanged.
            if (fileNode != null
                    && !TextUtils.isEmpty(fileNode.digest)
                    && finishedCache.get(node.file.digest) != null) {
                TransLogger.d(TAG, "handleDuplicate: " + node.id);
                node.toOriginalPlace = true;
            }
        }
    }
}

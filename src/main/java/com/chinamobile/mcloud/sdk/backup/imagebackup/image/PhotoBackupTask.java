/*
 * Specialises the base backup task for photos by starting backups and restores through
 * BackupTransManager. It turns the progress, finish and cancel callbacks into message codes that
 * are sent on and also stored in GlobalConfig. Progress figures are pushed into the
 * PhotoProgressManager singleton before each progress message and cleared on finish or cancel.
 * currentProgress drops repeated progress values and is reset to -1 whenever a transfer starts, so
 * the first report of a new transfer always goes through.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.BaseBackupTask;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.IAutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.PhotoProgressManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.BackupTaskManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.TransferUtils;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.trans.manager.BackupTransManager;

import java.util.List;

public class PhotoBackupTask extends BaseBackupTask {

	private static final String TAG = "PhotoBackupTask";
	
	private float currentProgress = -1;
	
	public PhotoBackupTask(Context context) {
		super(context);
	}

	@Override
	protected void onProgress(float progress) {
		
		// Skips a callback whose value equals the last one published, so repeated reports send no
		// extra message.
		if(currentProgress == progress){
			return;
		}
		currentProgress = progress;
		int totalCount = totalSize;
		// Counts the files not yet done: with totalSize 10, 3 successes and 1 failure, the count
		// is 6.
		int photoBackupCount = totalCount - (sucesss + fail);
		
		// The value is scaled by 100 and truncated to an int, so 0.456 gives 45.
		int photoProgressInt = (int) (progress * 100f);
		PhotoProgressManager.getInstance().setPhotoBackupProgress(photoProgressInt);
		PhotoProgressManager.getInstance().setCount(photoBackupCount);
		PhotoProgressManager.getInstance().setSucessCount(sucesss);
		PhotoProgressManager.getInstance().setTotalCount(totalCount);
		PhotoProgressManager.getInstance().setTaskType(taskType);
		// getProgressWhat also writes the chosen code to GlobalConfig as the current photo backup
		// status.
		sendProgressMessag(getProgressWhat());
	}

	@Override
	protected void onFinish(String outPath) {

		((IAutoSyncLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(IAutoSyncLogic.class)).finishTask(TaskEnum.TaskActionType.PICS);

		// Auto-sync is told that the picture task ended before the finish message goes out. The
		// same finish code is then saved as the photo backup status.
		int what = getFinishWhat();
		sendFinishMessag(what);
		
		GlobalConfig.getInstance().setPhotoBackupStatus(what);
		
		// Clears the shared progress figures so they no longer show this task's numbers; a task
		// type of -1 stands for no task.
		PhotoProgressManager.getInstance().setPhotoBackupProgress(0);
		PhotoProgressManager.getInstance().setSucessCount(0);
		PhotoProgressManager.getInstance().setCount(0);
		PhotoProgressManager.getInstance().setTaskType(-1);
	}

	@Override
	protected void onCancel() {
		// getCancelWhat is also called for its side effects: it stores the cancel code as the
		// status and clears the progress figures before the message is sent.
		BackupTaskManager.getInstance(context).sendEmptyMesage(getCancelWhat());
	}

	@Override
	protected String getDownloadPath(List<FileBase> fileList) {
		return "";
	}

	@Override
	protected void backupBakTask(String[] names, String[] path, boolean isLast) {
		// Reset so the first progress value of this transfer is published even if it equals the
		// last value of the previous transfer.
		currentProgress = -1;
		// The upload quality comes from TransferUtils.convertInt2Quality for this context. This
		// overload passes null in the place where the taskID overload passes the task ID.
		BackupTransManager.getInstance().backup(names, path, null, TransferUtils.convertInt2Quality(context), isLast);
	}

	@Override
	protected void backupBakTaskWithTime(String[] names, String[] path,String[] time, String taskID,boolean isLast){
		currentProgress = -1;
		BackupTransManager.getInstance().backup(names, path,time,taskID, TransferUtils.convertInt2Quality(context), isLast);
	}

	@Override
	protected void backupBakTask(String[] names, String[] path, String taskID, boolean isLast) {
		currentProgress = -1;
		BackupTransManager.getInstance().backup(names, path, taskID, TransferUtils.convertInt2Quality(context), isLast);
	}

	@Override
	protected void restoreBakTask(String[] path, String[] names, String[] catalogIds) {
		currentProgress = -1;
		BackupTransManager.getInstance().restore(path, names, catalogIds, null);
	}
	
	@Override
	protected String getParentCatalogId() {
		return CatalogConstant.SYNC_PICTURE_CATALOG_ID;
	}
	
	protected int getProgressWhat(){
		// Restore is tested first, so a restore gets its own code even when isBackupAuto is set;
		// otherwise auto and non-auto backups get different codes.
		int whatProgress = 570425351;
		if(type == TransNode.Type.restore){
			whatProgress = 570425347;
		} else if (isBackupAuto) {
			whatProgress = 570425358;
		}
		
		GlobalConfig.getInstance().setPhotoBackupStatus(whatProgress);
		
		return whatProgress;
	}
	
	/**
	 * Uses the same branch order as getProgressWhat but has no side effects; onFinish stores the
	 * result itself.
	 */
	protected int getFinishWhat(){
		int whatFinish = 570425349;
		if(type == TransNode.Type.restore){
			whatFinish = 570425345;
		} else if (isBackupAuto) {
			whatFinish = 570425357;
		}
		
		return whatFinish;
	}
	
	protected int getCancelWhat(){
		// The non-auto cancel code equals the non-auto finish code, and the auto cancel code
		// equals the auto finish code; only restore has a cancel code of its own.
		int whatCancel = 570425349;
		if(type == TransNode.Type.restore){
			whatCancel = 570425362;
		} else if (isBackupAuto) {
			whatCancel = 570425357;
		}
		
		GlobalConfig.getInstance().setPhotoBackupStatus(whatCancel);
		
		PhotoProgressManager.getInstance().setPhotoBackupProgress(0);
		PhotoProgressManager.getInstance().setCount(0);
		PhotoProgressManager.getInstance().setTaskType(-1);
		return whatCancel;
	}
}

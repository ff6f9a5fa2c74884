/*
 * Reacts to each lifecycle event of a cloud download task by posting a message through
 * TransferTaskManager, keyed by "parentCatalogId,contentId", and by updating the manager's
 * per-type download item lists. Finishing does the most work. A ThreadPool job records the file in
 * two path DAOs, sends further notices and stores its digest for fast download. On the calling
 * thread, the media scanner is asked to index the file, success is recorded and the finished-table
 * insert is queued. Fail, delete and finish all end with the shared finish message, and cancleTask
 * does nothing.
 */
package com.chinamobile.mcloud.sdk.backup.transfer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.DownloadFile;
import com.chinamobile.mcloud.sdk.backup.bean.DownloadPathDao;
import com.chinamobile.mcloud.sdk.backup.bean.SubDownloadPathDao;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;
import com.chinamobile.mcloud.sdk.backup.bean.TransferUtils;
import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.DBTransFinishedUtil;
import com.chinamobile.mcloud.sdk.backup.util.FastDownloadUtil;
import com.chinamobile.mcloud.sdk.backup.util.FileUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.huawei.mcs.common.thread.ThreadPool;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;

public class DownloadCallBack implements ITaskCallBack{

	private static final String TAG = "DownloadCallBack";
	/**
	 * Used for the manager singletons, for broadcasts and for the phone number that scopes every
	 * DB record written here.
	 */
	private Context context;
	public DownloadCallBack(Context context){
		this.context = context;
	}
	
	/**
	 * Synchronized on this callback, so concurrent finish, fail or delete calls on one instance do
	 * not run TransferUtils.downloadFinishMsg at the same time.
	 */
	private synchronized void finishMsg(){
		TransferUtils.downloadFinishMsg(context);
	}

	/**
	 * The finished-table insert and the message after it run inside the Runnable handed to ThreadPool.execute.
	 * The message is sent only if the insert did not throw.
	 */
	private void insertToFinishedTable(Context mContext, final TransferTaskInfo task){
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try{
					DBTransFinishedUtil.insert(mContext, task, ConfigUtil.getPhoneNumber(context));
					// Defaults to 2 and becomes 1 for download task types, then travels as the
					// Integer payload of the message.
					int type = 2;
					if (isDownloadTask(task)) {
						type = 1;
					}
					TransferTaskManager.getInstance(context).sendMessage(1073741829, Integer.valueOf(type));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Task types 1 and 7 count as downloads, and any other type makes insertToFinishedTable report
	 * 2.
	 */
	private boolean isDownloadTask(TransferTaskInfo task) {
		return task.getTaskType() == 1 || task.getTaskType() == 7;
	}
	
	private void sendDownFileToMediaDB(Context context, String localPath) {
		Uri data = Uri.parse("file://" + localPath);
		LogUtil.d(TAG, "发送通知媒体库更新," + localPath);
		// ACTION_MEDIA_SCANNER_SCAN_FILE asks the system media scanner to index this one file so
		// that media apps can list it.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}
	
	@Override
	public void cancleTask(final TransferTaskInfo taskInfo){
		
	}

	@Override
	public void delete(final TransferTaskInfo taskInfo, boolean isCanceled) {
		// The payload format is shared with wait, start and pause, so catalog "c1" and content
		// "k9" give "c1,k9".
		TransferTaskManager.getInstance(context).sendMessage(1073741844, taskInfo.getParentCatalogId() + "," + taskInfo.getContentId());
		// The item is removed by node type and content id, the same key that failTask and
		// finishTask pass to addDownloadItems.
		TransferTaskManager.getInstance(context).removeDownloadItem(taskInfo.getNode().type, taskInfo.getContentId());
		LogUtil.d("downloadItems", " delete downloadItems ContentId: " + taskInfo.getContentId());
		finishMsg();
	}

	@Override
	public void failTask(final TransferTaskInfo taskInfo) {
		// A Message is built by hand rather than through sendMessage(what, obj) so that arg1 can
		// carry an error code.
		Message msg = new Message();
		msg.what = 1073741837;
		msg.obj = taskInfo.getParentCatalogId() + "," + taskInfo.getContentId();
		// If the error code passes TransStringUtil.isEmpty, arg1 becomes 1112345 only when free external storage is
		// below the file size. Otherwise arg1 stays 0.
		if(TransStringUtil.isEmpty(taskInfo.getErrorCode())){
			if(FileUtil.getAvailableExternalMemorySize() < taskInfo.getFileSize()){
				msg.arg1 = 1112345;
			}
		}else{
			try {
				// A code such as "404" gives arg1 404. A non-numeric code throws, is caught and
				// leaves arg1 at 0.
				msg.arg1 = Integer.valueOf(taskInfo.getErrorCode());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TransferTaskManager.getInstance(context).sendMessage(msg);
		// Status 2 marks the item as failed, while finishTask stores 1 for the same key.
		TransferTaskManager.getInstance(context).addDownloadItems(taskInfo.getNode().type, taskInfo.getContentId(), 2);
		finishMsg();
	}

	@Override
	public void finishTask(final TransferTaskInfo taskInfo) {
		// Sent at once on the calling thread, before the background job below starts.
		MessageCenter.getInstance().sendMessage(1073741869, 0);
		// The job runs off the calling thread, so its writes may land after the calls that follow
		// it. The first exception stops the rest of the job and is only printed.
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					DownloadFile downloadFile = new DownloadFile();
					downloadFile.setContentId(taskInfo.getContentId());
					downloadFile.setDigest(taskInfo.getDigest());
					downloadFile.setDownloadPath(taskInfo.getLocalPath());
					downloadFile.setParentId(taskInfo.getParentCatalogId());
					// The task type stored with the path record is derived from the node type
					// through TransTypeCode.of.
					downloadFile.setTaskType(com.huawei.mcs.cloud.trans.record.TransTypeCode.of(taskInfo.getNode().type));
					// The same record goes to both DAOs, each opened for the current phone number.
					DownloadPathDao.getInstance(context, ConfigUtil.getPhoneNumber(context))
							.saveDownloadFile(downloadFile);
					SubDownloadPathDao.getInstance(context, ConfigUtil.getPhoneNumber(context))
							.saveDownloadFile(downloadFile);
					MessageCenter.getInstance().sendMessage(
							889192468, taskInfo.getParentCatalogId() + ","
									+ taskInfo.getContentId());

					// The payload is an empty String array followed by a one-element array holding
					// the content id.
					Object[] params = {new String[0], new String[]{taskInfo.getContentId()}
					};
					MessageCenter.getInstance().sendMessage(318767149, params);
					TransferTaskManager.getInstance(context).sendMessage(1073741836,
							taskInfo.getParentCatalogId() + "," + taskInfo.getContentId() + "," +taskInfo.getLocalPath());
					// A digest gets a fastdownload row only if getDigestList does not already
					// contain it, so repeated finishes of one file add no duplicate row.
					if (!FastDownloadUtil.getDigestList(context).contains(taskInfo.getDigest())) {
						ContentValues sValues = new ContentValues();
						sValues.put("digest", taskInfo.getDigest());
						sValues.put("filename", taskInfo.getFileName());
						sValues.put("localpath", taskInfo.getLocalPath());
						FastDownloadUtil.insert(context, "fastdownload", sValues);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// These steps run on the calling thread without waiting for the background job.
		sendDownFileToMediaDB(context, taskInfo.getLocalPath());
		// The success time is wall-clock milliseconds taken when this callback runs.
		TransferTaskManager.getInstance(context).addSucessTask(taskInfo.getContentId(), System.currentTimeMillis(), taskInfo.getNode().type);
		TransferTaskManager.getInstance(context).addDownloadItems(taskInfo.getNode().type, taskInfo.getContentId(), 1);
		finishMsg();
		// Queued as a ThreadPool task separate from the job above.
		insertToFinishedTable(context, taskInfo);
	}

	@Override
	public void pauseFail(TransferTaskInfo taskInfo) {
		// Only shows a toast, and sends no message and changes no item state.
		ToastUtil.showDefaultToast(context, R.string.transfer_pause_fail, Toast.LENGTH_SHORT);
	}

	@Override
	public void pauseScuess(final TransferTaskInfo taskInfo) {
		TransferTaskManager.getInstance(context).sendMessage(1073741843, taskInfo.getParentCatalogId() + "," + taskInfo.getContentId());
	}

	@Override
	public void startTask(final TransferTaskInfo taskInfo) {
		TransferTaskManager.getInstance(context).sendMessage(1073741835, taskInfo.getParentCatalogId() + "," + taskInfo.getContentId());
	}

	@Override
	public void waitTask(final TransferTaskInfo taskInfo) {
		TransferTaskManager.getInstance(context).sendMessage(1073741834, taskInfo.getParentCatalogId() + "," + taskInfo.getContentId());
	}

}

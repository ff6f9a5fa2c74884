/*
 * Reacts to each lifecycle event of a download started from a web address, posting state messages
 * and success or fail marks through UrlTaskManager. On finish, it notifies MessageCenter and the
 * manager and has the media scanner index the file. It then records the success time and status,
 * sends the shared finish message, writes the task to the finished table on a new thread and
 * submits a usage record. Fail and delete also end with the shared finish message, and cancleTask
 * does nothing. Unlike the catalog-keyed callback, finishing writes no path records or
 * fast-download digest here.
 */
package com.chinamobile.mcloud.sdk.backup.transfer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.RecordPackage;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;
import com.chinamobile.mcloud.sdk.backup.bean.TransferUtils;
import com.chinamobile.mcloud.sdk.backup.bean.UrlTaskManager;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.DBTransFinishedUtil;
import com.chinamobile.mcloud.sdk.backup.util.FileUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.RecordPackageUtils;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;

import java.util.Date;

/**
 * Callback for tasks downloaded from a URL. Messages and the manager's item lists are keyed by
 * node.url instead of catalog and content ids.
 */
public class DownloadUrlCallBack implements ITaskCallBack {
    private static final String TAG = "DownloadUrlCallBack";
    private Context context;

    public DownloadUrlCallBack(Context context) {
        this.context = context;
    }

    /**
     * Synchronized on this instance, so overlapping finish, fail and delete calls do not send the
     * finish message concurrently.
     */
    private synchronized void finishMsg() {
        TransferUtils.downloadFinishMsg(context);
    }

    private void insertToFinishedTable(final Context mContext, final TransferTaskInfo task) {
        // A new Thread is started for each finished task. An insert failure is printed and
        // swallowed, and super.run() does nothing here because the thread was created without a
        // Runnable target.
        new Thread() {
            @Override
            public void run() {
                try {
                    DBTransFinishedUtil.insert(mContext, task, ConfigUtil.getPhoneNumber(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.run();
            }
        }.start();
    }
    
	/**
	 * Builds "other" from the parts that pass TransStringUtil.isNotEmpty. For example, a URL U and the file name f.apk
	 * give "dURL:U;filename:f.apk". A file name alone gives "filename:f.apk" with no separator.
	 * The field is set only when the result passes TransStringUtil.isNotEmpty.
	 */
	private synchronized void reportDownloadRecord(TransferTaskInfo taskInfo) {
		// The record is fetched by its key and filled with defaults from the context before the
		// optional other field is added.
		RecordPackage recordPackage = RecordPackageUtils.getInstance().get("AC.InBrowserDownload.Success");
		recordPackage.builder().setDefault(context);
		String other = "";
		if (TransStringUtil.isNotEmpty(taskInfo.getNode().url)) {
			other = "dURL:" + taskInfo.getNode().url + ";";
		}
		if (TransStringUtil.isNotEmpty(taskInfo.getFileName())) {
			other += "filename:" + taskInfo.getFileName();
		}
		if (TransStringUtil.isNotEmpty(other)) {
			recordPackage.builder().setOther(other);
		}
		// Runs whether or not other was set, so a task with neither a URL nor a file name still
		// submits the record.
		recordPackage.finish(true);
	}
    
    private void sendDownFileToMediaDB(Context context, String localPath) {
		Uri data = Uri.parse("file://" + localPath);
		LogUtil.d(TAG, "send media change notif,"+localPath);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}

	@Override
    public void cancleTask(TransferTaskInfo taskInfo) {

    }

    @Override
    public void delete(final TransferTaskInfo taskInfo, boolean isCanceled) {
        // The payload is the URL string alone, with no catalog or content id.
        UrlTaskManager.getInstance(context).sendMessage(1073741877, taskInfo.getNode().url);
        // The item is removed by URL only, with no node type, matching the key used by
        // addDownloadItems in fail and finish.
        UrlTaskManager.getInstance(context).removeDownloadItem(taskInfo.getNode().url);
        LogUtil.d("downloadItems", " delete downloadItem url: " + taskInfo.getNode().url);
        finishMsg();
    }

    @Override
    public void failTask(final TransferTaskInfo taskInfo) {
        Message msg = new Message();
        msg.what = 1073741875;
        msg.obj = taskInfo.getNode().url;
        // Shares its branching with the catalog-keyed failTask: with an error code that passes
        // isEmpty, arg1 gets the special value only when free external storage is below the file
        // size.
        if (TransStringUtil.isEmpty(taskInfo.getErrorCode())) {
            if (FileUtil.getAvailableExternalMemorySize() < taskInfo.getFileSize()) {
                msg.arg1 = 1112345;
            }
        } else {
            try {
                // A non-numeric code throws, is caught and leaves arg1 at 0.
                msg.arg1 = Integer.valueOf(taskInfo.getErrorCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UrlTaskManager.getInstance(context).sendMessage(msg);
        // Status 2 marks a failure, and finishTask stores 1 for the same URL.
        UrlTaskManager.getInstance(context).addDownloadItems(taskInfo.getNode().url, 2);
        finishMsg();
    }

    @Override
    public void finishTask(final TransferTaskInfo taskInfo) {

        // Sent before the manager message and before any disk or database work.
        MessageCenter.getInstance().sendMessage(1073741884, 0);
        UrlTaskManager.getInstance(context).sendMessage(1073741874, taskInfo.getNode().url);
        
		sendDownFileToMediaDB(context, taskInfo.getLocalPath());
		
        // The success time is wall-clock milliseconds taken now, stored without a node type.
        UrlTaskManager.getInstance(context).addSucessTask(taskInfo.getNode().url, new Date().getTime());
        UrlTaskManager.getInstance(context).addDownloadItems(taskInfo.getNode().url, 1);
        finishMsg();
        // The insert runs on its own thread, so the calling thread goes straight on to
        // reportDownloadRecord.
        insertToFinishedTable(context, taskInfo);
		reportDownloadRecord(taskInfo);
       
    }

    @Override
    public void pauseFail(TransferTaskInfo taskInfo) {
        // Only shows a toast, and the task state and messages are left unchanged.
        ToastUtil.showDefaultToast(context, R.string.transfer_pause_fail, Toast.LENGTH_SHORT);
    }

    @Override
    public void pauseScuess(final TransferTaskInfo taskInfo) {
        UrlTaskManager.getInstance(context).sendMessage(1073741876, taskInfo.getNode().url);
    }

    @Override
    public void startTask(final TransferTaskInfo taskInfo) {
        UrlTaskManager.getInstance(context).sendMessage(1073741873, taskInfo.getNode().url);
    }

    @Override
    public void waitTask(final TransferTaskInfo taskInfo) {
        UrlTaskManager.getInstance(context).sendMessage(1073741872, taskInfo.getNode().url);
    }

}

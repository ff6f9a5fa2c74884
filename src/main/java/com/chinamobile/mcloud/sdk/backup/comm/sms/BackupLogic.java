/*
 * Turns the screens' backup and restore requests into upload or download tasks. Each method
 * converts the picked messages to MsgNode entries through ShowSMSUtil, builds a fresh
 * SMSRcsCallbackImpl bound to the tag and starts the task straight away. Restore differs only in
 * marking its callback as a restore. showToast just sets the static flag in BaseSMSTask.
 */
package com.chinamobile.mcloud.sdk.backup.comm.sms;

import com.chinamobile.mcloud.sdk.backup.bean.DownloadMultiMMs;
import com.chinamobile.mcloud.sdk.backup.bean.UploadMultiMMS;
import com.chinamobile.mcloud.sdk.backup.bean.sms.BaseSMSTask;
import com.chinamobile.mcloud.sdk.backup.bean.sms.SMSRcsCallbackImpl;
import com.chinamobile.mcloud.sdk.backup.logic.BasicLogic;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.util.List;

/**
 * The message backup logic (registered in LogicBuilder under IBackupLogic): backups run as
 * UploadMultiMMS, restores as DownloadMultiMMs, each reporting to an SMSRcsCallbackImpl of the
 * screen that started it.
 */
public class BackupLogic extends BasicLogic implements IBackupLogic {

    @Override
    public void backupMsgBySession(String[] threadIds, List<SMSModel> smsModels, List<SMSThreads> threads, String tag) {
        // A null or empty list becomes null nodes, not an empty array, so the task works from the
        // thread ids alone. The last argument false is passed to ShowSMSUtil unchanged.
        MsgNode[] nodes = smsModels == null || smsModels.isEmpty() ? null : ShowSMSUtil.getMsgNodes(mContext, smsModels, false);
        new UploadMultiMMS(mContext, threadIds, nodes, false, new SMSRcsCallbackImpl(mContext, tag), tag).backupMsgMsc();
    }

    @Override
    public void backupMMSCallback(String[] threadIds, List<SMSModel> smsModels, boolean isAuto, String tag) {
        MsgNode[] nodes = smsModels == null || smsModels.isEmpty() ? null : ShowSMSUtil.getMsgNodes(mContext, smsModels, false);
        // isAuto is passed through as given, whereas backupMsgBySession always passes false.
        new UploadMultiMMS(mContext, threadIds, nodes, isAuto, new SMSRcsCallbackImpl(mContext, tag), tag).backupMsgMsc();
    }

    @Override
    public void restoreMsg(String[] threadIds, List<SMSModel> smsModels, String tag) {
        MsgNode[] nodes = smsModels == null || smsModels.isEmpty() ? null : ShowSMSUtil.getMsgNodes(mContext, smsModels, false);
        SMSRcsCallbackImpl callback = new SMSRcsCallbackImpl(mContext, tag);
        // The flag is set before the task is built and started, so every result the task delivers
        // reaches a callback that is already marked as a restore.
        callback.restore = true;
        new DownloadMultiMMs(mContext, threadIds, nodes, callback, tag).restoreMsgMsc();
    }

    @Override
    public void showToast(boolean show) {
        // The flag is static, so it affects whichever message task is running, not only one
        // started here.
        BaseSMSTask.setShowNoticy(show);
    }
}

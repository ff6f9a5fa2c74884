/*
 * Restores a batch of cloud SMS/MMS messages to the device through the MCS SDK and tracks the
 * progress. restoreMsgMsc sets an in-progress status, resets the progress to 0 and starts a
 * restore operation on a new thread; SDK events come back through msgCallback. Progress events
 * copy the SDK's integer counters into fields, publish a weighted percentage and collect failed
 * nodes. Success copies the counters again, forces the progress to 100, hands the failures and
 * final counts to the callback and stores the restore time. The counter fields are shared by these
 * handlers, so each one reads whatever the last getIntParam call stored; callback and mContext
 * come from BaseSMSTask.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.sms.BaseSMSTask;
import com.chinamobile.mcloud.sdk.backup.bean.sms.FailSMS;
import com.chinamobile.mcloud.sdk.backup.bean.sms.SMSRcsCallback;
import com.chinamobile.mcloud.sdk.backup.bean.sms.SMSResult;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.manager.SmsProgressManager;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogSMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.operation.MsgRestoreOperation;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class DownloadMultiMMs extends BaseSMSTask implements Observer {

    private static final String TAG = "DownloadMultiMMs:";
    /**
     * restoreTotal and the counters below are overwritten by getIntParam from the SDK's intParam
     * array; until a progress or success event arrives they keep their initial values.
     */
    private int restoreTotal;
    private int restoreProgress;//正在恢复到本地的进度
    private int restoreFailed = 0;
    private int localTotal;
    private int md5Total;
    private int restoreDupli = 0;
    private String curActivity;
    /**
     * Failed nodes are keyed by message id. The map is created on the first progress event that
     * reports failures and carries nodes, so it may stay null for the whole restore.
     */
    private Map<String, MsgNode> failSMSs;
    private int restoreSucc = 0;
    /**
     * The nodes and thread ids are passed unchanged to the restore operation.
     */
    private MsgNode[] smsNodes;
    private String[] threadIdList;

    private MsgCallback msgCallback = new MsgCallback() {

        @Override
        public int msgCallback(Object obj, McsOperation operation, McsEvent event, com.huawei.mcs.base.constant.McsCallbackParam param, MsgNode[] infos) {
            switch (event) {
                /**
                 * 开始状态
                 */
                case started: {
                    LogUtil.d(TAG, "received started state from SDK");
                    break;
                }
                /**
                 * 取消状态
                 */
                case canceled:
                    LogUtil.d(TAG, "received canceled state from SDK");
                    restoreCancel();
                    break;
                /**
                 * 暂停状态
                 */
                case paused:
                    LogUtil.d(TAG, "received paused state from SDK");
                    break;
                /**
                 * 进行中的状态
                 */
                case progress: {
                    // When ShowSMSUtil reports a pending restore, the status is set back to the
                    // same in-progress value that restoreMsgMsc sets.
                    if (ShowSMSUtil.isRestorePendding()) {
                        GlobalConfig.getInstance()
                                .setSmsBackupStatus(
                                        -2147483634);
                    }
                    // The counters must be refreshed first, because both restoreProgress and the
                    // failure check below read the fields.
                    getIntParam(param);
                    restoreProgress(restoreTotal, restoreSucc, restoreProgress, restoreFailed, md5Total, localTotal);
                    // Failed nodes are gathered only once the SDK reports at least one failure,
                    // and the gathering is repeated on every later progress event.
                    if (restoreFailed > 0) {
                        saveFailSMS(infos);
                    }
                    break;
                }
                /**
                 * 错误状态
                 */
                case error:
                    LogUtil.d(TAG, "received error state from SDK");
                    break;
                /**
                 * 准备状态
                 */
                case pendding:
                    LogUtil.d(TAG, "received pendding state from SDK");
                    // On a pending event, failSMS receives null rather than a list, so
                    // implementations of failSMS must accept null.
                    callback.failSMS(null);
                    break;
                case resumed:
                    LogUtil.d(TAG, "received resumed state from SDK");
                    break;
                /**
                 * 成功状态
                 */
                case success:
                    LogUtil.d(TAG, "received success state from SDK");
                    getIntParam(param);
                    // After the refresh, a total of 0 overrides the success count that getIntParam
                    // just stored with 1, so a restore of zero messages still reports one success
                    // to SmsProgressManager.
                    if (restoreTotal == 0) {
                        SmsProgressManager.getInstance().setAllBackupSucced(1);
                    }
                    restoreSucc();
                    break;
                default:
                    break;

            }
            return 0;
        }
    };


    /**
     * Construction sets setShowNoticy to true, and restoreCancel sets it back to false.
     */
    public DownloadMultiMMs(Context mContext, String[] threadIdList, MsgNode[] smsNodes, SMSRcsCallback callback, String curActivity) {
        this.mContext = mContext;
        this.callback = callback;
        this.threadIdList = threadIdList;
        this.smsNodes = smsNodes;
        this.curActivity = curActivity;
        setShowNoticy(true);
    }

    @Override
    public void update(Observable arg0, Object arg1) {

    }

    /**
     * 从obj里面获取值
     *
     * @param info
     */
    private void getIntParam(com.huawei.mcs.base.constant.McsCallbackParam info) {
        // The indexes are 0 total, 1 progress, 2 failed, 3 duplicate, 4 succeeded, 5 local total
        // and 6 md5 total, so the array needs at least seven entries. A null array leaves the
        // previous values, and total, failed and succeeded are also pushed to SmsProgressManager.
        int[] state = info.intParam;
        if (null != state) {
            restoreTotal = state[0];
            restoreProgress = state[1];
            restoreFailed = state[2];
            restoreDupli = state[3];
            restoreSucc = state[4];
            localTotal = state[5];
            md5Total = state[6];
            SmsProgressManager.getInstance().setAllBackupToal(info.intParam[0]);
            SmsProgressManager.getInstance().setAllBackupFailed(info.intParam[2]);
            SmsProgressManager.getInstance().setAllBackupSucced(info.intParam[4]);
        }

    }

    /**
     * 恢复取消
     */
    private void restoreCancel() {
        // A cancel sends the same message code to both SmsProgressManager and MessageCenter;
        // collected failures are not reported and no final counts are given.
        GlobalConfig.getInstance().setSmsBackupStatus(
                -2147483633);
        SmsProgressManager.getInstance().sendEmptyMessage(-2147483604);
        MessageCenter.getInstance().sendEmptyMessage(-2147483604);
        LogUtil.d(TAG, "批量恢复短彩信取消");
        callback.cancel();
        setShowNoticy(false);
    }

    /**
     * 恢复进度改变
     *
     * @param restoreFailed
     * @param md5Total
     * @param localTotal
     */
    private void restoreProgress(int total, int succ, int restoreProgress, int restoreFailed, int md5Total, int localTotal) {
        // Restore progress weighs 95% and md5 progress 5%, using integer division after
        // multiplying. With total 200, progress 100, md5Total 50 and localTotal 50, this gives 47
        // + 5 = 52. Without a local total, it gives 100*100/200 = 50. Nothing is set when total is
        // not above zero, since both branches divide by it.
        if (total <= 0) {
            return;
        }
        int pro = 0;
        if (localTotal > 0) {
            pro = restoreProgress * 95 / total + md5Total * 5 / localTotal;
        } else {
            pro = restoreProgress * 100 / total;
        }
        SmsProgressManager.getInstance().setSmsRecoverProgress(pro);
    }

    /**
     * 恢复成功
     */
    private void restoreSucc() {
        GlobalConfig.getInstance().setSmsBackupStatus(
                -2147483633);
        //设置短信恢复完成
        MessageCenter.getInstance().sendEmptyMessage(-2147483633);
        // The progress is forced to 100, whatever the last computed percentage was.
        SmsProgressManager.getInstance().setSmsRecoverProgress(100);
        // Collected failures are handed to the callback before finish is called.
        if (failSMSs != null && !failSMSs.isEmpty()) {
            saveFailSMSToDB();
        }
        LogUtil.d(TAG, "批量恢复短彩信成功");
        // finish receives the progress, failed, total and duplicate counters as left by the last
        // refresh.
        callback.finish(restoreProgress, restoreFailed, restoreTotal, restoreDupli, curActivity);
        SMSResult result = new SMSResult();
        result.setTotalNum(restoreTotal);
        result.setSuccNum(restoreSucc);
        result.setDupliNum(restoreDupli);
        result.setFailedNum(restoreFailed);
        //短彩信恢复上报
        LogSMSUtil.setDataToLog(mContext, 2, restoreTotal - restoreFailed, restoreFailed, 2);
        // The completion time is stored in milliseconds under "last_sms_restore_time".
        ConfigUtil.LocalConfigUtil.putLong(mContext, "last_sms_restore_time", Calendar.getInstance().getTimeInMillis());
    }

    private void saveFailSMS(MsgNode[] infos) {
        if (infos != null) {
            if (failSMSs == null) {
                failSMSs = new HashMap<String, MsgNode>();
            }
            for (MsgNode msgNode : infos) {
                // Only nodes whose result is fail are kept, and the first node seen for an id
                // wins; repeats from later progress events are ignored.
                if (msgNode.result == MsgNode.Result.fail) {
                    if (!failSMSs.containsKey(msgNode.id)) {
                        failSMSs.put(msgNode.id, msgNode);
                    }
                }
            }
        }
    }

    private void saveFailSMSToDB() {
        List<FailSMS> failSMSList = new ArrayList<FailSMS>();
        Set<String> keys = failSMSs.keySet();
        for (String key : keys) {
            FailSMS failSMS = new FailSMS();
            failSMS.setSmsId(key);
            failSMS.setDescription(failSMSs.get(key).result.toString());
            failSMS.setOpType(2);
            // The type is parsed from the text of msgType, so text that is not a number throws
            // NumberFormatException.
            failSMS.setType(Integer.valueOf(failSMSs.get(key).msgType.toString()));
            failSMSList.add(failSMS);
        }
        // The callback runs only when at least one failure entry was built.
        if (callback != null && !failSMSList.isEmpty()) {
            callback.failSMS(failSMSList);
        }

    }

    /**
     * 短彩信恢复
     */
    public void restoreMsgMsc() {
        ThreadRunner.runInNewThread(new Runnable() {

            @Override
            public void run() {
                // The status and progress are reset on the worker thread just before the operation
                // runs.
                GlobalConfig.getInstance()
                        .setSmsBackupStatus(
                                -2147483634);
                SmsProgressManager.getInstance().setSmsRecoverProgress(0);
                MsgRestoreOperation task = (MsgRestoreOperation) com.huawei.mcs.cloud.msg.MsgOperationFactory.restore(this, smsNodes, threadIdList, msgCallback);
                task.exec();
                LogUtil.d(TAG, "restoreMsgMsc was called");
            }
        });

    }

}

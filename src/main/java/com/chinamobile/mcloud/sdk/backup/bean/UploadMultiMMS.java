/*
 * Runs one SMS/MMS backup through the cloud message SDK's backup operation and turns its callbacks
 * into shared progress, status and result updates. backupMsgMsc resets the counters and failure
 * list on a worker thread, then builds and executes the operation with the given nodes and thread
 * ids. The SDK then drives msgCallback. Its progress events copy counts into this object and
 * SmsProgressManager, collect failed nodes and record processed nodes as uploaded in the
 * background. Success and cancel events set global status, notify MessageCenter and report to the
 * supplied callback. The operation and failure list are static, shared by all instances.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.sms.BaseSMSTask;
import com.chinamobile.mcloud.sdk.backup.bean.sms.SMSRcsCallback;
import com.chinamobile.mcloud.sdk.backup.bean.sms.SMSResult;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.manager.SmsProgressManager;
import com.chinamobile.mcloud.sdk.backup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.util.BackupUtil;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.DBUploadedSMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogSMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class UploadMultiMMS extends BaseSMSTask implements Observer {
    private static final String TAG = "UploadMultiMMS:";
    /**
     * Filled with SMSModel copies of nodes whose result is fail; cleared when each backup starts.
     */
    public static List<SMSModel> failSMSIDList = new ArrayList<>();
    /**
     * Holds the operation from the latest backupMsgMsc so the static cancelTask can reach it. It
     * is null until a backup has been built.
     */
    private static com.huawei.mcs.cloud.msg.operation.MsgBackupOperation backupMsg = null;
    private int backUpTotal;
    /**
     * Counts copied from the SDK's intParam on progress and success events: total, succeeded,
     * failed and duplicates.
     */
    private int backUpProgress = 0 , backUpFailed = 0 , backUpDupli = 0;
    /**
     * Set on the first started event of an automatic run while notices are shown, and reset on
     * success.
     */
    private boolean isFirstStart = false;
    private boolean isAuto = false;
    private String curActivity = null;
    private String[] threadIdList;
    private MsgNode[] smsNodes;

    public UploadMultiMMS(Context mContext, String[] threadIdList, MsgNode[] smsNodes, boolean isAuto, SMSRcsCallback callback, String curActivity){
        this.mContext = mContext;
        this.threadIdList = threadIdList;
        this.smsNodes = smsNodes;
        this.callback = callback;
        this.isAuto = isAuto;
        this.curActivity = curActivity;
        // Turns notices on for this run; backuUpSucc and backuUpCancelSucc turn them back off.
        BaseSMSTask.setShowNoticy(true);
    }

    /**
     * The intParam layout as read here: [0] total, [1] succeeded, [2] duplicates, [3] failed.
     * Total, failed and succeeded are also pushed to SmsProgressManager for other components;
     * duplicates stay on this object.
     */
    private void getIntParam(com.huawei.mcs.base.constant.McsCallbackParam constant){
        backUpTotal = constant.intParam[0];
        backUpProgress  = constant.intParam[1];
        backUpDupli = constant.intParam[2];
        backUpFailed  = constant.intParam[3];
        SmsProgressManager.getInstance().setAllBackupToal(constant.intParam[0]);
        SmsProgressManager.getInstance().setAllBackupFailed(constant.intParam[3]);
        SmsProgressManager.getInstance().setAllBackupSucced(constant.intParam[1]);
    }

    /**
     * Converts each node marked fail and appends it to the static list. An exception from
     * conversion ends the loop for the remaining nodes and is only printed.
     */
    private void saveFailSMS(MsgNode[] nodes , int size){
            if( nodes != null)
            try {
                for (MsgNode msgNode : nodes) {
                    if (msgNode.result == MsgNode.Result.fail) {
                        failSMSIDList.add(ShowSMSUtil.nodeToSMSModel(mContext, msgNode));

                    }
                }
            } catch (Exception e) {
            
                e.printStackTrace();
            }
    }

    /**
     * Nodes from the latest progress or success event; backUpProgress snapshots this before
     * starting its worker thread.
     */
    private MsgNode[] nodes;
    /**
     * The callback handed to the SDK. It returns 0 for every event, and error, paused and resumed
     * are only logged.
     */
    private MsgCallback msgCallback = new MsgCallback() {
        public int msgCallback(Object session, McsOperation operation, McsEvent event, com.huawei.mcs.base.constant.McsCallbackParam constant, MsgNode[] tmpNodes) {
            int ret = 0;
            switch(event) {
                case started:
                    LogUtil.d(TAG, "received started state from SDK");
                    if (!isFirstStart && BaseSMSTask.isShowNoticy() && isAuto) {
                        isFirstStart = true;
                    }
                    break;
                case progress:
                    LogUtil.d(TAG, "received progress state from SDK");
                    // While ShowSMSUtil reports a pending backup, the status is set to the same
                    // value backupMsgMsc uses for a manual start.
                    if(ShowSMSUtil.isBackupPendding()){
                        GlobalConfig.getInstance().setSmsBackupStatus(-2147483636);
                    }
                    getIntParam(constant);
                    // Failed nodes are collected only when the failed count just stored from
                    // intParam[3] is above zero.
                    if(backUpFailed > 0){
                        saveFailSMS(tmpNodes , constant.intParam[3]);
                    }
                    // nodes must be assigned before backUpProgress, which hands this batch to its
                    // background writer.
                    nodes = tmpNodes;
                    backUpProgress(backUpProgress,backUpTotal,backUpFailed);
                    break;
                case success:
                    LogUtil.d(TAG, "received success state from SDK");
                    isFirstStart = false;
                    getIntParam(constant);
                    nodes = tmpNodes;
                    // Counts are refreshed first so backuUpSucc reports final totals.
                    backuUpSucc();
                    break;
                case error:
                    LogUtil.d(TAG, "received error state from SDK");
                    break;
                case paused:
                    LogUtil.d(TAG, "received paused state from SDK");
                    break;
                case canceled:
                    LogUtil.d(TAG, "received canceled state from SDK");
                    backuUpCancelSucc();
                    break;
                case pendding:
                    LogUtil.d(TAG, "received pendding state from SDK");
                    // A pending event records a pending SMS task, then reports failure to the
                    // caller with a null argument.
                    recordPenddingToTask();
                    callback.failSMS(null);
                    break;
                case resumed:
                    LogUtil.d(TAG, "received resumed state from SDK");
                    break;
                default:
                    break;
            }
            return ret;
        }
    };

    private static final int MAX_PROGRESS = 100;

    private void backUpProgress(final int backUpProgress, final int backUpTotal, final int backUpFailed){
        try {
            // Failures count as finished. Example: 30 succeeded and 10 failed out of 80 gives
            // 40*100/80 = 50. Integer division rounds down. A total of 0 throws
            // ArithmeticException, which is caught below and leaves the stored progress unchanged.
            int backProgress = (backUpProgress + backUpFailed) * MAX_PROGRESS / backUpTotal;
            SmsProgressManager.getInstance().setSmsBackupProgress(backProgress);

        } catch ( Exception e) {
            e.printStackTrace();
        }
        // Each node is stored as uploaded under the current phone number. The field is read when
        // the thread is scheduled, not when it runs.
        final MsgNode[] batch = nodes;
        // Inserts run off the callback thread, with one new thread per progress event. A node that
        // fails to convert or insert is printed and skipped without stopping the rest.
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                if( batch!=null&& batch.length>0)
                for (MsgNode nod : batch) {
                    try {
                        if(nod!=null) {
                            SMSModel smsModel =  ShowSMSUtil.nodeToSMSModel(mContext,nod);

                            DBUploadedSMSUtil.insert(mContext,smsModel, ConfigUtil.getPhoneNumber(mContext));
                        }
                    } catch ( Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Cancels the most recently built operation. Before the first backupMsgMsc it does nothing.
     */
    public static void cancelTask(){
        if(backupMsg != null){
            LogUtil.d(TAG," call auto backup msg cancel");
            backupMsg.cancel();
        }
    }

    private void recordPenddingToTask(){
        // The tasks manager comes from LogicBuilder; if none is returned, the pending state is not
        // recorded.
        ITasksManagerLogic iTasksManagerLogic = (ITasksManagerLogic)LogicBuilder.getInstance(mContext).getLogicByInterfaceClass(ITasksManagerLogic.class);
        if(iTasksManagerLogic!= null){
            iTasksManagerLogic.recordPendding(TaskEnum.TaskActionType.SMS);
        }
    };

    /**
     * Everything runs on a new thread, so this returns before the operation starts. Exceptions
     * from the reset or from building and executing the operation are only printed.
     */
    public void backupMsgMsc(){
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SmsProgressManager.getInstance().setSmsBackupProgress(0);
                    // Automatic and manual runs start under different status codes; the manual one
                    // is what the progress handler restores for a pending backup.
                    if (isAuto) {
                        GlobalConfig.getInstance().setSmsBackupStatus(-2147483609);
                    } else {
                        GlobalConfig.getInstance().setSmsBackupStatus(-2147483636);
                    }
                    SmsProgressManager.getInstance().setAllBackupToal(0);
                    SmsProgressManager.getInstance().setAllBackupFailed(0);
                    SmsProgressManager.getInstance().setAllBackupSucced(0);
                    if (failSMSIDList != null) {
                        failSMSIDList.clear();
                    }
                    LogUtil.d(TAG, "backupMsgMsc     backupMsg.exec();");
                    // Inside the anonymous class, this is the Runnable, passed as the factory's
                    // first argument along with the nodes, thread ids and msgCallback. The result
                    // is cast to MsgBackupOperation before exec.
                    backupMsg = (com.huawei.mcs.cloud.msg.operation.MsgBackupOperation) com.huawei.mcs.cloud.msg.MsgOperationFactory.backup(this, smsNodes, threadIdList, msgCallback);
                    backupMsg.exec();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * Clears the waiting-for-auto-backup flag and publishes the success status to GlobalConfig and
     * MessageCenter. It then stores the current time under a key suffixed with the phone number
     * and passes succeeded, failed, total and duplicate counts to the callback.
     */
    public void backuUpSucc(){
        LogUtil.d(TAG,"短彩信备份成功");
        SharePreferencesUtil.putBoolean("is_waiting_of_autobackup",false);
        GlobalConfig.getInstance().setSmsBackupStatus(-2147483635);
        MessageCenter.getInstance().sendEmptyMessage(-2147483635);
        SharePreferencesUtil.putLong("sms_the_lastest_operate_time" + ConfigUtil.getPhoneNumber(mContext),System.currentTimeMillis());
        callback.finish(backUpProgress,backUpFailed,backUpTotal,backUpDupli , curActivity);
        SMSResult result = new SMSResult();
        result.setTotalNum(backUpTotal);
        result.setSuccNum(backUpProgress);
        result.setDupliNum(backUpDupli);
        result.setFailedNum(backUpFailed);
        BaseSMSTask.setShowNoticy(false);
        // The log's success figure is total minus failed, so duplicates are counted in it.
        // Example: total 80 with 10 failed logs 70.
        LogSMSUtil.setDataToLog(mContext , 1 , backUpTotal - backUpFailed , backUpFailed , 1 );
    }

    /**
     * Matches the success path for the status update and notice flag. The caller's cancel callback
     * runs only when SMS auto sync is off.
     */
    public void backuUpCancelSucc(){
        SharePreferencesUtil.putBoolean("is_waiting_of_autobackup",false);
        GlobalConfig.getInstance().setSmsBackupStatus(-2147483611);
        MessageCenter.getInstance().sendEmptyMessage(-2147483611);
        if(!BackupUtil.getSMSAutoSyncSeting()) {
            LogUtil.d(TAG, "backup was canceled");
            callback.cancel();
        }
        BaseSMSTask.setShowNoticy(false);
    }
}

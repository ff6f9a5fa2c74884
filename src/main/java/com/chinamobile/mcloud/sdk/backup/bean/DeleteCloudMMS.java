/*
 * Deletes a batch of cloud-stored SMS/MMS conversations through the MCS message SDK and reports
 * the outcome to a callback supplied by the caller. deleteMsgMsc starts a background thread that
 * builds message nodes from the cloud list and runs a delete operation wired to the shared
 * msgCallback. That callback turns error events into delFailed and success events into deleSucc.
 * Both outcomes set the same global backup status before calling back. On success, the local
 * records of uploaded messages for each session id are then removed on another new thread.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.util.DBUploadedSMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.operation.MsgDeleteOperation;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 批量删除线上短彩信
 */
public class DeleteCloudMMS implements Observer {
    private static final String TAG = "DeleteCloudMMS";
    private DeleteSMSCallback callback;
    private String[] sessionIds;
    private List<SMSModel> smsCloudList;
    private Context mContext;
    /**
     * Only error and success events lead anywhere; every other event is ignored, and every branch
     * returns 0.
     */
    private MsgCallback msgCallback = new MsgCallback() {

        @Override
        public int msgCallback(Object obj, McsOperation operation, McsEvent event, com.huawei.mcs.base.constant.McsCallbackParam param, MsgNode[] infos) {
            switch (event) {
                case started:
                    break;
                case canceled:
                    break;
                case paused:
                    break;
                case progress:
                    break;
                case error:
                    // The error comes from the operation's result, and whether it is a socket,
                    // HTTP or other error, delFailed receives it as it is.
                    McsError error = operation.result.mcsError;
                    if (error == McsError.SocketError || error == McsError.HttpError) {
                        delFailed(operation.result.mcsError);
                    } else {
                        delFailed(error);
                    }
                    break;
                case pendding:
                    break;
                case success:
                    deleSucc();
                    break;
                case resumed:
                    break;
                default:
                    break;
            }
            return 0;
        }
    };


    /**
     * 批量删除短彩信的回调接口
     */
    public interface DeleteSMSCallback {
        /**
         * 删除成功的回调
         *
         * @param threadIds
         */
        void deleteSucceed(String[] threadIds, List<SMSModel> smsCloudList);

        /**
         * 删除失败的回调
         *
         * @param error
         */
        void deleteFailed(McsError error);
    }

    /**
     * @param threadIds
     */
    public DeleteCloudMMS(Context mContext, String[] threadIds, List<SMSModel> smsCloudList, DeleteSMSCallback callback) {
        this.callback = callback;
        this.mContext = mContext;
        this.sessionIds = threadIds;
        this.smsCloudList = smsCloudList;
    }

    /**
     * db中清除该会话下面所有已上传短信记录
     *
     * @param sessionIds
     */
    private void delDBUploadedBySession(String[] sessionIds) {

        // A null or empty array does nothing; otherwise each session id is deleted in its own
        // call, scoped to the account that CloudSdkAccountManager reports at that moment.
        if (null != sessionIds && sessionIds.length > 0) {
            for (String sessionId : sessionIds) {
                DBUploadedSMSUtil.delete(mContext, sessionId, CloudSdkAccountManager.getUserInfo().getAccount());
            }
        }

    }

    /**
     * 删除短彩信
     */
    public void deleteMsgMsc() {

        // The request runs on a new thread, so this method returns at once and the outcome arrives
        // later through msgCallback; it sends both the message nodes built from smsCloudList and
        // the sessionIds.
        ThreadRunner.runInNewThread(new Runnable() {

            @Override
            public void run() {

                MsgDeleteOperation task = (MsgDeleteOperation) com.huawei.mcs.cloud.msg.MsgOperationFactory.delete(this, ShowSMSUtil.getMsgNodes(mContext, smsCloudList, false), sessionIds, false, msgCallback);
                task.exec();

            }
        });

    }

    /**
     * 删除失败
     *
     * @param error
     */
    private void delFailed(McsError error) {
        // The status is set before the callback runs, so the callback already sees it.
        GlobalConfig.getInstance().setSmsBackupStatus(
                -2147483614);
        if (callback != null) {
            callback.deleteFailed(error);
        }
    }

    /**
     * 删除成功
     */
    private void deleSucc() {
        GlobalConfig.getInstance().setSmsBackupStatus(
                -2147483614);
        LogUtil.d(TAG, "批量删除短彩信成功");
        if (callback != null) {
            // deleteSucceed is called only when there is something to report, either non-empty
            // session ids or else a non-empty cloud list; with null ids and an empty list the
            // caller hears nothing, although the delete succeeded.
            if (null != sessionIds && sessionIds.length > 0) {
                callback.deleteSucceed(sessionIds, smsCloudList);
            } else if (null != smsCloudList && smsCloudList.size() > 0) {
                callback.deleteSucceed(sessionIds, smsCloudList);
            }
        }


        // The database cleanup starts after the callback and on its own thread, so it may still be
        // running when the caller reacts.
        ThreadRunner.runInNewThread(new Runnable() {

            @Override
            public void run() {
                delDBUploadedBySession(sessionIds);
            }
        });

    }

    /**
     * The Observer hook is empty, so registering this object with an Observable has no effect.
     */
    @Override
    public void update(Observable observable, Object data) {

    }

}

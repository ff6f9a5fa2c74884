/*
 * Receives upload transfer events for automatic backup and forwards each one to the
 * BackupTaskManager singleton, chosen by event type. Every callback first takes the first node of
 * the array as the current node and checks its failure code; code 9424 sends two messages through
 * MessageCenter. The isPendding flag, kept across calls, lets a run of pending events update all
 * tasks only once. The flag is cleared whenever the current node's status is not pending.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import android.content.Context;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;
import com.huawei.mcs.cloud.trans.node.TransNode;

/**
 * 自动备份接收上传进度监听类
 */
public class BackupTaskCallBack implements TransCallback {

    private static final String TAG = "BackupTaskCallBack";
    private Context context;
    /**
     * Set once a pending event has marked all tasks pending. Cleared in getCurrentTransNode as
     * soon as the first node is no longer pending, so the next pending event updates again.
     */
    private boolean isPendding = false;

    public BackupTaskCallBack(Context context) {
        this.context = context;
    }

    /**
     * 发送无空间的消息
     */
    private void sendNoSpaceMsg() {
        Message msg = new Message();
        msg.what = 570425372;
        msg.arg1 = 9424; // 无可用空间
        MessageCenter.getInstance().sendMessage(msg);
    }

    /**
     * Returns nodes[0], or null for a null or empty array; only the first node is inspected and
     * any others are ignored. It also resets isPendding and raises the no-space messages, so it
     * must run before the event switch.
     */
    protected TransNode getCurrentTransNode(TransNode[] nodes) {
        if (nodes != null && nodes.length > 0) {
            TransNode node = nodes[0];
            try {
                if (nodes[0].status != McsStatus.pendding) {
                    isPendding = false;
                }
                if (nodes[0].failResult != null) {
                    String errorCode = nodes[0].failResult.mcsCode;
                    if (!TransStringUtil.isEmpty(errorCode)) {
                        // A non-numeric code makes Integer.valueOf throw; the catch below logs it
                        // and the node is still returned.
                        int errorCodeNo = Integer.valueOf(errorCode);
                        if (errorCodeNo == 9424) {
                            // udp协议的可用空间通知推送
                            MessageCenter.getInstance().sendEmptyMessage(20150507);
                            // callback的无可用空间通知推送
                            sendNoSpaceMsg();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "message:" + e.getMessage());
            }
            return node;
        }
        return null;
    }

    @Override
    public int transCallback(Object arg0, McsOperation operation, McsEvent event,
                             com.huawei.mcs.base.constant.McsCallbackParam arg3, TransNode[] nodes) {
        // Null when nodes is null or empty; it is passed on to the manager as is.
        TransNode node = getCurrentTransNode(nodes);
        try {
            switch (event) {
                case pendding:
                    // Example: three pending events in a row whose first node stays pending call
                    // updateTaskPenddingAll once. A pending event whose node has another status
                    // clears the flag first, so it updates again.
                    if (!isPendding) {
                        isPendding = true;
                        BackupTaskManager.getInstance(context).updateTaskPenddingAll();
                    }
                    break;
                // Both start events share the same handling.
                case started:
                case sub_started:
                    BackupTaskManager.getInstance(context).updateTaskStart(node);
                    Logger.i(TAG, "backup transCallback sub_started :" +
                            ((node != null && node.localPath != null) ? node.localPath : ""));
                    break;
                case progress:
                    BackupTaskManager.getInstance(context).updateTaskProgress(node, arg3);
                    break;
                case paused:
                    BackupTaskManager.getInstance(context).updateTaskPause(node);
                    Logger.i(TAG, "backup transCallback " + event + " " +
                            ((node != null && node.localPath != null) ? node.localPath : ""));
                    break;
                // Resumed and canceled events only log; task state is left unchanged.
                case resumed:
                    Logger.i(TAG, "backup transCallback " + event + " " +
                            ((node != null && node.localPath != null) ? node.localPath : ""));
                    break;
                case success:
                    Logger.i(TAG, "backup transCallback success :" + (node != null && node.localPath != null
                            ? node.localPath : ""));
                    BackupTaskManager.getInstance(context).updateTaskFinish(node);
                    break;
                case error:
                    Logger.e(TAG, "backup transCallback Event :" + event + " nodes.result:" +
                            (node != null && node.failResult != null ? node.failResult.toString() : ""));
                    BackupTaskManager.getInstance(context).updateTaskFail(node);
                    break;
                case canceled:
                    Logger.i(TAG, "backup transCallback " + event + " " +
                            ((node != null && node.localPath != null) ? node.localPath : ""));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Manager failures are printed and swallowed, so the transfer layer always gets 0
            // back.
            e.printStackTrace();
        }
        return 0;
    }

}

/*
 * Receives transfer events for WeChat backup uploads and turns them into calls on
 * WeChatBackupManager. Each event is read against the first node of the node array. Progress
 * events forward a completion fraction, and success events mark the node done. Error events report
 * the failure and mark the node failed, except code 9424, which pauses the whole backup instead. A
 * pendding event pauses the backup once, with an argument chosen by the only-Wi-Fi setting, until
 * a later error on a non-pendding node clears the flag. Every path returns 0.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.util.CrashReportUtil;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;
import com.huawei.mcs.cloud.trans.node.TransNode;

public class WechatBackupCallback implements TransCallback {

    private static final String TAG = "WechatBackupCallback";

    /**
     * Set on the first pendding event, so that repeated pendding events pause the backup only
     * once. It is cleared only in the error branch, when nodes[0] is no longer pendding.
     */
    private boolean isPendding = false;

    private Context context;

    public WechatBackupCallback(Context context) {
        this.context = context;
    }

    /**
     * Posts a Message through MessageCenter whose arg1 is 9424, the same failure code that the
     * error branch answers with a cloud-space toast and a pause.
     */
    private void sendNoSpaceMsg() {
        Message message = new Message();
        message.what = 570425372;
        message.arg1 = 9424;
        MessageCenter.getInstance().sendMessage(message);
    }

    /**
     * 得到事件中的当前节点
     *
     * @param nodes 多节点数组
     * @return 当前节点
     */
    protected TransNode getCurrentTransNode(TransNode[] nodes) {
        // A null or empty array yields null instead of throwing.
        if (null == nodes || nodes.length <= 0) {
            return null;
        }
        return nodes[0];
    }

    /**
     * Returns longParam[0] / longParam[1] as a float; for example, 50 and 200 give 0.25. Any exception, such as a
     * null progressInfo, yields 0. A zero longParam[1] gives Infinity or NaN instead of an exception.
     */
    protected float getProgress(com.huawei.mcs.base.constant.McsCallbackParam progressInfo) {
        float progress = 0f;
        try {
            progress = progressInfo.longParam[0] / Float.valueOf(progressInfo.longParam[1]);
        } catch (Exception e) {
            LogUtil.e(TAG, "message:" + e.getMessage());
        }
        return progress;
    }

    /**
     * Dispatches on the event. Any exception thrown while handling it is printed, and the method
     * still returns 0.
     */
    @Override
    public int transCallback(Object param, McsOperation operation, McsEvent event,
                             com.huawei.mcs.base.constant.McsCallbackParam progressInfo, TransNode[] nodes) {
        // 获取当前节点
        TransNode currentNode = getCurrentTransNode(nodes);
        try {
            switch (event) {
                case sub_started:
                case started:
                    LogUtil.i(
                            TAG,
                            "wechat backup transCallback sub_started :"
                                    + (currentNode != null && currentNode.localPath != null
                                    ? currentNode.localPath
                                    : ""));
                    break;
                case progress:
                    // Progress that arrives for a node already paused or canceled is dropped
                    // rather than forwarded.
                    if (currentNode != null && currentNode.status != McsStatus.paused
                            && currentNode.status != McsStatus.canceled) {
                        WeChatBackupManager.getInstance().updateProgress(currentNode, getProgress(progressInfo));
                    }
                    break;
                case error:
                    LogUtil.e(TAG, "wechat backup transCallback Event :" + event + " nodes.result:"
                            + (currentNode != null && currentNode.failResult != null
                            ? currentNode.failResult.toString()
                            : ""));
                    try {
                        // Reads nodes[0] directly. A null or empty array throws here and the inner
                        // catch reports it, but control still reaches updateFail with a null node.
                        if (nodes[0].status != McsStatus.pendding) {
                            isPendding = false;
                        }
                        if (nodes[0].failResult != null) {
                            String mcsCode = nodes[0].failResult.mcsCode;
                            // A non-numeric mcsCode makes Integer.valueOf throw
                            // NumberFormatException, which the same inner catch handles.
                            if (!TransStringUtil.isEmpty(mcsCode)
                                    && Integer.valueOf(mcsCode) == 9424) {
                                ToastUtil.showDefaultToast(context,R.string.activity_display_basic_upload_fail_cloud_space);
                                // Pauses the whole backup with BACKUP_TASK_PAUSE. The return below
                                // then skips updateFail, so this node is not recorded as failed.
                                WeChatBackupManager.getInstance().pause(WeChatBackupStatusManager.BACKUP_TASK_PAUSE);
                                CrashReportUtil.postCatchedException(new IllegalStateException("微信备份上传失败，云盘空间不足，请扩容后重试"));
                                return 0;
                            } else if (currentNode.failResult != null &&
                                    TextUtils.equals(currentNode.failResult.mcsCode, "9599")) {
                                CrashReportUtil.postCatchedException(new IllegalStateException("微信备份上传失败，9599" +
                                        "  mcsDesc：" +currentNode.failResult.description ));
                            } else if(currentNode.failResult != null){
                                CrashReportUtil.postCatchedException(new IllegalStateException("微信备份上传失败，mcsCode：" + currentNode.failResult.mcsCode +
                                        "  mcsDesc：" +currentNode.failResult.description ));
                            }
                        } else {
                            CrashReportUtil.postCatchedException(new IllegalStateException("微信备份上传失败，nodes[0].result == null"));
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "message:" + e.getMessage());
                        CrashReportUtil.postCatchedException(new IllegalStateException("微信备份上传失败，message"+e.getMessage()));
                    }
                    // Reached for every error except code 9424, including errors whose handling
                    // threw above.
                    WeChatBackupManager.getInstance().updateFail(currentNode);
                    break;
                case success:
                    LogUtil.i(
                            TAG,
                            "wechat backup transCallback success :"
                                    + (currentNode != null && currentNode.localPath != null
                                    ? currentNode.localPath
                                    : ""));
                    WeChatBackupManager.getInstance().updateSuccess(currentNode);
                    break;
                case canceled:
                    LogUtil.i(
                            TAG,
                            "wechat backup transCallback " + event + " "
                                    + (currentNode != null && currentNode.localPath != null
                                    ? currentNode.localPath
                                    : ""));
                    break;
                case pendding:
                    // Only the first pendding event pauses. The argument is 1 when the only-Wi-Fi
                    // setting is on and 2 otherwise.
                    if (!isPendding) {
                        isPendding = true;
                        boolean isOnlyWifi = ConfigUtil.getWeChatBackupOnlyWifiSet(context);
                        WeChatBackupManager.getInstance().pause(isOnlyWifi ? 1 : 2);
                    }
                    break;
                case paused:
                case resumed:
                    LogUtil.i(
                            TAG,
                            "wechat backup transCallback " + event + " "
                                    + (currentNode != null && currentNode.localPath != null
                                    ? currentNode.localPath
                                    : ""));
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}

/*
 * Tears down backup and restore activity when the user signs out. It stops photo backup and
 * recovery, pauses and then clears the transfer and URL task queues, and releases the thread
 * runner. It also resets the logic components that LogicBuilder returns, using only those that are
 * non-null. SMS backup or restore cancellation runs on a newly started thread, so onSignOut can
 * return before that work and its status update finish. Afterwards it resets status values in
 * GlobalConfig, unregisters the SMS observer, cancels contact operations, clears a stored contacts
 * value, stops services and cancels all MessageCenter messages.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.chinamobile.mcloud.sdk.backup.bean.UrlTaskManager;
import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.NotifySMSDataChange;
import com.chinamobile.mcloud.sdk.backup.contacts.PushService;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ContactUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.RecoverManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.IAutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.PhotoProgressManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.BackupTaskManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ICalendarLogic;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupManager;
import com.huawei.mcs.cloud.msg.operation.MsgBackupOperation;
import com.huawei.mcs.cloud.msg.operation.MsgRestoreOperation;
import com.huawei.mcs.cloud.trans.UploadPathRecorder;

public class CloudSdkBackupSignOutUtil {
    public static void onSignOut(Application application){
        BackupTaskManager.getInstance(application).quit();
        RecoverManager.getInstance(application).stop();
        // The transfer and URL queues are paused before ThreadRunner is released, and they are
        // only cleared after that release.
        TransferTaskManager.getInstance(application).pauseAll(3);
        UrlTaskManager.getInstance(application).pauseAll();
        ThreadRunner.release();
        TransferTaskManager.getInstance(application).clear();
        UrlTaskManager.getInstance(application).clear();
        UploadPathRecorder.getInstance().clear();
        WeChatBackupManager.getInstance().stop();
        ITasksManagerLogic tasksManagerLogic = (ITasksManagerLogic) LogicBuilder.getInstance(application).getLogicByInterfaceClass(ITasksManagerLogic.class);
        // Each logic lookup is null-checked, so sign-out carries on when LogicBuilder yields no
        // instance for an interface.
        if(tasksManagerLogic!=null){
            tasksManagerLogic.quit();
        }
        IAutoSyncLogic autoSyncLogic = (IAutoSyncLogic) LogicBuilder.getInstance(application).getLogicByInterfaceClass(IAutoSyncLogic.class);
        if(autoSyncLogic!=null){
            autoSyncLogic.clearAutoSyncInfo(application);
        }
        PhotoProgressManager.getInstance().setAutoBackTaskDeleteing(false);
        ICalendarLogic calendarLogic = (ICalendarLogic) LogicBuilder.getInstance(application).getLogicByInterfaceClass(ICalendarLogic.class);
        if(calendarLogic!=null){
            calendarLogic.release();
        }
        // SMS cancellation runs off the calling thread. The SMS status is written on that thread
        // after any cancel call returns, so it may change after onSignOut has already returned.
        new Thread()
        {
            @Override
            public void run()
            {
                if (ShowSMSUtil.isBackuping()
                        || ShowSMSUtil.isPendding())
                {
                    MsgBackupOperation.getInstance().cancel();
                }
                else if (ShowSMSUtil.isRestoring()
                        || ShowSMSUtil.isPendding())
                {
                    MsgRestoreOperation.getInstance().cancel();
                }
                GlobalConfig.getInstance().setSmsBackupStatus(-2147483635);
            };
        }.start();
        NotifySMSDataChange.unregisterContentObserver(application);
        PhotoProgressManager.getInstance().clearWaitStatus();
        GlobalConfig.getInstance().setPhotoBackupStatus(570425357);
        ContactUtil.cancelOP(application);
        // Writes null under the "contacts_st" key in the local config.
        LocalConfigUtil.putString(application, "contacts_st", null);
        stopServices(application);
        MessageCenter.getInstance().cancelAll();
    }
    
    /**
     * Stops PushService through an explicit component intent. The upgrade service is addressed by
     * action name, and setPackage limits that intent to this app's package, because Android
     * rejects implicit service intents from API 21 on.
     */
    private static void stopServices(Context mContext)
    {
        mContext.stopService(new Intent(mContext, PushService.class));
        
        Intent upgradeIntent = new Intent("com.chinamobile.mcloud.client.component.service.upgradeService");
        upgradeIntent.setPackage(mContext.getPackageName());
        mContext.stopService(upgradeIntent);
    }
}

/*
 * Reacts to the end of an SMS backup or restore run: it updates the global backup status, signals
 * progress listeners, and shows toasts on cancel, finish and failure. finish also posts a timeline
 * event when totalBnum is above zero and a timeline logic object can be found. sendMsg forwards
 * any other message to the MessageCenter.
 */
package com.chinamobile.mcloud.sdk.backup.bean.sms;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.manager.SmsProgressManager;
import com.chinamobile.mcloud.sdk.backup.util.BackupUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

import java.util.List;

public class SMSRcsCallbackImpl implements SMSRcsCallback {
    /** A restore's callback: its result is told as restored, not backed up. */
    public boolean restore;


    static final String TAG = "SMSRcsCallbackImpl";
    private Context mContext;
    private String currActivity;

    public SMSRcsCallbackImpl(Context context, String currActivity){
        mContext = context;
        this.currActivity = currActivity;
    }

    @Override
    public void cancel() {
        // Without a progress handler, only the toast is shown.
        if (SmsProgressManager.getInstance().getHandler() != null) {
            SmsProgressManager.getInstance().getHandler().sendEmptyMessage(-2147483611);
        }
        String mNumbers = mContext.getString(R.string.sms_backup_cancel);
        Toast.makeText(mContext, mNumbers, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish(int totalBnum, int totalSaveNum,
                 int totalNum, int totalSaveFailNum, String fool) {
        Logger.d(TAG , "UploadMultiMMS  finish");
        GlobalConfig.getInstance().setSmsBackupStatus(-2147483635);
        ITimeLineLogic logicByInterfaceClass = (ITimeLineLogic) LogicBuilder.getInstance(CloudSdkApplication.getInstance().getGlobalContext()).getLogicByInterfaceClass(ITimeLineLogic.class);
        // Successes are the total minus both other counts, clamped at 0, e.g. totalNum 10,
        // totalSaveNum 2 and totalSaveFailNum 3 give 5, while totalNum 4 with the same counts
        // gives -1 and so 0.
        int successCount = totalNum - totalSaveFailNum - totalSaveNum;
        if (successCount < 0){
            successCount = 0;
        }

        // The summary toast is skipped while the app is in the background, but the status update
        // and timeline event still happen.
        if (!BackupUtil.isBackground(mContext)) {
            StringBuffer data = new StringBuffer();
            data.append((restore ? "恢复成功" : "备份成功") + successCount + "条");
            data.append("，" + mContext.getString(R.string.sms_backup_fail_num) + totalSaveNum + "条");
            data.append("，" + mContext.getString(R.string.sms_backup_dupli_num) + totalSaveFailNum + "条");
            ToastUtil.showDefaultToast(mContext, data.toString());
        }
        BaseSMSTask.setShowNoticy(false);

        //发送消息播报
        if (totalBnum > 0 && null != logicByInterfaceClass) {
            // This runs only when totalBnum is positive and an ITimeLineLogic was found; the phone
            // number comes from shared preferences and defaults to an empty string.
            logicByInterfaceClass.newEvent(null, SharePreferencesUtil.getString("phone_number", ""), 20, null, null, null, totalBnum);
        }
    }

    @Override
    public void failSMS(List<FailSMS> failSmss){
        // The list of failed messages is not read: every call sets the failure status, notifies
        // the progress manager and shows the same toast.
        String error = mContext.getString(R.string.offline_no_unstable);
        GlobalConfig.getInstance().setSmsBackupStatus(-2147483608);
        SmsProgressManager.getInstance().sendEmptyMessage(-2147483613);
        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void sendMsg(Message msg) {
        MessageCenter.getInstance().sendMessage(msg);
    }
}

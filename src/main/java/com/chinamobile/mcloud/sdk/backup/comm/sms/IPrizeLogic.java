/*
 * Declares prize-related operations for a logic component: showing a win dialog for a market task
 * notification, claiming a prize by key, fetching an advert list, and checking whether
 * first-backup, first-login, first-upload and first-download prizes can be claimed. Every method
 * returns void, so any result has to reach callers through some other channel.
 */
package com.chinamobile.mcloud.sdk.backup.comm.sms;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.chinamobile.mcloud.sdk.backup.logic.ILogic;
import com.chinamobile.mcloud.sdk.base.data.sms.MarketTaskNotifyOutput;

public interface IPrizeLogic extends ILogic {

    /**
     * 需要展示中奖弹窗时调用
     * @param notifyType 弹窗类型
     */
    void showWinningPrizeDialog(@NonNull Activity activity
            ,@NonNull MarketTaskNotifyOutput notifyOutput,int notifyType);

    /**
     * 领取奖品
     */
    void receivePrize(@NonNull String key);

    /**
     * 获取震惊体广告列表
     */
    void getRoastingAdvertList();

    /**
     * 获取是否第一次备份成功可以领取证书
     */
    void getFirstBackupPrize();

    /**
     * 获取是第一次成功登录的证书
     */
    void getFirstLoginPrize();
    /**
     * 获取是否第一次上传成功可以领取证书
     */
    void getFirstUploadPrize();
    /**
     * 获取是否第一次下载（保存文件）成功可以领取证书
     */
    void getFirstDownloadPrize();
}

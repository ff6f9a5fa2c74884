/*
 * Runs automatic backup of WeChat local files. It keeps a set of enabled file types taken from
 * WeChatBackupConfig, turns the local file list into upload tasks in WechatBackupTask, and decides
 * whether to run, resume or pause them. That decision rests on login, the auto-backup switch,
 * network state and the Wi-Fi-only setting. Each state change is written to
 * WeChatBackupStatusManager and broadcast through MessageCenter as a numeric message. Success and
 * failure callbacks update counters that feed an overall progress fraction and the final
 * completion status. start() calls init(), which sets the shared context and callback and hands
 * both to WechatBackupTask; most public operations then run on TaskExecutor threads.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.NetworkUtil;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.manager.NewContentManager;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.wechat.bean.LocalFileInfo;
import com.chinamobile.mcloud.sdk.backup.wechat.db.LocalFileTable;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.huawei.mcs.ability.net.NetConstant;
import com.huawei.mcs.ability.net.NetInfo;
import com.huawei.mcs.common.thread.TaskExecutor;
import com.huawei.mcs.cloud.file.cache.UploadPathCache;
import com.huawei.mcs.cloud.file.util.ContentIdUtil;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.tep.utils.StringUtil;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 微信备份管理类
 */
public class WeChatBackupManager {
    private static final String TAG = "WeChatBackupManager";
    public static final String WECHAT_IMAGE_REMOTE_PATH = "来自微信备份/图片";
    public static final String WECHAT_VEDIO_REMOTE_PATH = "来自微信备份/视频";
    public static final String WECHAT_DOCUMENT_REMOTE_PATH = "来自微信备份/文档";
    public static final String WECHAT_OTHER_REMOTE_PATH = "来自微信备份/其他";
    /**
     * 暂停原因 wifi
     */
    public static final int PAUSE_NO_WIFI = 0x1;

    /**
     * 暂停原因 network
     */
    public static final int PAUSE_NO_NETWORK = 0x2;

    /**
     * 暂停原因 空间不足
     */
    public static final int PAUSE_NO_SPACE = 0x3;

    /**
     * 暂停原因 电量低
     */
    public static final int PAUSE_LOW_BATTERY = 0x4;

    /**
     * Root catalog id written into every LocalFileInfo row that transferValidData builds.
     */
    private static final String DEFAULT_WECHAT_BACKUP_RID = "defaule_wechat_backup_rid";
    /**
     * Source-retention marker annotation with no members, so it performs no value checks at
     * compile time or run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WechatBackupRPath {

    }

    /**
     * Tags the reason parameters of pause and setBackupPauseStatus; it has no members, so any int
     * is still accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReasonPause {
    }

    /**
     * Overall completion fraction, clamped to at most 1 by calcOverallProgress. addBackup sets it
     * to -1 so that the next calculation replaces it whatever its value.
     */
    private float progress;
    /**
     * Running count of file nodes queued by addBackup after filtering. It is the denominator of
     * the overall progress.
     */
    private float totalSize;
    /**
     * Incremented by updateSuccess; setBackupCompleteStatus resets it to 0 after recording a
     * success summary.
     */
    private int sucesss;
    /**
     * Incremented by updateFail; reset to 0 only when completion is reached with no successes.
     */
    private int fail;

    /**
     * Application context, set by init() or lazily by the two condition handlers; the config reads
     * and string lookups depend on it.
     */
    private Context context;
    /**
     * Created on the first init() only and then reused, so every later start passes the same
     * callback to WechatBackupTask.
     */
    private WechatBackupCallback callback;
    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, under
     * class-initialization locking.
     */
    private static class SingletonHolder {
        private static final WeChatBackupManager INSTANCE = new WeChatBackupManager();
    }

    public static WeChatBackupManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Enabled backup categories; the "other" config switch is stored as FileNode.Type.all.
     */
    private HashSet<FileNode.Type> backupTypes = new HashSet<>();

    private WeChatBackupManager() {
    }

    /**
     * Returns false on every call, so the PAUSE_LOW_BATTERY branches in the three condition checks
     * below are never taken.
     */
    public boolean isLowBattery(){
        return false;
    }
    /**
     * The context must be set first, because the callback constructor and initBackupTypes both
     * read it; WechatBackupTask is then bound to this manager and that callback.
     */
    private void init() {
        context = CloudSdkApplication.getInstance().getGlobalContext();
        if (null == callback) {
            callback = new WechatBackupCallback(context);
        }
        initBackupTypes();
        WechatBackupTask.getInstance().init(this, callback);
    }

    /**
     * Time of the last progress broadcast, used to throttle calcOverallProgress to one message per
     * 3 seconds.
     */
    private long lastReportProgressTime = 0;
    /**
     * Synchronized because it runs from the task callbacks and from the removeBackupByTypes job.
     * The numerator adds the current fraction to the finished counts. For example, with totalSize
     * 10, sucesss 3, fail 1 and progress 0.3, it computes 4.3/10 = 0.43, which replaces 0.3; a
     * smaller result is ignored, so progress only rises until addBackup resets it.
     */
    private synchronized void calcOverallProgress(float newProgress) {
        float fProgress = (newProgress + sucesss + fail) / Float.valueOf(totalSize);
        if (fProgress >= this.progress) {
            this.progress = fProgress;
        }
        this.progress = this.progress > 1 ? 1 : this.progress;

        // Completion is decided only by an empty or null task list, before any status check. It
        // therefore fires even when backup is paused.
        if (null == WechatBackupTask.getInstance().getCurTaskLst() || WechatBackupTask.getInstance().getCurTaskLst().length == 0) {
            LogUtil.i(TAG, "wechat backup 备份完成");
            MessageCenter.getInstance().sendEmptyMessage(1073741849);
            setBackupCompleteStatus();
            return;
        }
        // Progress updates are broadcast only while the status is 2, the value
        // setBackupStartStatus sets when tasks exist.
        if(WeChatBackupStatusManager.getInstance().getBackupStatus() != 2){
            return;
        }
        if (System.currentTimeMillis() - lastReportProgressTime < 3000) { //与上一次的更新时间小于3s则不更新
            return;
        }
        lastReportProgressTime = System.currentTimeMillis();
        // The message carries the remaining task count in arg1, which is also stored in the status
        // manager.
        Message msg = new Message();
        msg.what = 1224736769;
        int left = WechatBackupTask.getInstance().getCurTaskLst() == null ? 0: WechatBackupTask.getInstance().getCurTaskLst().length;
        LogUtil.i(TAG, "wechat backup left:" + left);
        msg.arg1 = left;
        WeChatBackupStatusManager.getInstance().setRemainUnBackupCount(left);
        MessageCenter.getInstance().sendMessage(msg);
    }

    /**
     * Republishes the remaining task count after the task list changes by type. It dereferences
     * getCurTaskLst() directly, so it relies on a non-null array.
     */
    private void backupTypeHasChanged() {
        int left = WechatBackupTask.getInstance().getCurTaskLst().length;
        WeChatBackupStatusManager.getInstance().setRemainUnBackupCount(left);
        MessageCenter.getInstance().sendEmptyMessage(1224736772);
    }

    /**
     * Brings the set in line with the four config switches, adding enabled types and removing
     * disabled ones. Calling it on every start drops types that were switched off in the meantime.
     */
    private void initBackupTypes() {
        if(WeChatBackupConfig.hasBackupImageFileType(context)){
            backupTypes.add(FileNode.Type.photo);
        } else {
            backupTypes.remove(FileNode.Type.photo);
        }
        if(WeChatBackupConfig.hasBackupVideoFileType(context)){
            backupTypes.add(FileNode.Type.video);
        } else {
            backupTypes.remove(FileNode.Type.video);
        }
        if(WeChatBackupConfig.hasBackupDocFileType(context)){
            backupTypes.add(FileNode.Type.document);
        } else {
            backupTypes.remove(FileNode.Type.document);
        }
        if(WeChatBackupConfig.hasBackupOtherFileType(context)){
            backupTypes.add(FileNode.Type.all);
        } else {
            backupTypes.remove(FileNode.Type.all);
        }
    }

    /**
     * init() runs on the caller's thread; the file listing, queueing and the run decision happen
     * on a TaskExecutor thread.
     */
    public void start() {
        LogUtil.i(TAG, "wechat backup start");
        init();
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                boolean isAutoBackup = WeChatBackupConfig.hasOpenAutoBackup(context);
                LogUtil.i(TAG, "wechat backup start isAutoBackup:" + isAutoBackup);
                // With auto backup off, start only initializes and queues nothing.
                if (isAutoBackup) {
                    addBackup(WechatLocalFileFilterUtils.getWeChatLists(context));
                    tryExecByCondition();
                }
            }
        });
    }

    /**
     * Runs in the background; it does nothing while auto backup is off. Otherwise it pauses the
     * tasks first and then records status 3 with the text for the given reason.
     */
    public void pause(@ReasonPause final int reason) {
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    LogUtil.i(TAG, "wechat backup pause 暂停自动备份:" + reason);
                    if (!WeChatBackupConfig.hasOpenAutoBackup(context)) {
                        LogUtil.i(TAG, "wechat backup pause 自动备份关闭状态，无需暂停");
                        return;
                    }
                    WechatBackupTask.getInstance().pause();
                    setBackupPauseStatus(reason);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the start status before restarting the listed tasks, so the status and remaining count
     * are published even when the list is empty.
     */
    public void resume() {
        LogUtil.i(TAG, "wechat backup resume");
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!WeChatBackupConfig.hasOpenAutoBackup(context)) {
                        return;
                    }
                    LogUtil.i(TAG, "wechat backup resume start");
                    setBackupStartStatus();
                    TransNode[] transNodes = WechatBackupTask.getInstance().list();
                    if (transNodes == null) {
                        return;
                    }
                    boolean isFirst = true;
                    for (TransNode node : transNodes) {
                        // Passes true for the first listed task and false for all later ones.
                        WechatBackupTask.getInstance().startTask(node.id, isFirst);
                        isFirst = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Broadcasts 1224736775 before cancelling and 1224736776 after. The status reset sits outside
     * the try, so it still happens when cancelling throws.
     */
    public void stop() {
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                MessageCenter.getInstance().sendEmptyMessage(1224736775);
                try {
                    LogUtil.i(TAG, "wechat backup stop 停止自动备份");
                    TransNode[] transNodes = WechatBackupTask.getInstance().list();
                    if (transNodes == null) {
                        LogUtil.i(TAG, "wechat backup stop 无任务需停止");
                        return;
                    }
                    for (TransNode node : transNodes) {
                        // Tasks without an id cannot be removed or cancelled by id, so they are
                        // skipped.
                        if (StringUtil.isNullOrEmpty(node.id)) {
                            continue;
                        }
                        WechatBackupTask.getInstance().removeTaskInMem(node.id);
                        WechatBackupTask.getInstance().cancelTask(node);
                    }
                    // Clearing the types means the next start rebuilds them from config through
                    // initBackupTypes.
                    backupTypes.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                WeChatBackupStatusManager.getInstance().reSet();
                MessageCenter.getInstance().sendEmptyMessage(1224736776);
            }
        });
    }

    /**
     * Types already enabled are ignored. Each newly enabled type schedules its own job, and every
     * job passes the whole types list, so two new types lead to two fetches of the same files;
     * addBackup then drops any path that already has a task.
     */
    public void addBackupByTypes(final List<FileNode.Type> types) {
        LogUtil.i(TAG, "wechat backup addBackupByTypes");
        if (types == null || types.isEmpty()) {
            LogUtil.i(TAG, "wechat backup addBackupByTypes empty");
            return;
        }
        for (FileNode.Type t : types) {
            LogUtil.i(TAG, "wechat backup addBackupByTypes type:" + t);
            if (!backupTypes.contains(t)) {
                backupTypes.add(t);
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        addBackup(WechatLocalFileFilterUtils.addBackupByTypes(context, types));
                        backupTypeHasChanged();
                    }
                });
            }
        }
    }


    /**
     * Order matters: filterBackupingData and then transferValidData remove nodes from data in
     * place. The task array and totalSize therefore count only files that are not already queued,
     * that exist, and that are non-empty.
     */
    public void addBackup(List<FileNode> data) {
        if (data == null) {
            LogUtil.i(TAG, "wechat backup addBackup 需备份数据为空");
            return;
        }
        LogUtil.i(TAG, "wechat backup addBackup 需备份数据：" + (data == null ? 0 : data.size()));
        filterBackupingData(data);
        ArrayList<LocalFileInfo> list = transferValidData(context, data);
        LocalFileTable.insertLocalFiles(context, list);
        // Resets progress so the next calculation starts from the new total rather than keeping
        // the old, larger fraction.
        progress = -1;
        // Each call creates a batch with a fresh random task id.
        String task_id = UUID.randomUUID().toString();
        FileNode[] nodes = data.toArray(new FileNode[data != null && !data.isEmpty() ? data.size() : 0]);
        WechatBackupTask.getInstance().addTasks(nodes, null, TransNode.Type.weChatUpload, FileNode.Type.all, task_id);
        totalSize += data.size();
        // Execution is triggered only from status 4. In other states the new tasks are added to
        // the task list but no run is started here.
        if (WeChatBackupStatusManager.getInstance().getBackupStatus() == 4) {
            tryExecByCondition();
        }
    }

    /**
     * Types are removed at once on the caller's thread. Filtering the tasks, republishing the
     * count, recomputing progress and re-checking run conditions follow in that order on a
     * background thread.
     */
    public void removeBackupByTypes(final List<FileNode.Type> filterTypes) {
        LogUtil.i(TAG, "wechat backup removeBackupByTypes");
        if (filterTypes == null || filterTypes.isEmpty()) {
            LogUtil.i(TAG, "wechat backup removeBackupByTypes empty,so no need filter");
            return;
        }

        for (FileNode.Type t : filterTypes) {
            LogUtil.i(TAG, "wechat backup removeBackupByTypes type:" + t);
            backupTypes.remove(t);
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //filter
                WechatBackupTask.getInstance().filterTaskByTypes(filterTypes);
                backupTypeHasChanged();
                calcOverallProgress(progress);
                //运行备份
                handleBackupByCondition();
            }
        });
    }

    /**
     * The failure is counted before the null check, so a null node still advances progress. The
     * file's local record is deleted only when the file is gone from disk.
     */
    public void updateFail(TransNode node) {
        fail++;
        calcOverallProgress(progress);
        if(node == null){
            LogUtil.w(TAG,"wechat updateFail,the node is null");
            return;
        }
        final File file = new File(node.localPath);
        if (!file.exists()) {
            LocalFileTable.deleteFileByPath(context, node.localPath);
        }
    }

    /**
     * Marks the file's local record with states 1 and 1 and drops its cached upload path. When the
     * server content id is valid, it registers that id as new content under this user's catalog.
     */
    public void updateSuccess(TransNode node) {
        sucesss++;
        calcOverallProgress(progress);
        if(node == null){
            LogUtil.w(TAG,"wechat updateSuccess,the node is null");
            return;
        }
        LocalFileTable.updateFileState(context, node.localPath, 1, 1);
        UploadPathCache.getInstance().remove(node.localPath);
        if (node.file != null && ContentIdUtil.isValid(node.file.contentId)) {
            NewContentManager.getInstance(context, ConfigUtil.getPhoneNumber(context)).addNewContent(node.file.contentId, getCatalogId());
        }
    }

    /**
     * 微信备份处理状态变化，网络情况，有无内存等
     */
    public void handleNetworkChange(NetInfo netInfo) {
        // The context is filled in here because this method can be reached before start() has run
        // init().
        if (context == null) {
            context = CloudSdkApplication.getInstance().getGlobalContext();
        }
        if (!GlobalConfig.getInstance().isLogined(context)) {
            LogUtil.i(TAG, "wechat backup handleNetworkChange netinfo no login ");
            return;
        }
        if (netInfo == null) {
            return;
        }
        LogUtil.i(TAG, "wechat backup 网络变化:" + (netInfo == null ? "null" : netInfo.state));
        // Decision table: an empty local list gives status 4 and a "待备份" stop text. A stable
        // network resumes on Wi-Fi, or on any network when Wi-Fi-only is off, and otherwise pauses
        // for no Wi-Fi. Any unstable state pauses, with the reason chosen by the Wi-Fi-only
        // setting.
        boolean isOnlyWifi = ConfigUtil.getWeChatBackupOnlyWifiSet(context);
        List<FileNode> list = WechatLocalFileFilterUtils.getWeChatLists(context);
        // The local file list is fetched before this check, even when auto backup is off.
        if (WeChatBackupConfig.hasOpenAutoBackup(context)) {
            if(list == null || list.size() <=0) {
                WeChatBackupStatusManager.getInstance().setBackupStatus(4);
                MessageCenter.getInstance().sendEmptyMessage(1224736773);
                WeChatBackupConfig.saveBackupStopInfo(context, "待备份");
            } else {
                //网络连接
                if (NetConstant.NetState.Stable == netInfo.state) {
                    if(isLowBattery()){
                        pause(WeChatBackupManager.PAUSE_LOW_BATTERY);
                    } else if (NetConstant.NetType.WIFI == netInfo.type) { //wifi连接
                        resume();
                    } else {//2G 3G等
                        if (!isOnlyWifi) {
                            resume();
                        } else {
                            pause(WeChatBackupManager.PAUSE_NO_WIFI);
                        }
                    }
                    //断网
                } else {
                    pause(isOnlyWifi ? WeChatBackupManager.PAUSE_NO_WIFI : WeChatBackupManager.PAUSE_NO_NETWORK);
                }
            }
        }
    }

    /**
     * 微信备份处理状态变化，网络情况，有无内存等 V2
     *
     */
    public void handleNetworkChange() {
        // Ignores incoming network details and reads the current connection state through
        // handleBackupByCondition.
        LogUtil.i(TAG, "wechat backup handleNetworkChange ");
        handleBackupByCondition();
    }

    /**
     * 根据网络情况，有无内存等情况设置备份任务备份状态
     */
    public void handleBackupByCondition() {
        // Same decision table as handleNetworkChange(NetInfo), but it reads connectivity and Wi-Fi
        // from NetworkUtil instead of a passed NetInfo.
        if (context == null) {
            context = CloudSdkApplication.getInstance().getGlobalContext();
        }
        if (!GlobalConfig.getInstance().isLogined(context)) {
            LogUtil.i(TAG, "wechat backup handleBackupByCondition no login ");
            return;
        }
        List<FileNode> list = WechatLocalFileFilterUtils.getWeChatLists(context);
        // Connectivity here is any connection type; the Wi-Fi check below separates Wi-Fi from
        // mobile data.
        boolean isConnect = NetworkUtil.checkNetworkV2(context);//wifi/2g/3g等都是true
        LogUtil.i(TAG, "wechat backup handleBackupByCondition 网络连接：" + isConnect);
        boolean isOnlyWifi = ConfigUtil.getWeChatBackupOnlyWifiSet(context);
        LogUtil.i(TAG, "wechat backup handleBackupByCondition isOnlyWifi:" + isOnlyWifi);
        if (WeChatBackupConfig.hasOpenAutoBackup(context)) {
            if(list == null || list.size() <=0) {
                WeChatBackupStatusManager.getInstance().setBackupStatus(4);
                MessageCenter.getInstance().sendEmptyMessage(1224736773);
                WeChatBackupConfig.saveBackupStopInfo(context, "待备份");
            } else {
                if (isConnect) {
                    if(isLowBattery()){
                        pause(WeChatBackupManager.PAUSE_LOW_BATTERY);
                    } else if (NetworkUtil.isWifi(context)) {
                        LogUtil.i(TAG, "wechat backup handleBackupByCondition wifi连接");
                        resume();
                    } else {//2G 3G等
                        LogUtil.i(TAG, "wechat backup handleBackupByCondition wifi断开 暂停");
                        if (!isOnlyWifi) {
                            resume();
                        } else {
                            pause(WeChatBackupManager.PAUSE_NO_WIFI);
                        }
                    }
                } else {
                    pause(isOnlyWifi ? WeChatBackupManager.PAUSE_NO_WIFI : WeChatBackupManager.PAUSE_NO_NETWORK);
                }
            }

        }
    }

    /**
     * The body is empty, so per-task progress is ignored; overall progress comes only from the
     * success and fail counts.
     */
    public void updateProgress(TransNode task, float absProg) {

    }

    /**
     * 尝试执行任务
     */
    private void tryExecByCondition() {
        // Same decision as handleBackupByCondition, except that an allowed network calls exec() on
        // the task list instead of restarting listed tasks. It uses context without filling it in,
        // so it runs only after init() has set it.
        if (!GlobalConfig.getInstance().isLogined(context)) {
            return;
        }
        boolean isOnlyWifi = ConfigUtil.getWeChatBackupOnlyWifiSet(context);

        List<FileNode> list = WechatLocalFileFilterUtils.getWeChatLists(context);
        if (WeChatBackupConfig.hasOpenAutoBackup(context)) {
            if(list == null || list.size() <=0) {
                WeChatBackupStatusManager.getInstance().setBackupStatus(4);
                MessageCenter.getInstance().sendEmptyMessage(1224736773);
                WeChatBackupConfig.saveBackupStopInfo(context, "待备份");
            } else {
                if (NetworkUtil.checkNetworkV2(context)) {
                    if(isLowBattery()){
                        pause(WeChatBackupManager.PAUSE_LOW_BATTERY);
                    } else if (NetworkUtil.isWifi(context)) {
                        setBackupStartStatus();
                        WechatBackupTask.getInstance().exec();
                    } else {
                        if (!isOnlyWifi) {
                            setBackupStartStatus();
                            WechatBackupTask.getInstance().exec();
                        } else {
                            pause(PAUSE_NO_WIFI);
                        }
                    }
                } else {
                    pause(isOnlyWifi ? PAUSE_NO_WIFI : PAUSE_NO_NETWORK);
                }
            }
        }
    }

    /**
     * 开始前设置备份状态信息
     */
    private void setBackupStartStatus() {
        // An empty task list gives status 4 with the "待备份" text. Otherwise it sets status 2 and
        // publishes the task count, which enables progress broadcasts in calcOverallProgress.
        if (WechatBackupTask.getInstance().getCurTaskLst().length == 0){
            WeChatBackupStatusManager.getInstance().setBackupStatus(4);
            MessageCenter.getInstance().sendEmptyMessage(1224736773);
            WeChatBackupConfig.saveBackupStopInfo(context, "待备份");
        } else {
            WeChatBackupStatusManager.getInstance().setBackupStatus(2);
            WeChatBackupStatusManager.getInstance().setRemainUnBackupCount(WechatBackupTask.getInstance().getCurTaskLst().length);
            MessageCenter.getInstance().sendEmptyMessage(1224736768);
        }

    }

    /**
     * An unknown reason leaves the text empty but still sets status 3 and sends the pause message.
     */
    private void setBackupPauseStatus(@ReasonPause int reason) {
        String backupPauseInfo = "";
        switch (reason) {
            case PAUSE_NO_WIFI:
                backupPauseInfo = context.getString(R.string.wechat_backup_pause_tip_no_wifi);
                break;
            case PAUSE_NO_NETWORK:
                backupPauseInfo = context.getString(R.string.wechat_backup_pause_tip_no_network);
                break;
            case PAUSE_NO_SPACE:
                backupPauseInfo = context.getString(R.string.wechat_backup_pause_tip_no_space);
                break;
            case PAUSE_LOW_BATTERY:
                backupPauseInfo = context.getString(R.string.wechat_backup_pause_tip_low_battery);
                break;
            default:
        }
        WeChatBackupStatusManager.getInstance().setBackupStatus(3);
        WeChatBackupStatusManager.getInstance().setBackupPauseInfo(backupPauseInfo);
        MessageCenter.getInstance().sendEmptyMessage(1224736770);
    }

    private void setBackupCompleteStatus() {
        //备份成功
        if (sucesss != 0) {
            long currentTime = System.currentTimeMillis();
            String time = DateUtil.format(currentTime, "yyyy/MM/dd HH:mm:ss");
            String wechatBackupSucceedTip = String.format(context.getString(R.string.wechat_backup_succeed_tip_format), sucesss, time);
            WeChatBackupStatusManager.getInstance().setRemainUnBackupCount(0);
            WeChatBackupStatusManager.getInstance().putBackupSucceedInfo(wechatBackupSucceedTip);
            WeChatBackupConfig.saveBackupSucceedInfo(context, wechatBackupSucceedTip);
            WeChatBackupConfig.saveBackupSucceedTime(context, currentTime);
            sucesss = 0;
            // Moves to status 4 only when status 2 was active; a paused run keeps its status.
            if (WeChatBackupStatusManager.getInstance().getBackupStatus() == 2) {
                WeChatBackupStatusManager.getInstance().setBackupStatus(4);
                MessageCenter.getInstance().sendEmptyMessage(1224736771);
            }
        } else {
            // Without successes, the summary changes only if status 2 was active.
            if (WeChatBackupStatusManager.getInstance().getBackupStatus() != 2) {
                return;
            }
            //失败，待备份
            if (fail > 0) {
                fail = 0;
                WeChatBackupStatusManager.getInstance().setBackupStatus(4);
                MessageCenter.getInstance().sendEmptyMessage(1224736774);
                WeChatBackupConfig.saveBackupStopInfo(context, "备份失败");
            }
            //待备份
            else {
                WeChatBackupStatusManager.getInstance().setBackupStatus(4);
                MessageCenter.getInstance().sendEmptyMessage(1224736773);
                WeChatBackupConfig.saveBackupStopInfo(context, "待备份");
            }
        }
    }

    /**
     * Returns null for a null or empty input. Otherwise it returns a list, possibly empty, with
     * one row per surviving node, and removes invalid nodes from the caller's list.
     */
    private ArrayList<LocalFileInfo> transferValidData(Context context, List<FileNode> filestNodes) {
        LogUtil.i(TAG, "wechat backup transferValidData 需备份数据：" + (filestNodes == null ? 0 : filestNodes.size()));
        if (filestNodes == null || filestNodes.isEmpty()) {
            return null;
        }
        File file;
        ArrayList<LocalFileInfo> list = new ArrayList<LocalFileInfo>();
        Iterator<FileNode> iter = filestNodes.iterator();
        while (iter != null && iter.hasNext()) {
            FileNode node = iter.next();
            if (node == null || TextUtils.isEmpty(node.localPath)) {
                iter.remove();
                LogUtil.i(TAG, "wechat backup transferValidData localPath 为空移除");
                continue;
            }
            file = new File(node.localPath);
            if (!file.exists()) {
                iter.remove();
                LogUtil.i(TAG, "wechat backup transferValidData 文件不存在移除:" + node.localPath);
                continue;
            }
            //文件大小为0不备份
            if(node != null && node.size == 0){
                iter.remove();
                LogUtil.i(TAG, "wechat backup transferValidData 文件大小为0移除:" + node.localPath);
                continue;
            }
            // Fixed parent catalog for every queued node; getCatalogId uses the same value as its
            // suffix.
            node.parentCatalogId = "00019700101000000001";
            LocalFileInfo localFileInfo = new LocalFileInfo();
            localFileInfo.setModifyTime(file.lastModified());
            localFileInfo.setPath(node.localPath);
            localFileInfo.setRootCatalogId(DEFAULT_WECHAT_BACKUP_RID);
            // New rows start in state 0; updateSuccess later sets them to state 1.
            localFileInfo.setFileState(0);
            list.add(localFileInfo);
        }
        return list;
    }

    /**
     * Compares every incoming node with every current task by local path. A match is removed from
     * the caller's list, so a file already queued is not added twice.
     */
    private void filterBackupingData(List<FileNode> filestNodes) {
        if (filestNodes == null || filestNodes.isEmpty()) {
            return;
        }
        TransNode[] nodes = WechatBackupTask.getInstance().getCurTaskLst();
        if (nodes == null || nodes.length <= 0) {
            return;
        }
        Iterator<FileNode> iter = filestNodes.iterator();
        while (iter != null && iter.hasNext()) {
            FileNode node = iter.next();
            for (TransNode task : nodes) {
                if (task != null && !TextUtils.isEmpty(task.localPath) && node != null && task.localPath.equals(node.localPath)) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    /**
     * Appends the fixed catalog id to the stored user_nd_id value; updateSuccess uses the result
     * when registering new content.
     */
    @NonNull
    private String getCatalogId() {
        String ndId = ConfigUtil.LocalConfigUtil.getString(context, "user_nd_id");
        return ndId + "00019700101000000001";
    }
}

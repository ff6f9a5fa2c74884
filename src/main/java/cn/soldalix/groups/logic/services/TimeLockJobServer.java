/*
 * Counts job runs made while the app is in page state 1 and opens the TimeLockConfirm screen once
 * the count reaches a limit. A one-minute job reads the current user's TimeLockConfig, adds one to
 * its count when the lock is enabled and the page state is 1, and saves the config back to
 * UserPreferences as JSON. When the count reaches the configured duration, the confirm screen
 * starts and the count is saved as 0.
 */
package cn.soldalix.groups.logic.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.TimeLockConfig;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.TimeLockConfirm;

public class TimeLockJobServer extends JobService implements Response.ResponseListener {
    @Override
    public void onCreate() {
        super.onCreate();
        scheduleJob();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    /**
     * Reschedules before any check, so each early return still leaves the next run queued.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        //在这里实现进入检查锁
        scheduleJob();
        TimeLockConfig timeLockConfig;
        String userIdStr = UserInfo.getInstance().getUserId();
        timeLockConfig = UserPreferences.getUserTimeLocker(getApplicationContext(), userIdStr);
        if (timeLockConfig == null) {
           //配置为空,直接退出.
            return false;
        }
        //1.检测用户锁是否开启
        if (!timeLockConfig.isEnabled()) {
            //锁屏时间锁没开启
            return false;
        }
        //2.检测页面状态
        int appState = MGApp.getCurrentPageState();
        // Any other state leaves the stored count untouched, neither adding to it nor resetting
        // it.
        if (appState != 1) {
            //页面状态不为1时退出
            return false;
        }
        //3.累加计数
        int num = timeLockConfig.getCount();
        // Example: with duration 30 and a stored count of 28, this run saves 29; the next run
        // reaches 30, which is not below 30, so the confirm screen opens and the count is saved as
        // 0.
        num++;
        timeLockConfig.setCount(num);
        //如果小于.
        if (num < timeLockConfig.getDuration()) {
            // The count lasts between runs only through this saved JSON; changing the config
            // object alone would be lost.
            UserPreferences.setUserTimeLocker(getApplicationContext(), userIdStr, timeLockConfig.toJson());
            return false;
        }
        //如果大于等于,则打开确认页面并重置计数.
        Intent intent = new Intent(getApplicationContext(), TimeLockConfirm.class);
        //非Activity上下文启动页面需要NEW_TASK标志.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        // Reset after launching the screen, so counting toward the duration starts again from
        // zero.
        timeLockConfig.setCount(0);
        UserPreferences.setUserTimeLocker(getApplicationContext(), userIdStr, timeLockConfig.toJson());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        stopSelf();
        return false;
    }

    /**
     * Job id is derived from this class name, so it is kept apart from the other job services.
     * 60*1000 ms is one minute; API 24+ uses a one-shot delay instead of a periodic job.
     */
    public void scheduleJob() {
        try {
            JobInfo.Builder builder;
            (builder = new JobInfo.Builder(TimeLockJobServer.class.getName().hashCode(),
                    new ComponentName(this.getPackageName(),
                            TimeLockJobServer.class.getName()))).setRequiredNetworkType(0);
            if (Build.VERSION.SDK_INT >= 24) {
                builder.setMinimumLatency(60 * 1000);
            } else {
                builder.setPeriodic(60 * 1000);
            }

            // Persisted so the one-minute chain continues after a reboot.
            builder.setPersisted(true);
            JobScheduler scheduler = (JobScheduler) TimeLockJobServer.this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResponse(Response response) {

    }


}

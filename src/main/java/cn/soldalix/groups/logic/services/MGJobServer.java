/*
 * Keeps CoreService running through a recurring job: each time the job fires, it stops and
 * restarts CoreService and schedules itself again. onCreate also schedules, so the chain begins as
 * soon as the job service is created. The network state is worked out only for logging; the job
 * runs with or without a connection.
 */
package cn.soldalix.groups.logic.services;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import cn.soldalix.groups.utils.LogUtils;

/**
 * @category 安卓JobService保活方案
 */
@TargetApi(21)
public class MGJobServer extends JobService {
    /**
     * Always true, so every step logs.
     */
    private boolean debug = true;

    @Override
    public boolean onStartJob(JobParameters params) {
        if (debug) {
            LogUtils.debug("MGJobServer", "onStartJob");
        }
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when there is no network; that case counts as
        // unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean isAvailable;
        if (info != null && info.isAvailable() && info.isConnected()) {
            isAvailable = true;
        } else {
            isAvailable = false;
        }
        if (debug) {
            LogUtils.debug("MGJobServer", "net work is:" + isAvailable);
        }
        try {
            Intent intent = new Intent(MGJobServer.this, CoreService.class);
            //先停服务，再开，以便onstart可以执行
            stopService(intent);
            if (debug) {
                LogUtils.debug("MGJobServer", "stop service");
            }
            startService(intent);
            if (debug) {
                LogUtils.debug("MGJobServer", "start service");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rescheduling here keeps the chain going on API 24 and later, where the job is one-shot.
        scheduleJob();
        // Returning false tells the system the work is finished, so no jobFinished call is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (debug) {
            LogUtils.debug("MGJobServer", "onStopJob");
        }
        try {
            Intent intent = new Intent(MGJobServer.this, CoreService.class);
            stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (debug) {
            LogUtils.debug("MGJobServer", "onCreate");
        }
        scheduleJob();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Job id 1; the other job services derive theirs from their class names, as JobScheduler keeps
     * one job per id per app. 0 is NETWORK_TYPE_NONE, so no network is required.
     */
    public void scheduleJob() {
        try {
            JobInfo.Builder builder;
            (builder = new JobInfo.Builder(1,
                    new ComponentName(this.getPackageName(),
                            MGJobServer.class.getName()))).setRequiredNetworkType(0);
            // 5*60*1000 ms is five minutes, used as the delay before the next run on API 24 and
            // later and as the period below that.
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                builder.setMinimumLatency(5*60*1000);
            } else {
                builder.setPeriodic(5*60*1000);
            }

            // A persisted job survives a reboot, which needs the RECEIVE_BOOT_COMPLETED
            // permission.
            builder.setPersisted(true);
            JobScheduler scheduler = (JobScheduler) MGJobServer.this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling with an id that is already pending replaces that job, so the calls from
            // onCreate and onStartJob leave one job.
            scheduler.schedule(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

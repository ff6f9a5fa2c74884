/*
 * Checks on a repeating job whether the cached login response is old enough to refresh, and asks
 * UserManager to refresh it when it is. The response is read with the app's client id and its
 * token cache key, and its creation time is compared with a lifetime that defaults to 7200
 * seconds. Every path reschedules the job before returning false, so the check keeps repeating.
 */
package cn.soldalix.groups.logic.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.ThirdPartLoginResp;
import cn.soldalix.groups.utils.Utility;

public class MGTokenRefreshJobServer extends JobService {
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

    @Override
    public boolean onStartJob(JobParameters params) {
        String clientId = MGApp.getClientId(getApplicationContext());

        String key = UserManager.getTokenCacheKey(clientId);

        ThirdPartLoginResp resp = Utility.readCache(getApplicationContext(), clientId, key, ThirdPartLoginResp.class);

        // With no cached response, or one whose h() is null, there is nothing to refresh; the job
        // only reschedules.
        if (resp == null || resp.h() == null) {
            scheduleJob();
            return false;
        }
        int expires = resp.e() == null ? 7200 : resp.e(); // 默认2小时
        if (resp.h() != null) {
            String.valueOf(resp.h());
        }
        resp.a();

        String refreshToken = resp.g();
        long createdAt = resp.b();

        long now = System.currentTimeMillis();


        // Age in whole seconds, with b() treated as milliseconds like currentTimeMillis. Example:
        // created at 1,000,000 ms and now 8,300,000 ms gives 7300 s, which is not below the
        // default 7200, so the refresh runs; at 5,000,000 ms the age is 4000 s and the job only
        // reschedules.
        int diff = (int) ((now - createdAt) / 1000);

        if (diff < expires) {
            scheduleJob();
            return false;
        }

        getUserManager().refreshToken(refreshToken);

        scheduleJob();
        return false;
    }

    private UserManager userManager;

    /**
     * Created on first use and reused for later runs while this service object lives.
     */
    private UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager(getApplicationContext());
        }

        return userManager;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        stopSelf();

        return false;
    }

    /**
     * Job id is derived from this class name, so it is kept apart from the other job services.
     * 10*60*1000 ms is 10 minutes, one-shot from API 24 where periodic jobs are clamped to at
     * least 15 minutes.
     */
    public void scheduleJob() {
        try {
            JobInfo.Builder builder;
            (builder = new JobInfo.Builder(MGTokenRefreshJobServer.class.getName().hashCode(),
                    new ComponentName(this.getPackageName(),
                            MGTokenRefreshJobServer.class.getName()))).setRequiredNetworkType(0);
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                builder.setMinimumLatency(10*60*1000);
            } else {
                builder.setPeriodic(10*60*1000);
            }

            builder.setPersisted(true);
            JobScheduler scheduler = (JobScheduler) MGTokenRefreshJobServer.this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

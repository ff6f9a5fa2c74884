package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.soldalix.groups.logic.GroupSettings;

/**
 * 主界面启动时的后台动作何时做：版本检查一天一次，同步记录隔一段时间取一次。
 * Each "should" answer that is true records the time, so the next start within the interval
 * answers false.
 */
public final class ActionMenu {

    private static final String PREFS = "action_times";
    private static final String KEY_VERSION_CHECK = "version_check";
    private static final String KEY_RECORDS = "sync_records";
    private static final long VERSION_CHECK_INTERVAL = 24L * 60 * 60 * 1000;
    private static final long RECORDS_INTERVAL = 10L * 60 * 1000;

    private ActionMenu() {
    }

    /** 距上次检查版本已满一天（或从未检查过） */
    public static boolean shouldCheckVersion(Context context) {
        return due(context, KEY_VERSION_CHECK, VERSION_CHECK_INTERVAL);
    }

    /** 上次检查发现的新版本还在（GroupSettings 里有缓存） */
    public static boolean hasCachedVersion(Context context) {
        return GroupSettings.getCachedVersionInfo(context) != null;
    }

    /** 距上次取同步记录已满十分钟（或从未取过） */
    public static boolean shouldRequestRecords(Context context) {
        return due(context, KEY_RECORDS, RECORDS_INTERVAL);
    }

    private static boolean due(Context context, String key, long interval) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long last = prefs.getLong(key, 0L);
        // A clock set back past the last time counts as due too.
        if (last > 0 && now >= last && now - last < interval) {
            return false;
        }
        prefs.edit().putLong(key, now).apply();
        return true;
    }
}

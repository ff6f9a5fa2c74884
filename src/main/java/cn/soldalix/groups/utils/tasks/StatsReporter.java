/*
 * Reads once, in init, whether AppConfig enables analytics, and logs the result; init does not use
 * the context.
 */
package cn.soldalix.groups.utils.tasks;

import android.content.Context;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.utils.LogUtils;

/**
 * 使用统计：只在 AppConfig 打开统计时启用。
 */
public final class StatsReporter {

    private static final String TAG = "StatsReporter";
    /**
     * Stays false until init runs.
     */
    private static boolean enabled;

    private StatsReporter() {
    }

    public static void init(Context context) {
        enabled = AppConfig.AppEnvironment.isAnalyticsEnabled();
        LogUtils.debug(TAG, "statistics " + (enabled ? "on" : "off"));
    }
}

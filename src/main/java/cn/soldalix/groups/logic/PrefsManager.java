package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-user settings kept in SharedPreferences (one file a user): the login region chosen and the
 * time of the last data update (0 makes the next sync a full one).
 */
public class PrefsManager {

    private static final String KEY_REGION_ID = "region_id";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";

    private static SharedPreferences prefs(Context context, String userId) {
        return context.getSharedPreferences("user_prefs_" + (userId == null ? "" : userId), Context.MODE_PRIVATE);
    }

    public static void saveRegionId(Context context, String userId, String regionId) {
        prefs(context, userId).edit().putString(KEY_REGION_ID, regionId).apply();
    }

    public static void saveLastUpdateTime(Context context, String userId, long time) {
        prefs(context, userId).edit().putLong(KEY_LAST_UPDATE_TIME, time).apply();
    }
}

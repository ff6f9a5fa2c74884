/*
 * Stores the notification switch in the private "notification" preferences. When the switch is
 * turned off, it also cancels every notification this app is currently showing.
 */
package cn.soldalix.groups.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通知开关：关闭时清掉已显示的通知（如退出登录）。
 */
public final class NotificationHelper {

    private static final String PREFS = "notification";
    private static final String KEY_ENABLED = "enabled";

    private NotificationHelper() {
    }

    public static void setEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_ENABLED, enabled);
        PrefUtils.save(editor);
        // Enabling only stores the flag; notifications cancelled earlier are not brought back.
        if (!enabled) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancelAll();
            }
        }
    }
}

/*
 * Commits an editor with apply, which updates memory at once and writes to disk in the background;
 * a null editor is ignored.
 */
package cn.soldalix.groups.utils;

import android.content.SharedPreferences;

/**
 * 偏好设置的保存。
 */
public final class PrefUtils {

    private PrefUtils() {
    }

    /** 提交修改（异步写盘） */
    public static void save(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }
}

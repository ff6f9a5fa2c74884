/*
 * Converts a dp value to pixels for a context by handing it to KeyboardUtils.dpToPx.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

/**
 * dp 转 px。
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return KeyboardUtils.dpToPx(context, dp);
    }
}

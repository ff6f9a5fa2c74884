package cn.soldalix.ui.util;

import android.content.Context;

/**
 * Converts between dp and pixels on the context's screen.
 */
public class DisplayUtils {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

// Stand-in for NotchScreenTool (com.smarx.notchlib.utils.ScreenUtil), which no registry serves: screen sizes.
package com.smarx.notchlib.utils;

import android.content.Context;

public class ScreenUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

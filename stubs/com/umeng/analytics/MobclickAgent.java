// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), a reporting service no registry
// serves: page and session events are counted locally and nothing is sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private static String currentPage;
    private static int resumed;

    public static void onPageStart(String pageName) {
        currentPage = pageName;
    }

    public static void onPageEnd(String pageName) {
        if (pageName != null && pageName.equals(currentPage)) {
            currentPage = null;
        }
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        if (resumed > 0) {
            resumed--;
        }
    }
}

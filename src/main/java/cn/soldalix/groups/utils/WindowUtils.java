/*
 * Keeps the screen on while the window is shown by adding the keep-screen-on flag; a null window
 * is ignored.
 */
package cn.soldalix.groups.utils;

import android.view.Window;
import android.view.WindowManager;

/**
 * 窗口设置。
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    /** 课堂中：屏幕常亮 */
    public static void init(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}

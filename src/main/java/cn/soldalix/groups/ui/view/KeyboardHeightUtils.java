/*
 * Keeps the last measured soft keyboard height in a static field for the life of the process.
 * Non-positive heights are ignored, so a measured value is never wiped, and 0 means "not measured
 * yet".
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;

/**
 * 最近一次测到的软键盘高度（像素），供底部面板（表情、更多）取同样的高度。
 * 只在本次运行内记住；还没测到时 hasKeyboardHeight 为 false。
 */
public class KeyboardHeightUtils {

    private static int keyboardHeight;

    public static void setKeyboardHeight(int height) {
        if (height > 0) {
            keyboardHeight = height;
        }
    }

    public static int getKeyboardHeight() {
        return keyboardHeight;
    }

    public static boolean hasKeyboardHeight(Context context) {
        return keyboardHeight > 0;
    }
}

/*
 * Hides the soft keyboard for a window token by calling KeyboardUtils.hideKeyboardByToken.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.os.IBinder;

/**
 * 软键盘（见 {@link KeyboardUtils}）。
 */
public final class KeyboardUtil {

    private KeyboardUtil() {
    }

    public static void hideSoftInput(Context context, IBinder windowToken) {
        KeyboardUtils.hideKeyboardByToken(context, windowToken);
    }
}

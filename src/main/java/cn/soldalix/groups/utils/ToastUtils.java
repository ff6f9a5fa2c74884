/*
 * Shows short toasts from text or from a string resource. Every overload ends in show(Context,
 * CharSequence), which skips a null context or null text and makes the toast from the application
 * context when there is one.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示（Toast.LENGTH_SHORT）；context 为 null 时不提示。
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, CharSequence text) {
        if (context != null && text != null) {
            Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                    text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            // The resource id is resolved here through the caller's context; an unknown id makes
            // getText throw Resources.NotFoundException.
            show(context, context.getText(resId));
        }
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId);
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, text);
    }
}

/*
 * Toast helper that reuses one cached short toast. Repeated messages replace the text of that
 * toast instead of creating new ones.
 */
package cn.soldalix.ui.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Toast currentToast;

    /**
     * Creates a Toast with the given text.
     *
     * @param text
     * @param duration Toast.LENGTH_LONG or Toast.LENGTH_SHORT
     */
    public static Toast makeToast(Context mContext, CharSequence text, int duration) {
        Toast mToast = Toast.makeText(mContext, text, duration);
        return mToast;
    }

    public static void showToast(Context mContext, String text) {
        if (currentToast == null) {
            // The cache lives in a static field, so it is built from the application context
            // rather than the caller's context.
            currentToast = makeToast(mContext.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            currentToast.setText(text);
            currentToast.setDuration(Toast.LENGTH_SHORT);
        }
        currentToast.show();
    }
}

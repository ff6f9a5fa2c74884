/*
 * Adds nothing to its superclass Dialog; both constructors pass their arguments straight through.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

/**
 * 确认对话框（见 {@link Dialog}）。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}

/*
 * A plain android.app.Dialog whose constructors pass the context, and the theme resource when
 * given, straight to the superclass.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

/**
 * 弹出的对话框（等待提示等）。
 */
public class PopupDialog extends android.app.Dialog {

    public PopupDialog(Context context) {
        super(context);
    }

    public PopupDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}

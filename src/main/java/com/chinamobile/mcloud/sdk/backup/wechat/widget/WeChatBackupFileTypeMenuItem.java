package com.chinamobile.mcloud.sdk.backup.wechat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * One file type of the WeChat backup (pictures, videos, documents, others) with its check mark;
 * the screen toggles it on click and keeps the type in its tag.
 */
public class WeChatBackupFileTypeMenuItem extends CheckedTextView {

    public WeChatBackupFileTypeMenuItem(Context context) {
        super(context);
    }

    public WeChatBackupFileTypeMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

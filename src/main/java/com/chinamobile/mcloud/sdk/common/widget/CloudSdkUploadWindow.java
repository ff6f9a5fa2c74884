package com.chinamobile.mcloud.sdk.common.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The bottom window with the upload choices (new folder, from this phone, from the cloud): full
 * width, closed by a touch outside or the back key.
 */
public class CloudSdkUploadWindow extends PopupWindow {

    public CloudSdkUploadWindow(Activity activity, View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setAnimationStyle(android.R.style.Animation_InputMethod);
    }
}

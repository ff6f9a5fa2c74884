package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The plain pages of the SDK's written screens (backup centre, share groups, web page): a title bar over
 * rows of text, each row a control.
 */
public final class CloudSdkRows {

    private CloudSdkRows() {
    }

    /** A vertical page on white whose first child is a title bar with that title. */
    public static LinearLayout page(Context context, String title) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        CloudSdkTitleBar titleBar = new CloudSdkTitleBar(context);
        titleBar.setTitle(title);
        page.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return page;
    }

    /** A row of text added to the page; it runs the listener when tapped (none: text only). */
    public static TextView row(LinearLayout page, String text, View.OnClickListener listener) {
        TextView row = new TextView(page.getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, page.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.parseColor("#222222"));
        row.setText(text);
        if (listener != null) {
            row.setOnClickListener(listener);
        }
        page.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }
}

/*
 * Stacks an ImageView and a ProgressBar of the same centred 64dp square and shows one at a time.
 * Colour states go through showState, which hides the spinner and paints the image with a flat
 * ColorDrawable. The running state hides the image instead.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * The WeChat backup's state at a glance: idle (grey), running (a spinner), failed or paused (red),
 * done (green).
 */
public class WeChatBackupStatusView extends FrameLayout {

    private final ImageView mStateView;
    private final ProgressBar mProgress;

    public WeChatBackupStatusView(Context context) {
        this(context, null);
    }

    public WeChatBackupStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 64dp in pixels, truncated; at density 2.0 this is 128, at 1.5 it is 96.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        mStateView = new ImageView(context);
        addView(mStateView, new LayoutParams(size, size, Gravity.CENTER));
        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(size, size, Gravity.CENTER));
        // Run in the constructor so a new view starts grey with the spinner gone rather than
        // showing both children.
        showDefaultStatus();
    }

    private void showState(int color) {
        mProgress.setVisibility(View.GONE);
        mStateView.setVisibility(View.VISIBLE);
        // A fresh ColorDrawable each time; the image's bounds come from the 64dp layout params,
        // not from the drawable.
        mStateView.setImageDrawable(new ColorDrawable(color));
    }

    public void showDefaultStatus() {
        showState(Color.rgb(0xB0, 0xB0, 0xB0));
    }

    public void showProgressBackupStatus() {
        mStateView.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    public void showBackupFailStaus() {
        showState(Color.rgb(0xE0, 0x4B, 0x3C));
    }

    public void showBackupSucceedStatus() {
        showState(Color.rgb(0x2E, 0xB8, 0x6B));
    }
}

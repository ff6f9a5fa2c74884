/*
 * Title bar built in code with a black left text, a centred title and a blue right text. Each end
 * text is 48dp high and takes its own click listener. setRightTextEnable switches the right text
 * between its enabled and disabled states, changing both whether it accepts clicks and its colour.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A title bar with texts at both ends (e.g. "取消" and "完成") and the title in the middle. The right
 * text can be disabled, and then shows grey and takes no clicks.
 */
public class CloudSdkTextTitleBar extends RelativeLayout {

    private static final int COLOR_ENABLED = Color.parseColor("#0060E6");
    /**
     * Same blue as the enabled colour but with a lower alpha byte, so the disabled text looks
     * faded.
     */
    private static final int COLOR_DISABLED = Color.parseColor("#4D0060E6");

    private TextView mTvLeft;
    private TextView mTvTitle;
    private TextView mTvRight;

    public CloudSdkTextTitleBar(Context context) {
        this(context, null);
    }

    public CloudSdkTextTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudSdkTextTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setMinimumHeight(pad * 3);
        setBackgroundColor(Color.WHITE);

        mTvLeft = text(context, "取消", Color.BLACK, 15);
        mTvLeft.setPadding(pad, 0, pad, 0);
        // The end texts are fixed at pad * 3, the bar's 48dp minimum height, so their vertically
        // centred text lines up with the centred title.
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, pad * 3);
        left.addRule(ALIGN_PARENT_LEFT);
        addView(mTvLeft, left);

        // The title view starts empty; no method here sets its text.
        mTvTitle = text(context, null, Color.BLACK, 17);
        LayoutParams title = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        title.addRule(CENTER_IN_PARENT);
        addView(mTvTitle, title);

        mTvRight = text(context, "完成", COLOR_ENABLED, 15);
        mTvRight.setPadding(pad, 0, pad, 0);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, pad * 3);
        right.addRule(ALIGN_PARENT_RIGHT);
        addView(mTvRight, right);
    }

    private TextView text(Context context, String value, int color, int sp) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(android.view.Gravity.CENTER_VERTICAL);
        return view;
    }

    public void setLeftTextClickListener(OnClickListener listener) {
        mTvLeft.setOnClickListener(listener);
    }

    public void setRightTextClickListener(OnClickListener listener) {
        mTvRight.setOnClickListener(listener);
    }

    /**
     * A disabled view does not deliver clicks to its OnClickListener, so the listener stays
     * attached but is not called. The colour change is the only visual cue. The right text starts
     * enabled.
     */
    public void setRightTextEnable(boolean enable) {
        mTvRight.setEnabled(enable);
        mTvRight.setTextColor(enable ? COLOR_ENABLED : COLOR_DISABLED);
    }
}

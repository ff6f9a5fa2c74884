/*
 * Builds a confirmation dialog's content each time show() runs, from fields set by chained
 * setters: the title and message when given, then a button row. The style changes only the text
 * and background colors; the positive button stays blue in both styles. Each button dismisses the
 * dialog and then calls the matching listener method.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirmation: title, message, and a negative and a positive button (only the positive one when
 * single). Light by default, dark with Style.STYLE_BLACK.
 */
public class CloudSdkConfirmDialog extends Dialog {

    public enum Style {
        STYLE_BLACK
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * Null when the one-argument constructor is used, which gives the light look.
     */
    private final Style mStyle;
    private String mTitle;
    private String mMessage;
    /**
     * Label of the positive button; the negative one is always "取消".
     */
    private String mPositive = "确定";
    /**
     * When true, the negative button is not built, so onNegtiveClick can never be called.
     */
    private boolean mSingle;
    private OnClickBottomListener mListener;

    public CloudSdkConfirmDialog(Context context) {
        this(context, null);
    }

    public CloudSdkConfirmDialog(Context context, Style style) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mStyle = style;
    }

    public CloudSdkConfirmDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CloudSdkConfirmDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public CloudSdkConfirmDialog setPositive(String positive) {
        mPositive = positive;
        return this;
    }

    /**
     * Only the positive button.
     */
    public CloudSdkConfirmDialog setSingle(boolean single) {
        mSingle = single;
        return this;
    }

    public CloudSdkConfirmDialog setOnClickBottomListener(OnClickBottomListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void show() {
        Context context = getContext();
        // Only STYLE_BLACK is dark; a null style counts as light.
        boolean dark = mStyle == Style.STYLE_BLACK;
        int text = dark ? Color.WHITE : Color.BLACK;
        // 16 dp in pixels, for example 48 px at density 3.0; the message gets half of it above and
        // below.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (mTitle != null) {
            TextView title = new TextView(context);
            title.setText(mTitle);
            title.setTextSize(17);
            title.setTextColor(text);
            title.setGravity(Gravity.CENTER);
            root.addView(title);
        }
        if (mMessage != null) {
            TextView message = new TextView(context);
            message.setText(mMessage);
            message.setTextColor(text);
            message.setGravity(Gravity.CENTER);
            message.setPadding(0, pad / 2, 0, pad / 2);
            root.addView(message);
        }
        LinearLayout buttons = new LinearLayout(context);
        if (!mSingle) {
            TextView negative = new TextView(context);
            negative.setText("取消");
            negative.setTextColor(text);
            negative.setGravity(Gravity.CENTER);
            // The dialog is dismissed before the listener runs; the positive button follows the
            // same order.
            negative.setOnClickListener(v -> {
                dismiss();
                if (mListener != null) {
                    mListener.onNegtiveClick();
                }
            });
            // Width 0 with weight 1 splits the row equally; a lone positive button fills it.
            buttons.addView(negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        TextView positive = new TextView(context);
        positive.setText(mPositive);
        positive.setTextColor(Color.rgb(0x1e, 0x7c, 0xf0));
        positive.setGravity(Gravity.CENTER);
        positive.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onPositiveClick();
            }
        });
        buttons.addView(positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        // Content is set again on each show, so setters called between shows take effect the next
        // time.
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(dark ? Color.rgb(0x33, 0x33, 0x33) : Color.WHITE));
        }
        // super.show comes last, after both content and background are set.
        super.show();
    }
}

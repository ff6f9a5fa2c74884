/*
 * Builds a name-entry dialog each time show() runs: an optional title and message, a one-line text
 * field, and a cancel/confirm row. The length filter applies only when both setEditTextLimitLenght
 * overloads have been used. Confirm passes the trimmed text to the listener and then dismisses.
 * Cancel dismisses first and then calls the listener.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for a name (a new folder's): title, a message (the place, one line, shortened in the
 * middle when asked) and a text field, with an optional length limit.
 */
public class CloudSdkFileInputDialog extends Dialog {

    public interface OnClickBottomListener {
        void onPositiveClick(String content);

        void onNegtiveClick();
    }

    private String mTitle;
    private String mMessage;
    /**
     * Set only by setMessageSingleLineMiddle; no call clears it.
     */
    private boolean mMessageSingleLineMiddle;
    private boolean mLimitLength;
    /**
     * Integer.MAX_VALUE means no length was given, and show() then adds no filter even when the
     * limit is on.
     */
    private int mMaxLength = Integer.MAX_VALUE;
    private OnClickBottomListener mListener;

    public CloudSdkFileInputDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public CloudSdkFileInputDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CloudSdkFileInputDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public CloudSdkFileInputDialog setMessageSingleLineMiddle() {
        mMessageSingleLineMiddle = true;
        return this;
    }

    /**
     * Whether the length limit applies.
     */
    public CloudSdkFileInputDialog setEditTextLimitLenght(boolean limit) {
        mLimitLength = limit;
        return this;
    }

    /**
     * The most characters the name may have, when the limit applies.
     */
    public CloudSdkFileInputDialog setEditTextLimitLenght(int maxLength) {
        mMaxLength = maxLength;
        return this;
    }

    public CloudSdkFileInputDialog setOnClickBottomListener(OnClickBottomListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void show() {
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (mTitle != null) {
            TextView title = new TextView(context);
            title.setText(mTitle);
            title.setTextSize(17);
            title.setGravity(Gravity.CENTER);
            root.addView(title);
        }
        if (mMessage != null) {
            TextView message = new TextView(context);
            message.setText(mMessage);
            if (mMessageSingleLineMiddle) {
                // One line with the middle cut out, so a long place keeps its start and end
                // visible.
                message.setSingleLine(true);
                message.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }
            root.addView(message);
        }
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        // Both settings are needed. For example, true with 20 limits typing to 20 characters, but
        // true alone, or 20 alone, adds no filter.
        if (mLimitLength && mMaxLength != Integer.MAX_VALUE) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        }
        root.addView(input);
        LinearLayout buttons = new LinearLayout(context);
        TextView negative = new TextView(context);
        negative.setText("取消");
        negative.setGravity(Gravity.CENTER);
        // dismiss runs before onNegtiveClick.
        negative.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onNegtiveClick();
            }
        });
        buttons.addView(negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView positive = new TextView(context);
        positive.setText("确定");
        positive.setTextColor(Color.rgb(0x1e, 0x7c, 0xf0));
        positive.setGravity(Gravity.CENTER);
        positive.setOnClickListener(v -> {
            if (mListener != null) {
                // Leading and trailing spaces are dropped, so "  a b " arrives as "a b", and an
                // empty field gives "". The listener runs before dismiss.
                mListener.onPositiveClick(input.getText().toString().trim());
            }
            dismiss();
        });
        buttons.addView(positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        // The content is rebuilt on each show, so the field starts empty every time.
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        super.show();
    }
}

/*
 * Builds and shows a message dialog whose content is made in code. Builder collects texts, flags
 * and a listener. create() copies the width share and the back-key flag into the dialog, then lays
 * out either the custom view or a column of title, message and a button row. show() sizes the
 * window to that share of the screen width, and onBackPressed checks the copied flag. The left
 * button only closes the dialog; the right one calls the listener first and then closes it.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The SDK's message dialog: a title, a message or a custom view, and up to two buttons: left
 * closes it, right runs its listener and closes it. Built with Builder.
 */
public class CloudSdkBaseDialog extends Dialog {

    public interface OnRightClickListener {
        void onRightClick(View button);
    }

    /**
     * Share of the screen width the window takes once shown; create() copies it from the Builder.
     */
    private float mWidthScale = 0.8f;
    /**
     * Read by onBackPressed; when false, the back key leaves the dialog open.
     */
    private boolean mCanBack = true;

    private CloudSdkBaseDialog(Context context) {
        super(context);
        // This must come before any content is set, and create() sets the content only afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Whether the dialog is on screen.
     */
    public boolean isAdded() {
        return isShowing();
    }

    @Override
    public void show() {
        super.show();
        // The width is set on the window's attributes after super.show(). For example, a 1080 px
        // wide screen with the default 0.8 gives 864 px. Only the width is changed.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * mWidthScale);
            window.setAttributes(lp);
        }
    }

    @Override
    public void onBackPressed() {
        if (mCanBack) {
            super.onBackPressed();
        }
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mMessage;
        private String mLeft;
        private String mRight;
        private boolean mShowLeft = true;
        /**
         * create() copies this both to the dialog's own flag and to setCancelable.
         */
        private boolean mCanBack = true;
        private boolean mTouchOutside = true;
        private float mWidthScale = 0.8f;
        /**
         * When set, create() returns early with this view as the whole content. Title, message,
         * button texts and the right-click listener are then not used.
         */
        private View mCustomView;
        private OnRightClickListener mOnRightClickListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setLeft(String left) {
            mLeft = left;
            return this;
        }

        public Builder setRight(String right) {
            mRight = right;
            return this;
        }

        public Builder showLeft(boolean show) {
            mShowLeft = show;
            return this;
        }

        /**
         * Whether the back key closes the dialog.
         */
        public Builder canBack(boolean canBack) {
            mCanBack = canBack;
            return this;
        }

        public Builder setTouchOutside(boolean touchOutside) {
            mTouchOutside = touchOutside;
            return this;
        }

        /**
         * Width as a share of the screen's.
         */
        public Builder setWidthScale(float scale) {
            mWidthScale = scale;
            return this;
        }

        /**
         * Shown in place of title, message and buttons.
         */
        public Builder setCustomView(View view) {
            mCustomView = view;
            return this;
        }

        public Builder setOnRightClickListener(OnRightClickListener listener) {
            mOnRightClickListener = listener;
            return this;
        }

        public CloudSdkBaseDialog create() {
            final CloudSdkBaseDialog dialog = new CloudSdkBaseDialog(mContext);
            dialog.mWidthScale = mWidthScale;
            dialog.mCanBack = mCanBack;
            // Back is handled at two levels: setCancelable covers the framework's cancel, and the
            // dialog's own flag is checked again in onBackPressed.
            dialog.setCancelable(mCanBack);
            dialog.setCanceledOnTouchOutside(mTouchOutside);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }
            if (mCustomView != null) {
                dialog.setContentView(mCustomView);
                return dialog;
            }
            // 16 dp in pixels; at density 2.0 this is 32 px, and the message gets half of it above
            // and below.
            int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setTextSize(17);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.BLACK);
                root.addView(title);
            }
            if (mMessage != null) {
                TextView message = new TextView(mContext);
                message.setText(mMessage);
                message.setPadding(0, pad / 2, 0, pad / 2);
                message.setGravity(Gravity.CENTER);
                root.addView(message);
            }
            LinearLayout buttons = new LinearLayout(mContext);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            if (mShowLeft) {
                // A null text falls back to the default labels, "取消" here and "确定" for the right
                // button.
                TextView left = button(mLeft == null ? "取消" : mLeft);
                left.setOnClickListener(v -> dialog.dismiss());
                // Width 0 with weight 1 lets the buttons share the row equally; with the left one
                // hidden, the right one fills the row.
                buttons.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            TextView right = button(mRight == null ? "确定" : mRight);
            // The listener runs before dismiss, while the dialog is still showing.
            right.setOnClickListener(v -> {
                if (mOnRightClickListener != null) {
                    mOnRightClickListener.onRightClick(v);
                }
                dialog.dismiss();
            });
            buttons.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }

        /**
         * Builds a centered blue text button with 10 dp padding on every side; the caller sets its
         * click action.
         */
        private TextView button(String text) {
            TextView button = new TextView(mContext);
            button.setText(text);
            button.setGravity(Gravity.CENTER);
            int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            button.setPadding(pad, pad, pad, pad);
            button.setTextColor(Color.rgb(0x1e, 0x7c, 0xf0));
            return button;
        }
    }
}

/*
 * Shows a small, non-touchable label popup just above an anchor view and removes it after DURATION
 * milliseconds, using a Handler on the main looper. show cancels any pending dismissal and any
 * popup already on screen before placing a new one. Rapid calls therefore restart the timer
 * instead of stacking popups. dismiss removes both the popup and its pending task, and can be
 * called whether or not the popup is showing.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * 点赞后在按钮上方短暂浮出的“+1”，一秒后自动消失。
 */
public class PopupTip {

    private static final long DURATION = 1000;

    private final PopupWindow window;
    /**
     * Bound to the main looper, so the dismissal runs on the UI thread whichever thread created
     * this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public PopupTip(Context context) {
        TextView text = new TextView(context);
        text.setText(R.string.popup_tip_plus_one);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        // 6dp converted to pixels. It is used as the vertical padding, doubled for the horizontal
        // padding, and used as the corner radius.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        text.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(pad);
        bg.setColor(Color.parseColor("#cc2f8cf0"));
        text.setBackground(bg);
        // The last argument makes the popup non-focusable, so showing it does not take focus from
        // the page.
        window = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setTouchable(false);
    }

    /** 在 anchor 上方显示；parent 是它所在的页面（为 null 或未放进窗口时不显示） */
    public void show(View parent, View anchor) {
        // A popup can only be shown over a parent attached to a window, which is what the window
        // token indicates.
        if (parent == null || anchor == null || parent.getWindowToken() == null) {
            return;
        }
        handler.removeCallbacks(dismissTask);
        if (window.isShowing()) {
            window.dismiss();
        }
        View content = window.getContentView();
        // Measured without limits because the popup has not been laid out yet. The measured size
        // is used to place it.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Example: an anchor at window x 300 and 100 wide, with a label 60 wide, gives x = 300 +
        // (100−60)/2 = 320. y is the anchor's top minus the label's height, so the label sits just
        // above the anchor.
        int x = location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        int y = location[1] - content.getMeasuredHeight();
        window.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        handler.postDelayed(dismissTask, DURATION);
    }

    public void dismiss() {
        handler.removeCallbacks(dismissTask);
        if (window.isShowing()) {
            window.dismiss();
        }
    }
}

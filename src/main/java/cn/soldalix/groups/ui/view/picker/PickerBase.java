/*
 * Base layout for the wheel pickers. It styles and wires wheel views, links the header's cancel
 * and ok buttons to an optional PickerListener, and shows or hides itself through visibility.
 * Subclasses add their own layout first and then call initCommonViews to find the title and button
 * views.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

public class PickerBase extends LinearLayout implements View.OnClickListener {
    private PickerListener listener;
    private TextView titleView;

    public PickerBase(Context context) {
        super(context);
    }

    public PickerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PickerBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface PickerListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Finds the view under root, which must be a WheelNumTextView. It applies the shared text size
     * and colours, turns off wrap-around and registers the listener, so every wheel a subclass
     * binds looks and reports changes the same way.
     */
    public static WheelNumTextView bindWheel(View root, int id, OnWheelChangedListener l, Resources res) {
        WheelNumTextView textView = (WheelNumTextView) root.findViewById(id);
        textView.setTextSize(res.getDimensionPixelSize(R.dimen.ts_32));
        textView.setCyclic(false);
        textView.setItemTextColor(res.getColor(R.color.wheel_item_text));
        textView.setValueTextColor(res.getColor(R.color.wheel_value_text));
        textView.addChangedListener(l);
        return textView;
    }

    /**
     * 隐藏控件
     */
    public void dismiss() {
        if (isPickerShowing()) {
            // Hiding is posted to the view's message queue, and visibility is checked again when
            // it runs because it may have changed in between.
            post(new Runnable() {
                @Override
                public void run() {
                    if (isPickerShowing()) {
                        hide();
                    }
                }
            });
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    protected void initCommonViews() {
        // Needs title_text, cancel and ok to be in this layout already; setTitleText does nothing
        // before this runs.
        titleView = (TextView) findViewById(R.id.title_text);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    /**
     * 当前控件是否处于显示状态
     *
     * @return 显示状态返回<b>true</b>，否则返回<b>false</b>.
     */
    public boolean isPickerShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        // If a view in the window holds focus and hideSoftInputFromWindow returns true, showing
        // waits 100 ms so the keyboard can go away first; otherwise the picker becomes visible at
        // once.
        final View root = getRootView();
        if (root != null) {
            View focused = root.findFocus();
            if (focused != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setVisibility(VISIBLE);
                        }
                    }, 100);
                    return;
                }
            }
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no listener is set.
        switch (v.getId()) {
            case R.id.cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.ok:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
    }

    public void setPickerEventListener(PickerListener listener) {
        this.listener = listener;
    }

    /**
     * 设置标题
     */
    public void setTitleText(String title) {
        if (titleView != null) {
            this.titleView.setText(title);
        }
    }
}

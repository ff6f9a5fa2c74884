/*
 * Selection-mode title bar built in code: a cancel text, a centred title and a select-all text on
 * the right. A click on the right text calls onSelectAllClick or onUnSelectAllClick depending on
 * mAllSelected. Only refreshShowText and showSelectedAllText change mAllSelected, so the caller
 * should call refreshShowText after each selection change to keep the label and the callback in
 * step.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar of a list in selection mode: "取消" on the left, the selection count as title, and
 * on the right a text that selects all, or, once everything is selected, selects nothing.
 */
public class CloudSdkSelectedTitleBar extends RelativeLayout {

    public interface OnSelectAllClickListener {
        void onSelectAllClick(View v);

        void onUnSelectAllClick(View v);
    }

    private TextView mTvCancel;
    private TextView mTvTitle;
    private TextView mTvSelectAll;
    private String mSelectedAllText = "全选";
    private String mUnSelectedText = "全不选";
    /**
     * Chooses both the right label and which callback a click fires; it flips only through
     * refreshShowText or showSelectedAllText.
     */
    private boolean mAllSelected;
    private OnSelectAllClickListener mSelectAllClickListener;

    public CloudSdkSelectedTitleBar(Context context) {
        this(context, null);
    }

    public CloudSdkSelectedTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudSdkSelectedTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // The minimum height is three paddings: 3 × 16dp = 48dp.
        setMinimumHeight(pad * 3);
        setBackgroundColor(Color.WHITE);

        mTvCancel = text(context, "取消", 15);
        mTvCancel.setPadding(pad, 0, pad, 0);
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        left.addRule(ALIGN_PARENT_LEFT);
        addView(mTvCancel, left);

        mTvTitle = text(context, null, 17);
        mTvTitle.setTextColor(Color.BLACK);
        LayoutParams title = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        title.addRule(CENTER_IN_PARENT);
        addView(mTvTitle, title);

        mTvSelectAll = text(context, mSelectedAllText, 15);
        mTvSelectAll.setPadding(pad, 0, pad, 0);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        addView(mTvSelectAll, right);
        // With no listener set, a click on the right text does nothing.
        mTvSelectAll.setOnClickListener(v -> {
            if (mSelectAllClickListener == null) {
                return;
            }
            if (mAllSelected) {
                mSelectAllClickListener.onUnSelectAllClick(v);
            } else {
                mSelectAllClickListener.onSelectAllClick(v);
            }
        });
    }

    /**
     * Every text starts in the blue accent colour; the constructor then turns the title black.
     */
    private TextView text(Context context, String value, int sp) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(Color.parseColor("#0060E6"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Title of the count, e.g. "已选择3个".
     */
    public void setTitleHaveBeenSelected(int count) {
        mTvTitle.setText("已选择" + count + "个");
    }

    /**
     * Text the right end shows while everything is selected.
     */
    public void setUnSelectedText(String text) {
        // The new label is stored for later and is shown at once only if the bar is already in the
        // all-selected state.
        mUnSelectedText = text;
        if (mAllSelected) {
            mTvSelectAll.setText(text);
        }
    }

    public void setCancelTextClickListener(OnClickListener listener) {
        mTvCancel.setOnClickListener(listener);
    }

    public void setSelectAllClickListener(OnSelectAllClickListener listener) {
        mSelectAllClickListener = listener;
    }

    /**
     * Switches the right text: select nothing once all of total are selected, else select all.
     */
    public void refreshShowText(int selected, int total) {
        // Requiring total > 0 means an empty list (0 of 0) keeps offering select-all. For example,
        // 3 of 3 switches to the unselect text, and 2 of 3 reverts to select-all.
        if (total > 0 && selected >= total) {
            mAllSelected = true;
            mTvSelectAll.setText(mUnSelectedText);
        } else {
            showSelectedAllText();
        }
    }

    /**
     * Also resets the state, so the next click asks for select-all even if the caller has not
     * refreshed counts.
     */
    public void showSelectedAllText() {
        mAllSelected = false;
        mTvSelectAll.setText(mSelectedAllText);
    }
}

/*
 * Shows a list, or a status panel over it, and setStatus switches between them. The constructor
 * builds one hidden panel with a spinner, an image, a text and a refresh button. After inflation
 * the panel is added after the list's children. Each setStatus hides or shows those children,
 * shows only the panel parts that state uses, and brings the panel to the front. Calls from other
 * threads are posted to the main thread first.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.common.R;

/**
 * Holds a list (its children from the layout) and covers it with one of three states: loading,
 * empty (with a text) or failed with a refresh button. NONE shows the list. setStatus may be called
 * from any thread.
 */
public class CloudSdkCommonMultiStatusLayout extends FrameLayout {

    public enum Status {
        NONE, LOADING, EMPTY, REFRESH
    }

    private LinearLayout mStatusView;
    private ProgressBar mProgressBar;
    private ImageView mIvStatus;
    private TextView mTvStatus;
    private TextView mBtnRefresh;
    private String mEmptyText = "暂无内容";
    /**
     * The state last set; setEmptyText reads it to decide whether to change the text shown now.
     */
    private Status mStatus = Status.NONE;

    public CloudSdkCommonMultiStatusLayout(Context context) {
        this(context, null);
    }

    public CloudSdkCommonMultiStatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudSdkCommonMultiStatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mStatusView = new LinearLayout(context);
        mStatusView.setOrientation(LinearLayout.VERTICAL);
        mStatusView.setGravity(Gravity.CENTER);
        // A clickable panel takes the touches, so taps do not reach the list hidden under it.
        mStatusView.setClickable(true);
        mProgressBar = new ProgressBar(context);
        mStatusView.addView(mProgressBar);
        mIvStatus = new ImageView(context);
        // A square ten paddings wide, so 120 dp.
        mStatusView.addView(mIvStatus, new LinearLayout.LayoutParams(pad * 10, pad * 10));
        mTvStatus = new TextView(context);
        mTvStatus.setTextColor(Color.GRAY);
        mTvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvStatus.setGravity(Gravity.CENTER);
        mTvStatus.setPadding(0, pad, 0, pad);
        mStatusView.addView(mTvStatus);
        mBtnRefresh = new TextView(context);
        mBtnRefresh.setText("刷新");
        mBtnRefresh.setTextColor(Color.parseColor("#0060E6"));
        mBtnRefresh.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mBtnRefresh.setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
        mStatusView.addView(mBtnRefresh);
        mStatusView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the layout's children are added, so the panel comes after them and draws on
        // top.
        attachStatusView();
    }

    private void attachStatusView() {
        // The parent check lets this run many times, from onFinishInflate and from every
        // setStatus. Adding a view that already has a parent would throw.
        if (mStatusView.getParent() == null) {
            addView(mStatusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setEmptyText(String text) {
        // Kept for later EMPTY states; the visible text changes only if EMPTY is showing now.
        mEmptyText = text;
        if (mStatus == Status.EMPTY) {
            mTvStatus.setText(text);
        }
    }

    public void setRefreshBtnClickListener(OnClickListener listener) {
        mBtnRefresh.setOnClickListener(listener);
    }

    public void setStatus(final Status status) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // the main looper's handler, not View.post: a view not yet attached keeps a posted action in a queue
            // that the main thread runs when it attaches, and one added from another thread meanwhile was lost
            new Handler(Looper.getMainLooper()).post(() -> setStatus(status));
            return;
        }
        // A null status is treated as NONE.
        mStatus = status == null ? Status.NONE : status;
        // Also attaches the panel for a layout built in code, where onFinishInflate does not run.
        attachStatusView();
        boolean showContent = mStatus == Status.NONE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mStatusView) {
                // INVISIBLE rather than GONE keeps the covered children's size in the layout.
                child.setVisibility(showContent ? VISIBLE : INVISIBLE);
            }
        }
        mStatusView.setVisibility(showContent ? GONE : VISIBLE);
        mProgressBar.setVisibility(mStatus == Status.LOADING ? VISIBLE : GONE);
        // The image shows only for EMPTY and REFRESH, the button only for REFRESH, and the spinner
        // only for LOADING.
        mIvStatus.setVisibility(mStatus == Status.EMPTY || mStatus == Status.REFRESH ? VISIBLE : GONE);
        mBtnRefresh.setVisibility(mStatus == Status.REFRESH ? VISIBLE : GONE);
        switch (mStatus) {
            case LOADING:
                mTvStatus.setText("加载中...");
                break;
            case EMPTY:
                mIvStatus.setImageResource(R.drawable.cloud_sdk_ic_empty);
                mTvStatus.setText(mEmptyText);
                break;
            case REFRESH:
                mIvStatus.setImageResource(R.drawable.cloud_sdk_ic_net_error);
                mTvStatus.setText("网络异常，请刷新重试");
                break;
            // For NONE the panel is gone, so its text is left as it was.
            default:
                break;
        }
        // Keeps the panel above any children added after it was attached.
        mStatusView.bringToFront();
    }
}

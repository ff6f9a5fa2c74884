/*
 * Turns a vertical drag on a scrolling child into a pull-to-refresh or load-more gesture.
 * onInterceptTouchEvent watches the moves and takes the gesture over only when the content is
 * already at the top or bottom edge. onTouchEvent then moves the content by half the finger
 * distance and updates a header or footer label. On release past 60dp it holds the content at
 * 60dp, marks the layout as refreshing and calls the listener. Until stopRefresh clears
 * mRefreshing, no new gesture is intercepted. mDownY, mDragging and mDirection carry one gesture
 * from the intercept step into the touch step.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling child (a list). Pulling down at the top asks for a refresh (onDownRefresh),
 * pulling up at the bottom asks for the next page (onUpRefresh); each direction can be switched
 * off. The caller ends the refresh with stopRefresh, from any thread.
 */
public class CloudSdkPullRefreshLayout extends FrameLayout {

    public interface onRefreshListener {
        void onDownRefresh();

        void onUpRefresh();
    }

    /**
     * The content moves half as far as the finger. With a 60dp trigger, the finger must travel
     * 120dp before a release refreshes.
     */
    private static final float DRAG_RATE = 0.5f;

    private onRefreshListener mListener;
    private boolean mPullDownEnable = true;
    private boolean mPullUpEnable = true;
    /**
     * Set when a release triggers the listener and cleared only by stopRefresh; while it is true,
     * onInterceptTouchEvent passes every event to the child.
     */
    private boolean mRefreshing;
    /**
     * A move must exceed this platform slop before it counts as a pull, so taps and small jitters
     * still reach the list.
     */
    private final int mTouchSlop;
    private final int mTriggerDistance;
    private float mDownY;
    private boolean mDragging;
    private int mDirection; // 1 down, -1 up
    private final TextView mHeader;
    private final TextView mFooter;

    public CloudSdkPullRefreshLayout(Context context) {
        this(context, null);
    }

    public CloudSdkPullRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudSdkPullRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp serves both as the release threshold and as the height of the header and footer. At
        // density 3 this is 180px.
        mTriggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        mHeader = indicator(context);
        mFooter = indicator(context);
    }

    private TextView indicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setVisibility(GONE);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutParams header = new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerDistance, Gravity.TOP);
        addView(mHeader, header);
        LayoutParams footer = new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerDistance, Gravity.BOTTOM);
        addView(mFooter, footer);
    }

    public void setOnRefresh(onRefreshListener listener) {
        mListener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        mPullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        mPullUpEnable = enable;
    }

    /**
     * Ends the running refresh after delay ms (the list springs back).
     */
    public void stopRefresh(long delay) {
        // The reset is posted to the view's message queue, so it runs on the UI thread. It puts
        // the content back at 0 and hides both indicators.
        postDelayed(() -> {
            mRefreshing = false;
            View content = getContent();
            if (content != null) {
                content.setTranslationY(0);
            }
            mHeader.setVisibility(GONE);
            mFooter.setVisibility(GONE);
        }, delay);
    }

    /**
     * Returns the first child that is neither indicator, or null if the layout holds only the
     * header and footer.
     */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        // With no content, a refresh in progress or the view disabled, nothing is intercepted and
        // the child handles the touch itself.
        if (content == null || mRefreshing || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // A down event is never intercepted, so the child still receives it; only the
                // start Y is recorded.
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // A pull down counts only when downward pulls are enabled and the content cannot
                // scroll up any further, that is, it is already at the top. The pull-up branch
                // mirrors this at the bottom.
                if (dy > mTouchSlop && mPullDownEnable && !content.canScrollVertically(-1)) {
                    mDragging = true;
                    mDirection = 1;
                } else if (dy < -mTouchSlop && mPullUpEnable && !content.canScrollVertically(1)) {
                    mDragging = true;
                    mDirection = -1;
                }
                break;
            default:
                // Up, cancel and any other action end the gesture without taking it over.
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        // Touches that reach here without an intercepted drag get FrameLayout's default handling.
        if (!mDragging || content == null) {
            return super.onTouchEvent(ev);
        }
        float offset = (ev.getY() - mDownY) * DRAG_RATE;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mDirection > 0) {
                    // The offset is clamped to the pull direction. A finger that reverses past its
                    // start leaves the content at 0 instead of moving it the other way.
                    offset = Math.max(0, offset);
                    mHeader.setVisibility(VISIBLE);
                    mHeader.setText(offset >= mTriggerDistance ? "松开刷新" : "下拉刷新");
                } else {
                    offset = Math.min(0, offset);
                    mFooter.setVisibility(VISIBLE);
                    mFooter.setText(-offset >= mTriggerDistance ? "松开加载更多" : "上拉加载更多");
                }
                content.setTranslationY(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Only a lift (ACTION_UP) can trigger, never a cancel. Multiplying by mDirection
                // makes the test work both ways: -130 * -1 = 130 passes against a threshold of
                // 120.
                boolean trigger = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && offset * mDirection >= mTriggerDistance;
                // Without a listener, even a long pull springs back and mRefreshing stays false.
                if (trigger && mListener != null) {
                    mRefreshing = true;
                    if (mDirection > 0) {
                        // The content is held exactly at the trigger distance so the indicator
                        // stays visible until stopRefresh.
                        content.setTranslationY(mTriggerDistance);
                        mHeader.setText("正在刷新...");
                        mListener.onDownRefresh();
                    } else {
                        content.setTranslationY(-mTriggerDistance);
                        mFooter.setText("正在加载...");
                        mListener.onUpRefresh();
                    }
                } else {
                    content.setTranslationY(0);
                    mHeader.setVisibility(GONE);
                    mFooter.setVisibility(GONE);
                }
                return true;
            default:
                return true;
        }
    }
}

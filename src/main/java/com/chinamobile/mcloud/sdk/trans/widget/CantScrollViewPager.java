/*
 * A ViewPager whose swipe paging stays off until setCanScroll(true) is called; page changes made
 * in code are unaffected.
 */
package com.chinamobile.mcloud.sdk.trans.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CantScrollViewPager extends ViewPager {
    public boolean isCanScroll = false;

    public CantScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public CantScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, the pager neither intercepts nor consumes touches, so children
        // and parents receive them. The && also skips the super call entirely in that case.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }

    public void setCanScroll(boolean canScroll){
        isCanScroll = canScroll;
    }
}

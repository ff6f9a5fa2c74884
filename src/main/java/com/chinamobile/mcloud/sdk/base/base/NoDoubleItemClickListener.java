package com.chinamobile.mcloud.sdk.base.base;

import android.view.View;

/**
 * A list item click listener that ignores a click coming too soon after the last one it passed on.
 */
public abstract class NoDoubleItemClickListener implements RecyclerBaseAdapter.OnItemClickListener {

    private long lastClickTime;

    @Override
    public void onItemClick(View view, int position) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= NoDoubleClickListener.MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleItemClick(view, position);
        }
    }

    public abstract void onNoDoubleItemClick(View view, int position);
}

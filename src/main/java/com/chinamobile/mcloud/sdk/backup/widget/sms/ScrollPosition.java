/*
 * Captures a list's scroll state as two values: the adapter position of the first visible row and
 * that row's top pixel offset. It works for either a ListView or a RecyclerView. The offset is
 * negative when the row is partly scrolled above the top edge.
 */
package com.chinamobile.mcloud.sdk.backup.widget.sms;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

public class ScrollPosition {
    private int firstVisiblePosition;
    private int topDistance;

    public static ScrollPosition getCurrentScrollPosition(ListView listView) {
        ScrollPosition scrollPosition = new ScrollPosition();
        scrollPosition.setFirstVisiblePosition(listView.getFirstVisiblePosition());
        View topView = listView.getChildAt(0);
        // With no child, the offset falls back to 0, while the position still comes from
        // getFirstVisiblePosition.
        scrollPosition.setTopDistance(topView != null ? topView.getTop() : 0);
        return scrollPosition;
    }

    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    public int getTopDistance() {
        return topDistance;
    }

    public void setFirstVisiblePosition(int firstVisiblePosition) {
        this.firstVisiblePosition = firstVisiblePosition;
    }

    public void setTopDistance(int topDistance) {
        this.topDistance = topDistance;
    }

    @Override
    public String toString() {
        return "ScrollPosition [firstVisiblePosition=" + firstVisiblePosition + ", topDistance=" + topDistance + "]";
    }

    public static ScrollPosition getCurrentScrollPosition(RecyclerView recyclerView) {
        ScrollPosition scrollPosition = new ScrollPosition();

        // A layout manager must already be set on the RecyclerView. Child 0 is the first child the
        // layout manager holds, and getPosition maps it to its adapter position.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        View topView = layoutManager.getChildAt(0);
        // With no child the offset and the position both fall back to 0.
        int top  = topView != null ? topView.getTop() : 0;
        scrollPosition.setFirstVisiblePosition(topView != null ? layoutManager.getPosition(topView) : 0);
        scrollPosition.setTopDistance(top);
        return scrollPosition;
    }


}

/*
 * Adapts AbsListView scrolling into one callback that also says whether the list's last row is
 * fully visible. The listener is called on every scroll event and must not be null.
 */
package cn.soldalix.groups.ui.view;

import android.widget.AbsListView;

/**
 * 列表滚动时告诉 ScrollListener 是否已滚到底（最后一项完全露出）。
 */
public class ListScrollHelper implements AbsListView.OnScrollListener {

    public interface ScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
                      boolean isAtBottom);
    }

    private final ScrollListener listener;

    public ListScrollHelper(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean atBottom = false;
        // Scrolled to the bottom only when the last item is among the visible ones and the last
        // child's bottom lies within the height minus the bottom padding. With a height of 800, no
        // padding and a bottom of 820, the result is false.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            android.view.View last = view.getChildAt(view.getChildCount() - 1);
            atBottom = last != null && last.getBottom() <= view.getHeight() - view.getPaddingBottom();
        }
        listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, atBottom);
    }
}

package cn.soldalix.groups.ui.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * Tells a ScrollableLayout whether the list of the page shown is at its top: only then does a
 * downward drag pull the layout's header back in.
 */
public class ScrollableHelper {

    /** A page of the layout: the list that scrolls under the header. */
    public interface ScrollCallback {
        View getScrollableView();
    }

    private ScrollCallback scrollCallback;

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    /** True when the page's list shows its first row from the top (or there is no list). */
    public boolean isTop() {
        View view = scrollCallback == null ? null : scrollCallback.getScrollableView();
        if (view == null) {
            return true;
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (list.getChildCount() == 0) {
                return true;
            }
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return !view.canScrollVertically(-1);
    }
}

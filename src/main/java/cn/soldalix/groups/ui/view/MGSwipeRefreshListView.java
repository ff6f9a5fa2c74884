/*
 * Wraps a ListView it creates itself inside a SwipeRefreshLayout, and acts as both the layout's
 * refresh listener and the list's scroll listener. A pull-down goes to
 * OnRefreshListener.onRefresh. A scroll that brings the end within callPullUpDistance items sets
 * loadingMore, shows the footer spinner and calls onLoadMore. No further load-more fires until
 * onLoadComplete, setNoMore or a reset clears that flag. Each start and end is also reported
 * through onRefreshStateChanged, and the owner's scroll listener is stored and forwarded, not
 * installed on the list.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView under a pull-to-refresh layout. Pulling down asks the listener to refresh; scrolling
 * near the end (setCallPullUpWhileScrollTo items before it) asks it to load more while that is
 * allowed, showing a loading footer until onLoadComplete.
 */
public class MGSwipeRefreshListView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {

    public enum State {
        IDLE, REFRESHING, LOADING_MORE
    }

    /**
     * Not SwipeRefreshLayout.OnRefreshListener, which this class implements itself; this interface
     * receives the view and the load-more calls.
     */
    public interface OnRefreshListener {
        void onRefresh(MGSwipeRefreshListView view);

        void onLoadMore(MGSwipeRefreshListView view);

        /**
         * A no-op by default, so listeners that only need refresh and load-more do not have to
         * implement it.
         */
        default void onRefreshStateChanged(MGSwipeRefreshListView view, boolean refreshing, State state) {
        }
    }

    private final ListView listView;
    private final LinearLayout footer;
    private final ProgressBar footerProgress;
    private final TextView footerText;
    private OnRefreshListener listener;
    private AbsListView.OnScrollListener scrollListener;
    private boolean canLoadMore;
    private boolean loadingMore;
    /**
     * Never below 1, because setCallPullUpWhileScrollTo clamps it.
     */
    private int callPullUpDistance = 1;
    private boolean emptyHeaderLayout;

    public MGSwipeRefreshListView(Context context) {
        this(context, null);
    }

    public MGSwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        // Gets the platform list id, so a lookup by android.R.id.list finds this list.
        listView.setId(android.R.id.list);
        addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footer.addView(footerProgress);
        footerText = new TextView(context);
        footerText.setPadding(pad, 0, 0, 0);
        footer.addView(footerText);
        footer.setVisibility(View.GONE);
        // Added once and only shown or hidden afterwards. false makes the row unselectable, and
        // the row is counted in onScroll's totalItemCount.
        listView.addFooterView(footer, null, false);
        // This view stays the list's scroll listener; setOnScrollListener below only records a
        // listener to forward to.
        listView.setOnScrollListener(this);
        // super is required here, because this class's own setOnRefreshListener takes the other
        // interface and only stores it.
        super.setOnRefreshListener(this);
    }

    /** The load-more row under the list. */
    public View getFooterView() {
        return footer;
    }

    public ListView getRefreshableView() {
        return listView;
    }

    /** The rows of the inner list. */
    public void setAdapter(android.widget.ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /** Row clicks of the inner list (positions count its header rows). */
    public void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener l) {
        listView.setOnItemClickListener(l);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        listener = l;
    }

    /** Scroll events go on to this listener too. */
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        scrollListener = l;
    }

    public void setCanRefresh(boolean canRefresh) {
        // SwipeRefreshLayout ignores pull gestures while it is disabled.
        setEnabled(canRefresh);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        // Turning load-more off leaves the footer as it is. Turning it on clears any end-of-list
        // text and shows the footer only while a load is in progress.
        this.canLoadMore = canLoadMore;
        if (canLoadMore) {
            footerText.setText(null);
            footer.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the end of the list: the given text, or nothing when null. */
    public void setNoMore(CharSequence text) {
        canLoadMore = false;
        loadingMore = false;
        footerProgress.setVisibility(View.GONE);
        footerText.setText(text);
        footer.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setLoadMoreVisible(boolean visible) {
        // Changes only the footer's visibility; loadingMore is untouched, so this neither starts
        // nor ends a load.
        footerProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        footer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCallPullUpWhileScrollTo(int itemsBeforeEnd) {
        callPullUpDistance = Math.max(1, itemsBeforeEnd);
    }

    /** Whether the list keeps room for a header while it is empty. */
    public void setEmptyHeaderLayout(boolean emptyHeaderLayout) {
        this.emptyHeaderLayout = emptyHeaderLayout;
    }

    public boolean isEmptyHeaderLayout() {
        return emptyHeaderLayout;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void onRefreshComplete() {
        // Ends only the pull-down spinner; a load-more in progress keeps loadingMore set.
        setRefreshing(false);
        if (listener != null) {
            listener.onRefreshStateChanged(this, false, State.IDLE);
        }
    }

    public void completeRefresh() {
        onRefreshComplete();
    }

    public void onLoadComplete() {
        // Clearing the flag is what lets onScroll fire the next load-more.
        loadingMore = false;
        footerProgress.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
        if (listener != null) {
            listener.onRefreshStateChanged(this, false, State.IDLE);
        }
    }

    public void finishLoading() {
        onLoadComplete();
        setRefreshing(false);
    }

    /** Ends a pull-down and a load-more that are under way. */
    public void stopRefresh() {
        finishLoading();
    }

    /** Back to idle for a new list: nothing under way, no end-of-list text. */
    public void resetState() {
        finishLoading();
        footerText.setText(null);
    }

    public void reset() {
        resetState();
    }

    @Override
    public void onRefresh() {
        if (listener != null) {
            listener.onRefreshStateChanged(this, true, State.REFRESHING);
            listener.onRefresh(this);
        } else {
            // With no listener, nothing would ever end the refresh, so the spinner stops at once.
            setRefreshing(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Example: with a distance of 1, 20 rows plus the footer give a totalItemCount of 21. With
        // firstVisibleItem 12 and 8 rows visible, 20 >= 20 fires. totalItemCount > 1 keeps a list
        // that holds only the footer from firing. The loadingMore flag stops further scroll events
        // from firing again.
        if (canLoadMore && !loadingMore && !isRefreshing() && listener != null && totalItemCount > 1
                && firstVisibleItem + visibleItemCount >= totalItemCount - callPullUpDistance) {
            loadingMore = true;
            footerText.setText(null);
            footerProgress.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);
            listener.onRefreshStateChanged(this, true, State.LOADING_MORE);
            listener.onLoadMore(this);
        }
    }
}

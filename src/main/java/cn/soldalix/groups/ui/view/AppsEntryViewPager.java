/*
 * Splits a flat list of items into pages of four columns and a set number of rows, with one
 * GridView per page. setData copies the list, stores the layout options and installs a fresh
 * PagesAdapter, so every change rebuilds all pages. Each page slices its share of the list, and
 * its ItemsAdapter builds item views through the ValueGetter. The pager measures its pages itself
 * so it can wrap its height around the tallest one. An item click reports the pager, the page
 * grid, the item view, the position within that page and the item.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.utils.ImageLoader;

/**
 * 应用入口：分页的网格，每页 rows 行 x 4 列（默认 2 行，PAGE_SIZE 个）。每项一个图标和名称，
 * 名称、图标、角标由 ValueGetter 从数据里取；点一项回调 OnAppClickListener。
 */
public class AppsEntryViewPager extends ViewPager {

    public static final int PAGE_SIZE = 8;
    private static final int COLUMNS = 4;

    public interface OnAppClickListener {
        void onAppClick(AppsEntryViewPager pager, GridView gridView, View itemView, int position, Object item);
    }

    /** 从一项数据里取显示的内容；getIcon 为 0 时不显示图标 */
    public interface ValueGetter<T> {
        String getTitle(T item);

        int getIcon(T item);

        String getBadge(T item);

        String getTypeText(T item);

        String getSubtitle(T item);
    }

    /**
     * Holds a copy of the last list given, so later additions or removals in the caller's list
     * don't show until the next setData.
     */
    private final List<Object> items = new ArrayList<Object>();
    private ValueGetter valueGetter;
    private OnAppClickListener listener;
    /**
     * Package-private so AppsEntryPanel can reuse the current layout and subtitle settings when it
     * changes only the row count.
     */
    int gridLayoutId;
    boolean showSubtitle;
    private int rows = 2;

    public AppsEntryViewPager(Context context) {
        super(context);
    }

    public AppsEntryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the pages right away so existing item views pick up the new getter.
     */
    public void setValueGetter(ValueGetter getter) {
        this.valueGetter = getter;
        refresh();
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the current layout, subtitle flag and row count and only swaps the items.
     */
    public void setList(List<?> list) {
        setData(list, gridLayoutId, showSubtitle, rows);
    }

    /**
     * @param gridLayoutId 每页网格的布局（根为 GridView）；0 用默认网格
     * @param showSubtitle 名称下是否显示副标题
     * @param rows         每页行数
     */
    public void setData(List<?> list, int gridLayoutId, boolean showSubtitle, int rows) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        this.gridLayoutId = gridLayoutId;
        this.showSubtitle = showSubtitle;
        // A row count of zero or less falls back to 2.
        this.rows = rows > 0 ? rows : 2;
        refresh();
    }

    int getPageSize() {
        return rows * COLUMNS;
    }

    int getPageCount() {
        // Ceiling division: 9 items at 8 per page give (9 + 7) / 8 = 2 pages, 8 items give 1, and
        // an empty list gives 0.
        return (items.size() + getPageSize() - 1) / getPageSize();
    }

    private void refresh() {
        setAdapter(new PagesAdapter());
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrap content: as tall as the tallest page.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Only pages attached as children are measured, which in a ViewPager are the current
            // page and its neighbours within the offscreen limit.
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // AT_MOST: a GridView measured UNSPECIFIED reports one row only.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // With no attached pages the original height spec passes through unchanged.
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            final GridView grid;
            // A custom layout must have a GridView as its root, since the inflated view is cast
            // directly. The default grid gets 4 columns and 8dp row spacing.
            if (gridLayoutId != 0) {
                grid = (GridView) LayoutInflater.from(getContext()).inflate(gridLayoutId, container, false);
            } else {
                grid = new GridView(getContext());
                grid.setNumColumns(COLUMNS);
                grid.setVerticalSpacing(dp(8));
            }
            // With 10 items at 8 per page, page 1 covers indexes 8 to 9; the min keeps the last
            // page from running past the end.
            int from = page * getPageSize();
            final List<Object> pageItems = items.subList(from, Math.min(items.size(), from + getPageSize()));
            grid.setAdapter(new ItemsAdapter(pageItems));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position counts from the start of this page, and pageItems gives the
                    // matching item without recomputing the offset.
                    if (listener != null) {
                        listener.onAppClick(AppsEntryViewPager.this, grid, view, position, pageItems.get(position));
                    }
                }
            });
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is its grid view, which matches the identity check in
            // isViewFromObject.
            container.removeView((View) object);
        }
    }

    private class ItemsAdapter extends BaseAdapter {
        private final List<Object> pageItems;

        ItemsAdapter(List<Object> pageItems) {
            this.pageItems = pageItems;
        }

        @Override
        public int getCount() {
            return pageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return pageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a new item view: a 44dp icon above a single-line title, plus a
            // subtitle line when it applies.
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(0, dp(8), 0, dp(8));
            Object data = pageItems.get(position);
            ImageView icon = new ImageView(getContext());
            item.addView(icon, new LinearLayout.LayoutParams(dp(44), dp(44)));
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setSingleLine();
            item.addView(title);
            if (valueGetter != null) {
                int res = valueGetter.getIcon(data);
                if (res != 0) {
                    ImageLoader.displayResource(getContext(), res, icon);
                }
                String badge = valueGetter.getBadge(data);
                String text = valueGetter.getTitle(data);
                // A badge is appended in parentheses, so a title "Mail" with badge "3" shows "Mail
                // (3)"; a null or empty badge leaves the title as it is.
                title.setText(badge == null || badge.length() == 0 ? text : text + " (" + badge + ")");
                String subtitle = valueGetter.getSubtitle(data);
                // The subtitle line is added only when subtitles are on and the getter returns
                // non-empty text.
                if (showSubtitle && subtitle != null && subtitle.length() > 0) {
                    TextView sub = new TextView(getContext());
                    sub.setGravity(Gravity.CENTER);
                    sub.setSingleLine();
                    sub.setText(subtitle);
                    item.addView(sub);
                }
            } else {
                // Without a getter the item's own string form is shown; String.valueOf turns a
                // null item into "null".
                title.setText(String.valueOf(data));
            }
            return item;
        }
    }
}

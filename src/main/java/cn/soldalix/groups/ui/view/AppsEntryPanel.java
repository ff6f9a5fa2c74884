/*
 * Stacks an AppsEntryViewPager above a row of page dots. Both setApps variants hand the list to
 * the pager and then redraw the dots. A page-change listener also redraws them on every swipe, so
 * the dot row follows the pager's page count and current page.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 应用入口面板：上面是分页的应用网格（AppsEntryViewPager），下面是页码圆点（只有一页时不显示）。
 */
public class AppsEntryPanel extends LinearLayout {

    private AppsEntryViewPager viewPager;
    private LinearLayout dots;

    public AppsEntryPanel(Context context) {
        super(context);
        init();
    }

    public AppsEntryPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppsEntryPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void init() {
        setOrientation(VERTICAL);
        viewPager = new AppsEntryViewPager(getContext());
        // The pager gets a generated id because the framework saves and restores view state only
        // for views that have an id.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dots = new LinearLayout(getContext());
        dots.setGravity(Gravity.CENTER);
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, dp(16)));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    public AppsEntryViewPager getViewPager() {
        return viewPager;
    }

    /** 显示这些应用，每页 pageSize 个（按 4 列分行） */
    public void setApps(List<?> apps, int pageSize) {
        // Converts items per page into rows of four, rounding up: pageSize 8 gives 2 rows, 5 gives
        // 2, and 0 gives 1 through the max. The grid layout and subtitle flag keep the pager's
        // current values.
        viewPager.setData(apps, viewPager.gridLayoutId, viewPager.showSubtitle, Math.max(1, (pageSize + 3) / 4));
        updateDots();
    }

    /** 显示这些应用并翻到第 pageIndex 页（当前应用 currentApp 所在的页） */
    public void setApps(List<?> apps, String currentApp, int pageIndex) {
        viewPager.setList(apps);
        // An index outside the new page range is ignored and no page is selected explicitly.
        if (pageIndex >= 0 && pageIndex < viewPager.getPageCount()) {
            viewPager.setCurrentItem(pageIndex, false);
        }
        updateDots();
    }

    /**
     * Rebuilds every dot from scratch. With 3 pages and page 1 current, the middle dot is dark
     * grey and the others light; with one page or none the row is hidden and left empty.
     */
    private void updateDots() {
        dots.removeAllViews();
        int count = viewPager.getPageCount();
        dots.setVisibility(count > 1 ? VISIBLE : GONE);
        for (int i = 0; i < count && count > 1; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == viewPager.getCurrentItem() ? Color.parseColor("#999999") : Color.parseColor("#dddddd"));
            dot.setBackground(shape);
            LayoutParams lp = new LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            dots.addView(dot, lp);
        }
    }
}

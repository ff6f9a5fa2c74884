/*
 * Tabs are TextViews in a single horizontal LinearLayout inside the scroll view.
 * notifyDataSetChanged builds them from the adapter and updateTabStyles restyles them. No tabs
 * appear until setViewPager, which registers a page listener that tracks the current page and
 * scroll offset, repaints, and forwards each event to the listener set by setOnPageChangeListener.
 * onDraw paints an optional bottom divider and an indicator that slides from the current tab to
 * the next while a page scrolls. Changing the width mode rebuilds every tab; colour, size and caps
 * changes only restyle them.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 上方的一排标签：标签文字取自 PagerAdapter.getPageTitle，点标签切页，当前页的标签下有一条指示线，
 * 文字变为选中色。setShouldExpand(true) 时标签平分宽度；setTabWidth 给每个标签固定宽度。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * Receives every pager event after the strip has updated itself.
     */
    private ViewPager.OnPageChangeListener delegateListener;
    /**
     * Page and fraction from the latest onPageScrolled; currentOffset, in the range 0 to 1, is how
     * far the view has moved toward the next page.
     */
    private int currentPosition;
    private float currentOffset;
    private boolean allCaps = true;
    private boolean shouldExpand;
    private boolean drawLine = true;
    private int indicatorHeight;
    private int textColor = Color.parseColor("#666666");
    private int selectTextColor = Color.parseColor("#2f8cf0");
    private int textSize;
    private int tabWidth;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill-viewport stretches the tab row to the strip's width when the tabs are narrower,
        // which the equal shares of shouldExpand depend on.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the divider and indicator would never
        // be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        // Stored in pixels, because updateTabStyles applies it with COMPLEX_UNIT_PX.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        indicatorPaint.setColor(selectTextColor);
        linePaint.setColor(Color.parseColor("#1a000000"));
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This repaints on every frame of a swipe, while tab colours change only once a
                // page is selected.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentOffset = 0;
                updateTabStyles();
                scrollToTab(position);
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Read after the listener is added, so the first styling marks the pager's current page.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    /** 按 adapter 的页数和标题重建标签 */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        // With no pager or no adapter the strip stays empty.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each tab keeps its own position, so a tap selects exactly that page.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setAllCaps(allCaps);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(dp(12), 0, dp(12), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams lp;
            // Expand takes precedence over a fixed tabWidth; with neither set, each tab wraps its
            // title.
            if (shouldExpand) {
                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            } else if (tabWidth > 0) {
                lp = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }
            tabsContainer.addView(tab, lp);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setAllCaps(allCaps);
            // Child index equals page position because the tabs are the container's only children,
            // added in page order.
            tab.setTextColor(i == currentPosition ? selectTextColor : textColor);
            tab.setSelected(i == currentPosition);
        }
    }

    private void scrollToTab(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab. For a 100 px tab at left 400 in a 300 px strip, the scroll is 400 -
            // (300 - 100) / 2 = 300; negative results clamp to 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (drawLine) {
            // The divider spans the whole tab row and is 1 dp tall at the bottom edge.
            canvas.drawRect(0, height - dp(1), tabsContainer.getWidth(), height, linePaint);
        }
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Example: at offset 0.25 between tabs with left edges 0 and 120, left becomes 0.25 * 120
        // + 0.75 * 0 = 30. On the last tab there is no next one, so the indicator stays put.
        if (currentOffset > 0f && next != null) {
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        updateTabStyles();
    }

    /**
     * The layout params depend on this flag, so all tabs are rebuilt.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    /** 底部是否画一条分隔线 */
    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * The height is in pixels.
     */
    public void setIndicatorHeight(int height) {
        this.indicatorHeight = height;
        invalidate();
    }

    public void setTabTextSelectColor(int color) {
        this.selectTextColor = color;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles();
    }

    /** 文字大小（像素） */
    public void setTextSize(int px) {
        this.textSize = px;
        updateTabStyles();
    }

    /** 每个标签的宽度（像素） */
    public void setTabWidth(int width) {
        this.tabWidth = width;
        notifyDataSetChanged();
    }
}

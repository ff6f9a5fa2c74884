/*
 * Draws a row or a column of count indicator drawables. Index current uses the selected drawable,
 * earlier indices use the passed drawable (or the unselected one if none is set), and later ones
 * use the unselected drawable. The drawables, gap, count, current and orientation come from XML in
 * readAttributes or from the setters. onMeasure sizes the view and sets itemSize, the step between
 * slots, which onDraw then uses to place each drawable. Until both the selected and unselected
 * drawables are set and count is positive, the view measures and draws as a plain View.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.ui.R;

/**
 * 直观显示运用索引的项{@link #getCurrent() 目前}显示一个点来显示界面多于一种界面的类
 * 
 * @group UI
 * 
 */
public class IndexBar extends View
{

    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;
    private Drawable passedDrawable;

    private int gap;
    private int current = 0;
    private int count;
    private int orientation;

    private int itemSize;

    public IndexBar(Context context)
    {
        super(context);
    }

    public IndexBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The one-argument constructor reads no attributes, leaving the drawables null and count
        // at 0 until the setters are called.
        readAttributes(attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    private void readAttributes(AttributeSet attrs, int defStyle)
    {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.IndexBar, defStyle, 0);
        setDrawableSelectedInner(ta.getDrawable(R.styleable.IndexBar_drawableSelected));
        setDrawableUnselectedInner(ta.getDrawable(R.styleable.IndexBar_drawableUnselected));

        setDrawablePassedInner(ta.getDrawable(R.styleable.IndexBar_drawablePassed));

        gap = ta.getDimensionPixelSize(R.styleable.IndexBar_gap, 0);

        // A negative count from XML is clamped to 0.
        int temp = ta.getInt(R.styleable.IndexBar_count, 0);
        if (temp < 0)
        {
            temp = 0;
        }
        count = temp;

        // current is read after count so its range check uses the new count; an out-of-range value
        // falls back to 0.
        temp = ta.getInt(R.styleable.IndexBar_current, 0);
        if (temp < 0 || temp >= count)
            temp = 0;
        current = temp;

        // The default of 0 equals LinearLayout.HORIZONTAL.
        orientation = ta.getInt(R.styleable.IndexBar_direction, 0);

        // The TypedArray is recycled once all values have been copied out.
        ta.recycle();
    }

    private void setDrawablePassedInner(Drawable passed)
    {
        if (passed == null)
            return;
        passedDrawable = passed;
        // Bounds are set at the intrinsic size with the origin at 0,0, so onDraw places each
        // drawable by translating the canvas. A null argument keeps the previous drawable.
        passedDrawable.setBounds(0, 0, passed.getIntrinsicWidth(), passed.getIntrinsicHeight());
    }

    private void setDrawableSelectedInner(Drawable selected)
    {
        if (selected == null)
            return;
        selectedDrawable = selected;
        selectedDrawable.setBounds(0, 0, selected.getIntrinsicWidth(), selected.getIntrinsicHeight());
    }

    private void setDrawableUnselectedInner(Drawable unselected)
    {
        if (unselected == null)
            return;
        unselectedDrawable = unselected;
        unselectedDrawable.setBounds(0, 0, unselected.getIntrinsicWidth(), unselected.getIntrinsicHeight());
    }

    /**
     * <p>(获取设置项的数目)<p>
     */
    public int getCount()
    {
        return count;
    }

    /**
     * <p>(目前显示项的索引)<p>
     */
    public int getCurrent()
    {
        return current;
    }

    /**
     * <p>(便用于绘制项目的距离)<p>
     */
    public int getGap()
    {
        return gap;
    }

    /**
     * <p>(获取显示的方向)<p>
     * 如果{@link #getOrientation()} 它是{@link LinearLayout#VERTICAL}，根据空间配置的垂直方向。
     * <p> 否则根据空间配置的水平方向。
     */
    public int getOrientation()
    {
        return orientation;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (unselectedDrawable == null || selectedDrawable == null || count <= 0)
            return;

        // This is the cross-axis content size, excluding padding, used to centre each drawable.
        int totalSize = orientation == LinearLayout.VERTICAL ? getMeasuredWidth() - getPaddingLeft() - getPaddingRight() : getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < count; i++)
        {
            Drawable d;
            // A slot before current uses passed, falling back to unselected; the slot at current
            // uses selected; slots after current use unselected.
            if (i < current)
            {
                d = passedDrawable == null ? unselectedDrawable : passedDrawable;
            }
            else if (i == current)
            {
                d = selectedDrawable;
            }
            else
            {
                d = unselectedDrawable;
            }
            // save/restore undoes each translate, so every item is positioned from the view's
            // origin.
            canvas.save();
            float x, y;

            if (orientation == LinearLayout.VERTICAL)
            {
                x = getPaddingLeft() + (totalSize - d.getIntrinsicWidth()) / 2;
                // With itemSize = unselected height + gap, a 20 px unselected drawable and gap 10
                // give itemSize 30. At i = 2 it sits at y = 60 - (20-30+10)/2 = 60, while a 30 px
                // selected one sits at 60 - 10/2 = 55, centring larger drawables on the same slot.
                y = getPaddingTop() + itemSize * i - (d.getIntrinsicHeight() - itemSize + gap) / 2;
            }
            else
            {
                // This is the horizontal version of the same centring: along the axis each
                // drawable is centred on its slot of itemSize, and across the axis it is centred
                // in totalSize.
                x = getPaddingLeft() + itemSize * i - (d.getIntrinsicWidth() - itemSize + gap) / 2;
                y = getPaddingTop() + (totalSize - d.getIntrinsicHeight()) / 2;
            }
            canvas.translate(x, y);

            d.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (unselectedDrawable == null || selectedDrawable == null || count < 1)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Along the main axis, each slot is the unselected drawable's size plus gap; only the
        // cross axis takes the largest of the drawables.
        int w = unselectedDrawable.getIntrinsicWidth();
        int h = unselectedDrawable.getIntrinsicHeight();

        if (orientation == LinearLayout.VERTICAL)
        {
            if (selectedDrawable != null)
            {
                w = Math.max(w, selectedDrawable.getIntrinsicWidth());
            }
            if (passedDrawable != null)
            {
                w = Math.max(w, passedDrawable.getIntrinsicWidth());
            }
            itemSize = h + gap;
            w = resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
            // Example: count 4, height 20, gap 10 asks for 4*20 + 3*10 = 110 px plus padding,
            // which resolveSize then fits to the spec.
            h = resolveSize(h * count + gap * (count - 1) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        }
        else
        {
            if (selectedDrawable != null)
            {
                h = Math.max(h, selectedDrawable.getIntrinsicHeight());
            }
            if (passedDrawable != null)
            {
                h = Math.max(h, passedDrawable.getIntrinsicHeight());
            }
            // itemSize is stored here because onDraw depends on it, so a measure must happen
            // before the first draw.
            itemSize = w + gap;
            w = resolveSize(w * count + gap * (count - 1) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
            h = resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        }


        // Padding is added before resolveSize, so the final size respects the spec.
        setMeasuredDimension(w, h);
    }

    /**
     * <p>(设置显示项的个数)<p>
     * @param count
     */
    public void setCount(int count)
    {
        // Negative counts are ignored. current is reset to 0 if it falls outside a smaller count.
        if (count < 0) return;
        if (count != this.count)
        {
            this.count = count;
            if (current >= count)
                current = 0;
            // The measured length depends on count, so a new layout is requested.
            requestLayout();
        }
    }

    /**
     * <p>(设置当前项的索引)<p>
     * @param current
     */
    public void setCurrent(int current)
    {
        // Out-of-range indices are ignored, so setCount must be called before moving to a higher
        // index.
        if (current < 0 || current >= count)
        {
            return;
        }
        this.current = current;
        // The size does not depend on current, so only a redraw is posted; postInvalidate also
        // works off the UI thread.
        postInvalidate();
    }

    /**
     * <p>(设置可绘制对象时已绘制项目)<p>
     * 以关注{@link #current}前面的条目，即设置传递可绘制
     * @param passed
     */
    public void setDrawablePassed(Drawable passed)
    {
        setDrawablePassedInner(passed);
        // Drawable size feeds into measuring, so both a layout and a redraw are requested.
        requestLayout();
        postInvalidate();
    }

    /**
     * <p>(设置可绘制对象时选择的项目)<p>
     * 以关注{@link #current}所在的条目，即设置选择的可绘制
     * @param selected
     */
    public void setDrawableSelected(Drawable selected)
    {
        setDrawableSelectedInner(selected);
        requestLayout();
        postInvalidate();
    }

    /**
     * <p>(设置时未选择的项目可绘制对象)<p>
     * 以关注{@link #current}后面的条目，即设置未选择的可绘制
     * @param unselected
     */
    public void setDrawableUnselected(Drawable unselected)
    {
        setDrawableUnselectedInner(unselected);
        requestLayout();
        postInvalidate();
    }

    /**
     * <p>(设置使用的距离绘制项目)<p>
     * @param gap
     */
    public void setGap(int gap)
    {
        // Takes effect at the next measure, which is requested here.
        this.gap = gap;
        // The gap changes the measured length and itemSize.
        requestLayout();
    }

    /**
     * <p>(设置显示的方向)<p>
     * 如果将方向设置为{@link LinearLayout#VERTICAL}，根据空间配置的垂直方向<p>
     * 否则根据空间配置的水平方向。<p>
     * @see {@link #getOrientation()}
     * @param orientation		(根据空间的方向为垂直模式或水平模式，根据物品设置显示为水平或垂直方向，有效值为{@link LinearLayout#VERTICAL} 或则 {@link LinearLayout#HORIZONTAL})
     */
    public void setOrientation(int orientation)
    {
        // Any value other than LinearLayout.VERTICAL is treated as horizontal by onMeasure and
        // onDraw.
        this.orientation = orientation;
        requestLayout();
        postInvalidate();
    }

}

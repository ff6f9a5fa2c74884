/*
 * Custom-drawn picker column that shows items from a WheelAdapter around currentItem. Dragging
 * adds to a pixel offset; each whole item height moved shifts currentItem through setCurrentItem,
 * which notifies the listeners, and on release the leftover offset is rounded to the nearest item.
 * In cyclic mode indexes outside the range wrap; otherwise they are clamped while dragging and
 * ignored when set directly. Row height and view size follow the value paint's font metrics, so a
 * text size change re-measures the view.
 */
package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the current item in the middle in the value colour, its neighbours above and
 * below in the item colour. Dragging moves the wheel; on release it settles on the nearest item
 * and tells the listeners.
 */
public class WheelNumTextView extends View {

    /**
     * Rows the measured height holds; onDraw paints one extra row at each edge for rows partly
     * scrolled into view.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    /**
     * Index into the adapter, kept within 0..count-1 while the adapter has items.
     */
    private int currentItem;
    private boolean cyclic;
    /**
     * Suffix drawn after the middle item only, and added to the measured width.
     */
    private String label;
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

    private float lastY;
    /**
     * Pixel shift of the drawn rows from the current drag; positive means dragged down, and after
     * each move step its magnitude is below one item height.
     */
    private float offset;

    public WheelNumTextView(Context context) {
        super(context);
        init();
    }

    public WheelNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelNumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        itemPaint.setTextSize(size);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.GRAY);
        valuePaint.setTextSize(size);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.BLACK);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // Clamps the selection into a shorter adapter without telling listeners; e.g. item 30 with
        // a new 28-item adapter becomes 27, and an empty adapter gives 0.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        offset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /** Text size in pixels. */
    public void setTextSize(int px) {
        itemPaint.setTextSize(px);
        valuePaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setItemTextColor(int color) {
        itemPaint.setColor(color);
        invalidate();
    }

    public void setValueTextColor(int color) {
        valuePaint.setColor(color);
        invalidate();
    }

    public void addChangedListener(OnWheelChangedListener l) {
        // Null and duplicate listeners are ignored.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public void setCurrentItem(int index) {
        int count = count();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                // Out of range on a non-cyclic wheel: the call is ignored and the offset kept.
                return;
            }
            // Wraps negatives too; e.g. -1 with 12 items gives ((-1 % 12) + 12) % 12 = 11, and 13
            // gives 1.
            index = ((index % count) + count) % count;
        }
        offset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates over a copy so a listener may add listeners during the callback.
            for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners)) {
                l.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void scrollToItem(int index, boolean animated) {
        setCurrentItem(index);
    }

    private float itemHeight() {
        Paint.FontMetrics fm = valuePaint.getFontMetrics();
        // Row height is 1.8 times the text's line height, leaving space between rows.
        return (fm.descent - fm.ascent) * 1.8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width fits the longest item plus two characters of margin, using the width of "0" per
        // character; e.g. an adapter over 1..31 gives four digit widths plus the label.
        int len = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
        int w = (int) (valuePaint.measureText("0") * (len + 2)) + getPaddingLeft() + getPaddingRight();
        if (label != null) {
            w += (int) valuePaint.measureText(label);
        }
        int h = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private String itemAt(int index) {
        int count = count();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count() == 0) {
            return;
        }
        float h = itemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        Paint.FontMetrics fm = valuePaint.getFontMetrics();
        // Offset from a row's centre to its text baseline, so each text is centred vertically on
        // its row.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        // half is 3, so items -3..3 are drawn, one past the five measured rows on each side, and
        // rows sliding in during a drag already appear.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = itemAt(currentItem + i);
            if (text == null) {
                continue;
            }
            // Each row sits i item heights from the centre, shifted by the drag offset.
            float y = cy + i * h + offset + baseline;
            if (i == 0) {
                canvas.drawText(label == null ? text : text + label, cx, y, valuePaint);
            } else {
                canvas.drawText(text, cx, y, itemPaint);
            }
        }
        Paint line = itemPaint;
        // Two lines frame the middle row, half an item height above and below the centre.
        canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, line);
        canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, line);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float h = itemHeight();
                // Truncates toward zero, so only whole item heights move the selection; e.g. with
                // h = 50, an offset of 120 gives 2 steps and moves to currentItem - 2 (dragging
                // down shows earlier items), leaving 20px.
                int steps = (int) (offset / h);
                if (steps != 0) {
                    int target = currentItem - steps;
                    if (!cyclic) {
                        target = Math.max(0, Math.min(count() - 1, target));
                    }
                    // The remainder is saved before setCurrentItem, which resets offset to 0, and
                    // put back after it.
                    float rest = offset - steps * h;
                    setCurrentItem(target);
                    offset = rest;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds the leftover to the nearest row; e.g. with h = 50 an offset of 30 moves
                // one item back, while -20 stays on the current item, and the offset is then
                // cleared.
                int target = currentItem - Math.round(offset / itemHeight());
                if (!cyclic) {
                    target = Math.max(0, Math.min(count() - 1, target));
                }
                offset = 0;
                setCurrentItem(target);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}

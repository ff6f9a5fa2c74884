/*
 * A panel with two rows of round views, one view per Color value and one per Size value, built
 * once in init in enum order. A tap stores the choice, redraws every view through update, then
 * tells the callback. update marks the chosen colour with a thicker blue ring and the chosen size
 * as a blue dot. Row children are looked up by enum position, so each row must hold exactly the
 * enum values in order.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;

/**
 * 画笔面板：一排颜色、一排粗细，选中的项带边框。改变时回调 PaintChangeListener。默认红色、细笔。
 */
public class PaintPanelView extends LinearLayout {

    /** 画笔颜色 */
    public enum Color {
        RED(0xFFFF3B30), YELLOW(0xFFFFCC00), GREEN(0xFF34C759), BLUE(0xFF2F8CF0), BLACK(0xFF000000), WHITE(0xFFFFFFFF);

        private final int color;

        Color(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    /** 画笔粗细：getSize() 是 dp 数 */
    public enum Size {
        /**
         * The dp count and the dimension resource are separate values; getPenSize reads only the
         * resource.
         */
        SMALL(3, R.dimen.vc_paint_small_size), MIDDLE(5, R.dimen.vc_paint_size), BIG(8, R.dimen.vc_paint_big_size);

        private final int size;
        private final int dimen;

        Size(int size, int dimen) {
            this.size = size;
            this.dimen = dimen;
        }

        public int getSize() {
            return size;
        }
    }

    public interface PaintChangeListener {
        void onColorChanged(PaintPanelView view, Color c);

        void onSizeChanged(PaintPanelView view, Size s);
    }

    /** 画笔的像素粗细 */
    public static float getPenSize(Context context, Size size) {
        // Reads the pixel size from the dimension resource, rounded to whole pixels by
        // getDimensionPixelSize, then widened to float.
        return context.getResources().getDimensionPixelSize(size.dimen);
    }

    private Color color = Color.RED;
    /**
     * The defaults of red and small fire no callback; a listener learns of them only through the
     * getters.
     */
    private Size size = Size.SMALL;
    private PaintChangeListener callback;
    private LinearLayout colorRow;
    private LinearLayout sizeRow;

    public PaintPanelView(Context context) {
        super(context);
        init();
    }

    public PaintPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaintPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void init() {
        setOrientation(VERTICAL);
        setPadding(dp(12), dp(12), dp(12), dp(12));
        colorRow = new LinearLayout(getContext());
        colorRow.setGravity(Gravity.CENTER_VERTICAL);
        addView(colorRow);
        sizeRow = new LinearLayout(getContext());
        sizeRow.setGravity(Gravity.CENTER_VERTICAL);
        addView(sizeRow);
        // Swatches are added in Color.values() order, which update relies on to pair child i with
        // colors[i].
        for (final Color c : Color.values()) {
            View swatch = new View(getContext());
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = c;
                    update();
                    if (callback != null) {
                        callback.onColorChanged(PaintPanelView.this, c);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(dp(28), dp(28));
            lp.setMargins(dp(4), dp(4), dp(4), dp(4));
            colorRow.addView(swatch, lp);
        }
        for (final Size s : Size.values()) {
            View dot = new View(getContext());
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    size = s;
                    update();
                    if (callback != null) {
                        callback.onSizeChanged(PaintPanelView.this, s);
                    }
                }
            });
            // The dot diameter grows with the ordinal: 8, 12 and 16 dp for SMALL, MIDDLE and BIG.
            // It is unrelated to getSize.
            int d = dp(8 + 4 * s.ordinal());
            LayoutParams lp = new LayoutParams(d, d);
            lp.setMargins(dp(10), dp(8), dp(10), dp(8));
            sizeRow.addView(dot, lp);
        }
        // Paints the initial selection; until then the views have no background at all.
        update();
    }

    private void update() {
        Color[] colors = Color.values();
        for (int i = 0; i < colors.length; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(colors[i].getColor());
            // The selected swatch gets a 3 dp ring and the others a 1 dp ring, so only one ever
            // stands out.
            shape.setStroke(dp(colors[i] == color ? 3 : 1), colors[i] == color ? 0xFF2F8CF0 : 0xFFCCCCCC);
            colorRow.getChildAt(i).setBackground(shape);
        }
        Size[] sizes = Size.values();
        for (int i = 0; i < sizes.length; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(sizes[i] == size ? 0xFF2F8CF0 : 0xFF999999);
            sizeRow.getChildAt(i).setBackground(shape);
        }
    }

    /**
     * Only one callback is held; setting a new one replaces the old.
     */
    public void setCallback(PaintChangeListener callback) {
        this.callback = callback;
    }

    public Color getColor() {
        return color;
    }

    public Size getSize() {
        return size;
    }
}

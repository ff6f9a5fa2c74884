/*
 * Offers values from min to max in half-point steps on the wheel inherited from SinglePicker.
 * Wheel index and value map linearly: value = min + index * 0.5. setRange rebuilds the adapter and
 * puts back the earlier value, clamped to the new range.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;

/**
 * 评分选择器：从 min 到 max，每 0.5 分一档（如 -0.5、0、+0.5 ...）。
 * 默认范围 0 到 10。
 */
public class ClassRatingPointPicker extends SinglePicker {

    private static final float STEP = 0.5f;

    private int max = 10;
    private int min = 0;

    public ClassRatingPointPicker(Context context) {
        super(context);
        applyRange();
    }

    public ClassRatingPointPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRange();
    }

    public ClassRatingPointPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyRange();
    }

    /** 先给最大值，再给最小值；当前值保持不变（落在范围外时取最近的一端） */
    public void setRange(int max, int min) {
        // Read before the adapter is replaced, so the old value can be restored afterwards.
        float value = getValue();
        // The two arguments may come in either order; the larger always becomes max.
        this.max = Math.max(max, min);
        this.min = Math.min(max, min);
        applyRange();
        setValue(value);
    }

    private void applyRange() {
        wheel.setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                // Both ends are included: 0 to 10 gives 20 steps plus 1, so 21 items.
                return (int) ((max - min) / STEP) + 1;
            }

            @Override
            public String getItem(int index) {
                return format(valueAt(index));
            }

            @Override
            public int getMaximumLength() {
                int length = 0;
                for (int i = 0; i < getItemsCount(); i++) {
                    length = Math.max(length, getItem(i).length());
                }
                return length;
            }
        });
    }

    private float valueAt(int index) {
        return min + index * STEP;
    }

    private static String format(float value) {
        // Whole values have no decimal, and positive values get a plus: 2.0 gives "+2", 0 gives
        // "0", -0.5 gives "-0.5".
        if (value % 1 == 0) {
            return value > 0 ? "+" + (int) value : String.valueOf((int) value);
        }
        return value > 0 ? "+" + value : String.valueOf(value);
    }

    public float getValue() {
        if (wheel == null || wheel.getAdapter() == null) {
            // Before the wheel or its adapter exists, min is reported.
            return min;
        }
        return valueAt(wheel.getCurrentItem());
    }

    public void setValue(float value) {
        float v = Math.max(min, Math.min(max, value));
        // Rounds to the nearest step: 3.3 gives 6.6, which rounds to index 7, shown as +3.5.
        wheel.setCurrentItem(Math.round((v - min) / STEP));
    }
}

/*
 * Adapter over an int range: index i maps to the string of minValue + i, and indexes outside the
 * range give null.
 */
package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

/**
 * The numbers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return Integer.toString(minValue + index);
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        // Counts digits of the larger magnitude, plus one for a minus sign when the range has
        // negatives; e.g. -12..5 gives 3, the length of "-12".
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int len = Integer.toString(max).length();
        if (minValue < 0) {
            len++;
        }
        return len;
    }
}

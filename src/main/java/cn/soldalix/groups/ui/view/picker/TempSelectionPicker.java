/*
 * Wheel picker for a temperature from 42 down to 37.5 in half-degree steps. The constructors build
 * the views before the adapter, because the adapter goes on the wheel that initViews binds. The
 * chosen value is kept in a field that onChanged recomputes from the wheel index and setData
 * writes directly, and getValue returns 0.0 until one of them runs.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

/**
 * 温度选择器
 */
public class TempSelectionPicker extends PickerBase implements OnWheelChangedListener {
    protected WheelNumTextView wheel;
    private double value;
    private TemperatureAdapter adapter;

    public TempSelectionPicker(Context context) {
        super(context);
        initViews();
        initAdapter();
    }

    public TempSelectionPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initAdapter();
    }

    public TempSelectionPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initAdapter();
    }

    public TempSelectionPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        initAdapter();
    }

    private void initAdapter() {
        // The range 37.5 to 42 gives (42 - 37.5) * 2 + 1 = 10 items.
        adapter = new TemperatureAdapter(getContext(), 37.5, 42);
        wheel.setAdapter(adapter);
    }

    @Override
    public void onChanged(WheelNumTextView wheelView, int i, int i1) {
        if (wheelView == wheel) {
            // Item i stands for 42 - 0.5 * i, matching the adapter's maxValue; for example, item 9
            // gives 37.5.
            value = 42 - 0.5 * wheelView.getCurrentItem();
        }
    }

    protected void initViews() {
        setOrientation(VERTICAL);
        // inflate主界面
        View wrapper = LayoutInflater.from(getContext()).inflate(R.layout.wheel_day_week_month, null);
        View header = wrapper.findViewById(R.id.header);
        ((ViewGroup) (header.getParent())).removeView(header);
        addView(header);

        View wheelGroup = wrapper.findViewById(R.id.widget_wheel_group);
        ((ViewGroup) (wheelGroup.getParent())).removeView(wheelGroup);
        addView(wheelGroup);

        Resources res = getResources();
        // 隐藏掉第一行
        bindWheel(this, R.id.widget_wheel_1, this, res).setVisibility(GONE);
        // 绑定第二行
        wheel = bindWheel(this, R.id.widget_wheel_2, this, res);
        initCommonViews();
    }

    /**
     * 获取温度
     */
    public double getValue() {
        return value;
    }

    /**
     * 设置温度
     */
    public void setData(double value) {
        this.value = value;
        int position = 0;
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            // Exact double comparison works because half steps are represented exactly; 38.5
            // matches item 7. When nothing matches, the wheel goes to item 0 while value keeps the
            // given number.
            if (42 - 0.5 * i == this.value) {
                position = i;
                break;
            }
        }

        wheel.setCurrentItem(position);
    }

    private class TemperatureAdapter implements WheelAdapter {
        private double minValue;
        private int maxValue;
        private Context context;


        public TemperatureAdapter(Context context, double minValue, int maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.context = context;
        }

        @Override
        public int getItemsCount() {
            // The cast truncates, so a range that is not a whole number of half steps drops the
            // partial step.
            return (int) (((double)maxValue - minValue) * 2 + 1);
        }

        @Override
        public int getMaximumLength() {
            int max = 0;
            for (int i = 0; i < getItemsCount(); i++) {
                max = Math.max(max, getItem(i).length());
            }
            return max;
        }

        @Override
        public String getItem(int position) {
            // String.valueOf of a double keeps a decimal part, so position 0 gives 42.0 and
            // position 1 gives 41.5 before formatting.
            return context.getString(R.string.temperature_fmt, String.valueOf((double)maxValue - 0.5 * position));
        }
    }
}

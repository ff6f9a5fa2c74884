/*
 * Single-wheel picker. Each constructor inflates wheel_single, moves its header and wheel group
 * into this layout, binds the one wheel and wires the header buttons. The wheel gets no adapter
 * here and wheel changes are ignored, so both are left to subclasses such as TextPicker.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

/**
 * 单列滚轮选择器
 */
public class SinglePicker extends PickerBase implements OnWheelChangedListener {

    protected WheelNumTextView wheel;

    public SinglePicker(Context context) {
        super(context);
        initViews();
    }

    public SinglePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SinglePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public SinglePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @Override
    public void onChanged(WheelNumTextView wheelView, int oldValue, int newValue) {

    }

    protected void initViews() {
        setOrientation(VERTICAL);
        // inflate主界面
        View wrapper = LayoutInflater.from(getContext()).inflate(R.layout.wheel_single, null);
        // Detached from the inflated wrapper first, because a view can have only one parent.
        View header = wrapper.findViewById(R.id.header);
        ((ViewGroup) (header.getParent())).removeView(header);
        addView(header);

        View wheelGroup = wrapper.findViewById(R.id.widget_wheel_group);
        ((ViewGroup) (wheelGroup.getParent())).removeView(wheelGroup);
        addView(wheelGroup);

        wheel = bindWheel(this, R.id.widget_wheel_1, this, getResources());
        initCommonViews();
    }
}

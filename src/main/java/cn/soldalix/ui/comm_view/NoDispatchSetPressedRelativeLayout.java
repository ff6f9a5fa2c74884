package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose pressed state stays its own: pressing it does not press its children.
 */
public class NoDispatchSetPressedRelativeLayout extends RelativeLayout {

    public NoDispatchSetPressedRelativeLayout(Context context) {
        super(context);
    }

    public NoDispatchSetPressedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDispatchSetPressedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoDispatchSetPressedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // The children keep their own pressed state.
    }
}

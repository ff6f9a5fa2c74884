package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose pressed state stays its own: pressing it does not press its children.
 */
public class NoDispatchSetPressedLinearLayout extends LinearLayout {

    public NoDispatchSetPressedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // The children keep their own pressed state.
    }
}

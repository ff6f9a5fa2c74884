/*
 * Relative-layout counterpart of the checkable linear layout. The checked state lives in a
 * CheckableDelegate, and the layout exposes it through the Checkable methods and through its
 * drawable state.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements CheckableDelegate.CheckableHost {
    protected CheckableDelegate checkableDelegate = new CheckableDelegate(this);

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return checkableDelegate.isChecked();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asking the superclass for one extra slot leaves room for the checked state. The delegate
        // is still null if this runs during the superclass constructor, before field initializers.
        if (checkableDelegate != null && isChecked()) {
            int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, CheckableDelegate.CheckableHost.CHECKED_STATE_SET);
            return drawableState;
        }
        return super.onCreateDrawableState(extraSpace);
    }

    @Override
    public void setCheckableChild(Checkable view) {
        checkableDelegate.setCheckable(view);
    }

    @Override
    public void setChecked(boolean checked) {
        checkableDelegate.setChecked(checked);
    }

    @Override
    public void toggle() {
        checkableDelegate.toggle();
    }
}

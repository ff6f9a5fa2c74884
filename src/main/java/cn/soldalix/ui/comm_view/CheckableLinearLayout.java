/*
 * Linear layout that can be checked. It forwards isChecked, setChecked, toggle and the checkable
 * child to a CheckableDelegate, and adds the checked state to its drawable state so state-list
 * backgrounds show it.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements CheckableDelegate.CheckableHost {
    protected CheckableDelegate checkableDelegate = new CheckableDelegate(this);

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checkableDelegate.isChecked();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The null check matters because field initializers run only after the superclass
        // constructor returns, so a call made during construction sees no delegate. One extra slot
        // is reserved for the merged checked state.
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

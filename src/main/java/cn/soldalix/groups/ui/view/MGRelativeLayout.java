/*
 * A RelativeLayout that only forwards the standard view constructors and adds no behavior of its
 * own.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 应用里各个 RelativeLayout 子类的共同父类。
 */
public class MGRelativeLayout extends RelativeLayout {

    public MGRelativeLayout(Context context) {
        super(context);
    }

    public MGRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MGRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * RelativeLayout has this four-argument constructor only from API level 21, so this overload
     * cannot be used below that level.
     */
    public MGRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}

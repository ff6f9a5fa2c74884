/*
 * Vertical LinearLayout holding the views added to it; release() removes them all, so the
 * container can be refilled starting from empty.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 群资料里“孩子的风采”一栏的容器。页面离开时 release() 清掉其中的内容。
 */
public class VShowChildView extends LinearLayout {

    public VShowChildView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public VShowChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void release() {
        removeAllViews();
    }
}

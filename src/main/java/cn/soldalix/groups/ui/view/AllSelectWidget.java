/*
 * A check box used as a select-all control, which falls back to a default label from resources
 * when it has no text.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import cn.soldalix.groups.R;

/**
 * “全选”勾选框。
 */
public class AllSelectWidget extends CheckBox {

    public AllSelectWidget(Context context) {
        super(context);
        init();
    }

    public AllSelectWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AllSelectWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Each constructor calls this after the superclass has applied XML attributes, so a text
        // given in the layout is kept.
        if (getText() == null || getText().length() == 0) {
            setText(R.string.all_select);
        }
    }
}

/*
 * A TextView subclass with the three usual constructors and nothing added. Its type lets
 * ExpandTextLayout pick the body out of its inflated children.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 消息正文的文字。ExpandTextLayout 用它显示可收起的正文；点击处理的监听放在它的 tag 里。
 */
public class ExpandTextView extends TextView {

    public ExpandTextView(Context context) {
        super(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * A ClickableSpan holding a value; a click passes the value, the view and the span to the listener
 * given at construction, or does nothing when that listener is null.
 */
package cn.soldalix.groups.utils;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文字中可点的一段，带着它代表的值；点击时交给监听者。
 */
public class LinkSpan extends ClickableSpan {

    public interface LinkClickListener {
        void onLinkClick(Object value, View widget, LinkSpan link);
    }

    private final Object value;
    private final LinkClickListener listener;

    public LinkSpan(Object value, LinkClickListener listener) {
        this.value = value;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onLinkClick(value, widget, this);
        }
    }
}

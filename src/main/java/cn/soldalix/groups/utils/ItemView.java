/*
 * A ClickableSpan that carries a data object, reports clicks to a listener, and draws without an
 * underline in an optional color.
 */
package cn.soldalix.groups.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.soldalix.groups.R;

/**
 * 文字中可点的一段（链接样式），带着它代表的数据。点击时交给监听者：构造时给的，或者文字视图上以
 * R.id.tag_on_span_click_listener 存的。
 */
public class ItemView extends ClickableSpan {

    public interface LinkClickListener {
        void onLinkClick(Object data, View view, ItemView itemView);
    }

    private final Object data;
    private final LinkClickListener listener;
    /**
     * Stays null until setColor, in which case the color set by the superclass's draw state is
     * kept.
     */
    private Integer color;

    public ItemView(Object data) {
        this(data, null);
    }

    public ItemView(Object data, LinkClickListener listener) {
        this.data = data;
        this.listener = listener;
    }

    /** 链接文字的颜色 */
    public void setColor(int color) {
        this.color = color;
    }

    public void setLinkColor(int color) {
        setColor(color);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (color != null) {
            ds.setColor(color);
        }
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // The listener given at construction takes precedence; the view's tag is read only without
        // one, and a tag of another type means the click is ignored.
        LinkClickListener l = listener;
        if (l == null) {
            Object tag = widget.getTag(R.id.tag_on_span_click_listener);
            if (tag instanceof LinkClickListener) {
                l = (LinkClickListener) tag;
            }
        }
        if (l != null) {
            // 以资源键做的一段（卡片上客户、渠道、合同的链接）代表它所在文字的消息
            Object message = widget.getTag(R.id.tag_message_id);
            // The message tag replaces data only when data is an Integer and the tag is set; e.g.
            // Integer 3 with message tag M reports M, and any other data is reported as is.
            l.onLinkClick(data instanceof Integer && message != null ? message : data, widget, this);
        }
    }
}

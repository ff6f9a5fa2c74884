/*
 * Marks a user id in text. At click time it looks up the listener from the tag on the clicked
 * view. The same span therefore works in any TextView that carries that tag.
 */
package cn.soldalix.groups.ui.view.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.soldalix.groups.R;

/**
 * 文字里可点的人名（“@某人”）。点击时交给所在 TextView 的 tag R.id.tag_on_at_click_listener
 * 里的 AtClickListener，带上此人的用户 id；没有监听时什么都不做。
 */
public class AtSpan extends ClickableSpan {

    public interface AtClickListener {
        void onAtClick(View widget, String userId);
    }

    private final String userId;

    public AtSpan(String userId) {
        this.userId = userId;
    }

    @Override
    public void onClick(View widget) {
        Object listener = widget.getTag(R.id.tag_on_at_click_listener);
        // A missing tag, or one that is not an AtClickListener, is ignored.
        if (listener instanceof AtClickListener) {
            ((AtClickListener) listener).onAtClick(widget, userId);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces ClickableSpan's default link look with a fixed blue and no underline.
        ds.setColor(Color.parseColor("#2f8cf0"));
        ds.setUnderlineText(false);
    }
}

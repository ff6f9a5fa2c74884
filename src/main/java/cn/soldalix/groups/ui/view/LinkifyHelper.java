package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;

/**
 * Text of a message shown with its web addresses as links (HtmlTextUtils.linkify), the spans it
 * carries already kept.
 */
public final class LinkifyHelper {

    private LinkifyHelper() {
    }

    /** text with its web addresses linked; null stays null. */
    public static CharSequence linkify(Context context, CharSequence text) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder linked = new SpannableStringBuilder(text);
        HtmlTextUtils.linkify(context, linked);
        return linked;
    }
}

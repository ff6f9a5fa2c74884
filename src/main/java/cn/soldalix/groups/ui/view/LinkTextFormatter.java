/*
 * Turns one address into trimmed text with a URLSpan over all of it. Null gives an empty string,
 * and blank text gets no span.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;

/**
 * 把一个网址显示成可点的链接（点开用系统打开该网址）。没有协议头的网址按 http:// 打开。
 * 所在 TextView 需要 LinkMovementMethod 才能点击。
 */
public class LinkTextFormatter {

    public static CharSequence format(Context context, String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        SpannableString text = new SpannableString(trimmed);
        if (trimmed.length() > 0) {
            String target = trimmed.contains("://") ? trimmed : "http://" + trimmed;
            text.setSpan(new URLSpan(target), 0, trimmed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}

/*
 * Turns remark text into a styled CharSequence in four steps: it trims the text, collapses runs of
 * blank lines, optionally cuts the text to a length, and then colours each web address.
 * getInstance hands out one shared instance.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * 备注文字的排版：去掉首尾空白，连续的空行并成一行，网址标成链接色。
 * maxLength 大于 0 时截到这么多字并加“…”。
 */
public class RemarkFormatter {

    /** 排版设置：网址的颜色 */
    public static class FormatterConfig {
        public final int linkColor;

        public FormatterConfig(int linkColor) {
            this.linkColor = linkColor;
        }

        public static FormatterConfig getDefault(Context context) {
            return new FormatterConfig(Color.parseColor("#367ADA"));
        }
    }

    private static RemarkFormatter instance;

    public static synchronized RemarkFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new RemarkFormatter();
        }
        return instance;
    }

    public CharSequence format(String remark, int maxLength, FormatterConfig config) {
        // A null remark gives an empty string.
        if (remark == null) {
            return "";
        }
        // A newline, any whitespace and further newlines become one newline, so "a\n \n\nb"
        // becomes "a\nb" and no blank line remains.
        String text = remark.trim().replaceAll("\\n\\s*\\n+", "\n");
        if (maxLength > 0 && text.length() > maxLength) {
            // With maxLength 10 and 15 characters left, the result is the first 10 characters plus
            // "…", 11 in all.
            text = text.substring(0, maxLength) + "…";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Addresses are matched on the cut text so span offsets fit the builder. An address split
        // by the limit is coloured only up to the cut.
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            builder.setSpan(new ForegroundColorSpan(config.linkColor), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}

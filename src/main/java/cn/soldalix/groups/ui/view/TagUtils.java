/*
 * Finds and formats topic tags written between two # signs, both in plain strings and, through
 * TagWatcher, as coloured spans in editable text.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 话题标签：正文里写作“#标签#”。
 */
public class TagUtils {

    /**
     * A tag is 1 to 30 characters between two # signs, with no # or line break inside. '#ab#'
     * matches with group 'ab', '##' does not match, and a 31-character tag is not found.
     */
    private static final Pattern TAG = Pattern.compile("#([^#\\n]{1,30})#");

    /** “#标签#”，space 为 true 时后面加一个空格 */
    public static String formatTag(String tag, boolean space) {
        // A null tag gives '##', which TAG does not match.
        return "#" + (tag == null ? "" : tag.trim()) + "#" + (space ? " " : "");
    }

    /** 正文里的标签（不重复，按出现顺序）；text 为 null 时返回空列表 */
    public static List<String> parseTags(String text) {
        List<String> tags = new ArrayList<String>();
        if (text == null) {
            return tags;
        }
        Matcher m = TAG.matcher(text);
        while (m.find()) {
            // Trimmed before the checks, so '# a #' gives 'a' and '#  #' gives nothing.
            String tag = m.group(1).trim();
            if (tag.length() > 0 && !tags.contains(tag)) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /** 输入框里的标签显示为链接色 */
    public static class TagWatcher implements TextWatcher {
        private static final int COLOR = Color.parseColor("#2f8cf0");

        public TagWatcher(Context context) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only this class's TagSpans are removed, so highlights of tags that were edited away
            // disappear while other colour spans stay.
            for (TagSpan span : s.getSpans(0, s.length(), TagSpan.class)) {
                s.removeSpan(span);
            }
            Matcher m = TAG.matcher(s);
            while (m.find()) {
                s.setSpan(new TagSpan(COLOR), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * A subclass of its own so that afterTextChanged can find and remove only the spans it added.
     */
    static class TagSpan extends ForegroundColorSpan {
        TagSpan(int color) {
            super(color);
        }
    }
}

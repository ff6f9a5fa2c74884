package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.soldalix.groups.R;

/**
 * Turns the topics of a message text ("#topic#", on one line) into TopicClickSpans, so a click on
 * a topic reaches the listener the card's text view carries. Text without a topic comes back as
 * it was given.
 */
public class TextSpanConverter {

    private static final Pattern TOPIC = Pattern.compile("#([^#\\n]+)#");

    public static CharSequence convert(Context context, CharSequence text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        Matcher m = TOPIC.matcher(text);
        SpannableStringBuilder builder = null;
        int color = context.getResources().getColor(R.color.link_text);
        while (m.find()) {
            if (builder == null) {
                builder = new SpannableStringBuilder(text);
            }
            builder.setSpan(new TopicClickSpan(m.group(1), color), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder != null ? builder : text;
    }
}

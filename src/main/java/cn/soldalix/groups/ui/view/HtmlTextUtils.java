/*
 * Converts message text between a stored markup form, the edit box form and the shown form. A
 * mention is stored as an anchor whose href starts with "at:", which MENTION parses; buildMention
 * and buildLink write it with escaped values, and toPlainText and toSpanned read it back for
 * display. In an edit box, MentionWatcher swaps each stored mention for its "@name" text under a
 * MentionSpan, and toHtml later turns those spans back into stored anchors while collecting the
 * user ids.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息正文里的“@某人”和人名链接。
 * <p>
 * 存储格式（随消息发给服务器）：提醒某人是 {@code <a href="at:用户id">@名字</a>}，人名链接是
 * {@code <a href="user:用户id">名字</a>}，其余是普通文字。
 * 输入框里：buildMention 得到的文字插入后，MentionWatcher 把它换成显示的“@名字”（带 MentionSpan，
 * 删除时整段删除）；发送前 extractMentions / toHtml 把它们换回存储格式并收集用户 id。
 */
public class HtmlTextUtils {

    /** 存储格式里的一个提醒：组 1 用户 id，组 2 显示的“@名字” */
    static final Pattern MENTION = Pattern.compile("<a href=\"at:([^\"]*)\">([^<]*)</a>");
    /**
     * Matches any one tag up to its first ">"; toPlainText deletes every match.
     */
    private static final Pattern TAG = Pattern.compile("<[^>]+>");
    /**
     * Parsed once when the class loads and shared by every MentionSpan.
     */
    private static final int MENTION_COLOR = Color.parseColor("#2f8cf0");

    /** “@名字”，space 为 true 时后面加一个空格 */
    public static String buildMention(String name, String id, boolean space) {
        // Escaping keeps a quote or "<" in the id or name from ending the attribute or the tag
        // early; MENTION's groups [^"]* and [^<]* depend on that. For example, the name a<b is
        // written as @a&lt;b.
        return "<a href=\"at:" + escape(id) + "\">@" + escape(name) + "</a>" + (space ? " " : "");
    }

    /** 可点的人名，space 为 true 时后面加一个空格 */
    public static String buildLink(String name, String id, boolean space) {
        return "<a href=\"user:" + escape(id) + "\">" + escape(name) + "</a>" + (space ? " " : "");
    }

    /** 消息的提醒文字（同 buildMention） */
    public static String formatAtText(String name, String id, boolean space) {
        return buildMention(name, id, space);
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        // The "&" must be replaced first, or the "&" that later replacements add would be escaped
        // again: "<" would become "&amp;lt;" instead of "&lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        // "&amp;" is undone last, the reverse of escape, so "&amp;lt;" becomes "&lt;" and not "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ")
                .replace("&amp;", "&");
    }

    /** 去掉标记，只留文字（“@名字”保留） */
    public static String toPlainText(String html) {
        if (html == null) {
            return null;
        }
        // Line breaks in any case, with or without a slash, become newlines before the other tags
        // are dropped. For example, <a href="at:7">@Li</a><br>hi becomes "@Li\nhi".
        return unescape(TAG.matcher(html.replaceAll("(?i)<br\\s*/?>", "\n")).replaceAll(""));
    }

    /** 显示用：链接变为可点的文字 */
    public static Spanned toSpanned(Context context, String html) {
        // Html.fromHtml treats a raw newline as a space, so newlines are turned into <br> to keep
        // them.
        String text = html == null ? "" : html.replace("\n", "<br>");
        return Html.fromHtml(text);
    }

    public static Spanned fromHtml(Context context, String html) {
        return toSpanned(context, html);
    }

    /** 给文字里的网址加上链接 */
    public static void linkify(Context context, Spannable text) {
        Linkify.addLinks(text, Linkify.WEB_URLS);
    }

    /**
     * 输入框内容换成存储格式：提醒还原为 {@code <a href="at:id">@名字</a>}，ats 不为 null 时收集其中的用户 id
     * （不重复）。editable 为 null 时返回 null。
     */
    public static String extractMentions(Editable editable, ArrayList<String> ats) {
        if (editable == null) {
            return null;
        }
        return toHtml(editable, ats);
    }

    /** 同 extractMentions；text 为 null 时返回 null，receivers 收集提醒的用户 id */
    public static String toHtml(CharSequence text, ArrayList<String> receivers) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        // Only Spanned text can carry MentionSpans. Other text is copied as it is, though stored
        // mentions inside it are still found by the id scan below.
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            MentionSpan[] spans = spanned.getSpans(0, spanned.length(), MentionSpan.class);
            // getSpans gives no positional order, so the spans are sorted by their start and the
            // text between them comes out in order.
            java.util.Arrays.sort(spans, (a, b) -> spanned.getSpanStart(a) - spanned.getSpanStart(b));
            int pos = 0;
            for (MentionSpan span : spans) {
                int start = spanned.getSpanStart(span);
                int end = spanned.getSpanEnd(span);
                // A span that starts inside the previous one is skipped, so no text is written
                // twice.
                if (start < pos) {
                    continue;
                }
                // Text between mentions is copied as it is. For example, "hi @Li ok" with a span
                // over 3..6 for user 7 gives hi <a href="at:7">@Li</a> ok.
                out.append(spanned.subSequence(pos, start));
                String name = spanned.subSequence(start, end).toString();
                out.append("<a href=\"at:").append(escape(span.userId)).append("\">").append(escape(name)).append("</a>");
                pos = end;
            }
            out.append(spanned.subSequence(pos, spanned.length()));
        } else {
            out.append(text);
        }
        String result = out.toString();
        // The ids come from scanning the finished string, so mentions already in stored form count
        // too. A repeated id is added only once.
        if (receivers != null) {
            Matcher m = MENTION.matcher(result);
            while (m.find()) {
                String id = unescape(m.group(1));
                if (!receivers.contains(id)) {
                    receivers.add(id);
                }
            }
        }
        return result;
    }

    /** 输入框里一个提醒：记着用户 id 和显示的文字 */
    public static class MentionSpan extends ForegroundColorSpan {
        final String userId;
        /**
         * The text the span covered when it was made; MentionWatcher compares against it to tell
         * whether the mention was edited.
         */
        final String text;

        MentionSpan(String userId, String text) {
            super(MENTION_COLOR);
            this.userId = userId;
            this.text = text;
        }
    }

    /**
     * 输入框的监听：插入的存储格式提醒换成显示的“@名字”；改动了某个提醒的文字（如删掉一个字）时整段删除。
     */
    public static class MentionWatcher implements TextWatcher {
        /**
         * The edits made inside afterTextChanged fire this watcher again; this flag makes those
         * nested calls return at once.
         */
        private boolean applying;

        public MentionWatcher(Context context) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (applying) {
                return;
            }
            applying = true;
            try {
                // First pass: a span that is detached, or whose text no longer matches, loses the
                // span and the rest of its text, so a mention is deleted as a whole.
                for (MentionSpan span : s.getSpans(0, s.length(), MentionSpan.class)) {
                    int start = s.getSpanStart(span);
                    int end = s.getSpanEnd(span);
                    if (start < 0 || !s.subSequence(start, end).toString().equals(span.text)) {
                        s.removeSpan(span);
                        if (start >= 0 && end > start) {
                            s.delete(start, end);
                        }
                    }
                }
                List<int[]> ranges = new ArrayList<int[]>();
                List<String[]> values = new ArrayList<String[]>();
                // Every match is collected before any edit, because replacing text would leave the
                // matcher's offsets stale.
                Matcher m = MENTION.matcher(s);
                while (m.find()) {
                    ranges.add(new int[]{m.start(), m.end()});
                    values.add(new String[]{unescape(m.group(1)), unescape(m.group(2))});
                }
                // Replacing from the last match back keeps the earlier offsets valid while lengths
                // change. With matches at 0..20 and 25..45, replacing the first one first would
                // move the second.
                for (int i = ranges.size() - 1; i >= 0; i--) {
                    int[] r = ranges.get(i);
                    String[] v = values.get(i);
                    s.replace(r[0], r[1], v[1]);
                    // The span covers exactly the "@name" text. Exclusive ends keep text typed at
                    // either edge out of it, so such typing does not delete the mention.
                    s.setSpan(new MentionSpan(v[0], v[1]), r[0], r[0] + v[1].length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } finally {
                // Reset in finally so that an exception does not leave the watcher ignoring every
                // later change.
                applying = false;
            }
        }
    }

    /** 输入“@”时要选人 */
    public static class MentionHelper {
        public interface MentionListener {
            void onMentionInput(int position);
        }
    }
}

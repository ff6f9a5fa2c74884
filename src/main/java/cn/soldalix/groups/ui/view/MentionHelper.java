package cn.soldalix.groups.ui.view;

import android.content.Context;

import java.util.ArrayList;

/**
 * 回复框里的提醒（格式见 HtmlTextUtils）。
 */
public class MentionHelper {

    /** 同 HtmlTextUtils.MentionWatcher */
    public static class MentionWatcher extends HtmlTextUtils.MentionWatcher {
        public MentionWatcher(Context context) {
            super(context);
        }
    }

    /** 输入内容换成存储格式，memberIds 收集提醒的用户 id；text 为 null 时返回 null */
    public static String parseMentions(CharSequence text, ArrayList<String> memberIds) {
        return HtmlTextUtils.toHtml(text, memberIds);
    }
}

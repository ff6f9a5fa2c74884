/*
 * Hands out one shared instance of this subclass of the platform LinkMovementMethod, created on
 * the first call. Both getInstance overloads return that same object; the second ignores its
 * context and group number.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.text.method.MovementMethod;

/**
 * 让文字中的链接可点。
 */
public class LinkMovementMethod extends android.text.method.LinkMovementMethod {

    private static LinkMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementMethod();
        }
        return instance;
    }

    /** 群里的消息文字：链接由各自的点击处理（与 getInstance() 相同） */
    public static MovementMethod getInstance(Context context, String groupNumber) {
        return getInstance();
    }
}

/*
 * Groups the callback interface for tappable parts of message text in one holder class.
 */
package cn.soldalix.groups.ui.view;

import android.view.View;

/**
 * 消息正文里可以点的部分（话题、@的人、链接、分类）交给谁处理。
 */
public final class ContentLinks {

    /**
     * Private, so the class holds only the nested interfaces and is never instantiated.
     */
    private ContentLinks() {
    }

    public interface LinkSpanListener {

        /** 正文里的可点部分被点或长按 */
        interface LinkSpanCallback {
            void onSpanLongClick(String s1, String s2, Object ext);

            void onCategoryClick(String s1, String s2, String s3);

            /** 点了正文里的话题（#话题#） */
            void onTagClick(String tag, View view);

            /** 点了正文里 @ 的人 */
            void onUserClick(String userId, String userName);
        }
    }
}

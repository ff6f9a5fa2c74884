/*
 * Parses a message's book recommendation, whose JSON nests the book under the key bookInfo, and
 * exposes its name, content and cover URL.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * Book recommended in a message.
 */
public class BookData {
    private BookInfo bookInfo;

    public static BookData fromJson(String json) {
        // Returns null if parsing throws. bookInfo itself may also be null when the key is absent.
        try {
            return JsonUtils.getGson().fromJson(json, BookData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static class BookInfo {
        private String name;
        private String content;
        private String coverUrl;

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }
}

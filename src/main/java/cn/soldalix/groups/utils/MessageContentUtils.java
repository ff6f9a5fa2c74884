/*
 * Builds display text for messages from pieces. MessageContentBuilder joins pieces and remembers
 * where each one starts, so deleteLast() removes exactly the most recent piece. Builder joins two
 * optional texts with a single space.
 */
package cn.soldalix.groups.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼接消息中显示的文字。
 */
public final class MessageContentUtils {

    private MessageContentUtils() {
    }

    public static MessageContentBuilder newBuilder() {
        return new MessageContentBuilder();
    }

    public static Builder builder() {
        return new Builder();
    }

    /** 依次拼接各段（null 段略过）；deleteLast() 去掉最后拼上的一段 */
    public static class MessageContentBuilder {

        private final StringBuilder sb = new StringBuilder();
        /**
         * Start offset in sb of each appended piece, in order; the last entry is where
         * deleteLast() cuts.
         */
        private final List<Integer> pieceStarts = new ArrayList<Integer>();

        public MessageContentBuilder append(String... parts) {
            if (parts == null) {
                return this;
            }
            for (String part : parts) {
                if (part != null) {
                    // An empty string is still recorded as a piece, so deleteLast() may remove it
                    // and leave the text unchanged. Example: append("a", ", ", "b") records 0, 1
                    // and 3, and deleteLast() then cuts at 3, leaving "a, ".
                    pieceStarts.add(sb.length());
                    sb.append(part);
                }
            }
            return this;
        }

        /** check 不为空时才拼接 parts */
        public MessageContentBuilder appendIfNotEmpty(String check, String[] parts) {
            // Null parts are skipped as in append.
            if (!StringUtils.isEmpty(check)) {
                append(parts);
            }
            return this;
        }

        public MessageContentBuilder deleteLast() {
            if (!pieceStarts.isEmpty()) {
                // Cutting at the last piece's start drops that piece; with no pieces left, the
                // call does nothing.
                sb.setLength(pieceStarts.remove(pieceStarts.size() - 1));
            }
            return this;
        }

        public String build() {
            return sb.toString();
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }

    /** 两段文字（如学校与校区），以空格相隔，空的一段略去 */
    public static class Builder {

        private String first;
        private String second;

        public void setFirst(String first) {
            this.first = first;
        }

        public void setSecond(String second) {
            this.second = second;
        }

        public String build() {
            // Example: empty first and "B" give "B"; "A" and "B" give "A B"; both empty give ""
            // through nullToEmpty.
            if (StringUtils.isEmpty(first)) {
                return StringUtils.nullToEmpty(second);
            }
            if (StringUtils.isEmpty(second)) {
                return first;
            }
            return first + " " + second;
        }
    }
}

/*
 * Extends BaseResp with a content string. The nested Entry describes one tip by category, flag,
 * id, message id and title, all read-only.
 */
package cn.soldalix.groups.logic.transport.data;

public class TipResp extends BaseResp {
    private String content;

    public static class Entry {
        private String category;
        private String flag;
        private Long id;
        private Long messageId;
        private String title;

        public String getCategory() {
            return category;
        }

        public String getFlag() {
            return flag;
        }

        public Long getId() {
            return id;
        }

        public Long getMessageId() {
            return messageId;
        }

        public String getTitle() {
            return title;
        }
    }

    public String getContent() {
        return content;
    }
}

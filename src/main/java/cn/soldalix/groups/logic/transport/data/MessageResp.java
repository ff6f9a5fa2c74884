/*
 * Reply holding either one message (messageItem) or a list of them, plus an optional file
 * reference with a public id. The getters return what the reply carried, or null when a part is
 * absent. MediaWatcher records a user, group, terminal and creation time, set through setters
 * only.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class MessageResp extends BaseResp {
    private Message messageItem;
    private List<Message> messages;
    public MessageResp.FileInfo file;

    public static class FileInfo {
        public String id;
    }

    public static class MediaWatcher {
        /**
         * createTime and userId are primitive longs, so they default to 0 when never set, while
         * groupId stays null.
         */
        private long createTime;
        private Long groupId;
        private String terminal;
        private long userId;

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setGroupId(Long groupId) {
            this.groupId = groupId;
        }

        public void setTerminal(String terminal) {
            this.terminal = terminal;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }
    }

    public Message getMessageItem() {
        return messageItem;
    }

    public List<Message> getMessages() {
        return messages;
    }
}

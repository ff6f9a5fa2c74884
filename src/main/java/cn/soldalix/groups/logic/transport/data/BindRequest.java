package cn.soldalix.groups.logic.transport.data;

/**
 * Binds an entry (given by its extension) to a message; the reply is a plain result.
 */
public class BindRequest extends BaseResp {
    private Entry entry;

    public static class Entry {
        private String msgId;
        private String extension;

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }
}

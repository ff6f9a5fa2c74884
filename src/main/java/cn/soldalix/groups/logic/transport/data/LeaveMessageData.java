package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class LeaveMessageData extends Message {

    /**
     * Exposes setters only; nothing in this class reads the item fields back.
     */
    public static class MessageDataItem {

        private String name;
        private String type;
        private String value;

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
    private List<MessageDataItem> datas;

    public void setDatas(List<MessageDataItem> datas) {
        this.datas = datas;
    }
}

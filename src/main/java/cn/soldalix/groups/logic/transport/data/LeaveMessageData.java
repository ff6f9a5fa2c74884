/*
 * Extends Message with the content of a leave request. datas and classHourItems are lists of
 * name/type/value/number items, and classHours lists ClassHourItem entries. Each field here is
 * private and has only a setter.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class LeaveMessageData extends Message {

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

        /**
         * Part of the same item as name, type and value, and set independently of value.
         */
        private String number;

        public void setNumber(String number) {
            this.number = number;
        }
    }
    private List<MessageDataItem> datas;

    public void setDatas(List<MessageDataItem> datas) {
        this.datas = datas;
    }

    private List<ClassHourItem> classHours;
    private List<MessageDataItem> classHourItems;

    public void setClassHours(List<ClassHourItem> classHours) {
        this.classHours = classHours;
    }

    public void setClassHourItems(List<MessageDataItem> classHourItems) {
        this.classHourItems = classHourItems;
    }

    /**
     * A class hour the leave starts or ends at: its name, its index in the day and "start" or
     * "end".
     */
    public static class ClassHourItem {

        private String name;
        private String index;
        private String type;

        public void setName(String name) {
            this.name = name;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}

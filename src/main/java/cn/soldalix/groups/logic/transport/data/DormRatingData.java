package cn.soldalix.groups.logic.transport.data;

public class DormRatingData {

    public static class Place {
        public String groupId;
        public String id;
        public String name;
    }
}

package cn.soldalix.groups.logic.transport.data.dd.clothing;

public class ClothingListResp {

    /** One piece of clothing (of a size) a student orders in a publish, as the submit call sends it. */
    public static class ClothingItem {
        public String publishId;
        public Long clothingId;
        public Integer size;
        public String studentId;
    }
}

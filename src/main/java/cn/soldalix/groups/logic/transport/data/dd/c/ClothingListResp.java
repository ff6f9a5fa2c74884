package cn.soldalix.groups.logic.transport.data.dd.c;

public class ClothingListResp {

    public static class ClothingItem {

    }
}

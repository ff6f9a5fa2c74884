package cn.soldalix.groups.logic.transport.data;

public class DormRatingData {

    public static class Place {

    }
}

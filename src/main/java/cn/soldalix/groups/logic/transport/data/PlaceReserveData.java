package cn.soldalix.groups.logic.transport.data;

public class PlaceReserveData {

    public static class Period {

    }

    public static class Place {

    }
}

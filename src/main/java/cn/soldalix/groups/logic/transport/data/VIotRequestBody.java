package cn.soldalix.groups.logic.transport.data;

public class VIotRequestBody {

    public static class VIotStyle {

    }
}

package cn.soldalix.groups.logic.transport.data;

public class ChartMessage {

    public static class GraduatingInfo {

    }

    public static class JsBridgeParams {

    }
}

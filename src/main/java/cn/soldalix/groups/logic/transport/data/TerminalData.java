package cn.soldalix.groups.logic.transport.data;

public class TerminalData {

    public static class BindInfo {

    }
}

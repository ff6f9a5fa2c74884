package cn.soldalix.groups.logic.transport.data;

public class ChannelData {

    public static class ChannelDataContent {

    }
}

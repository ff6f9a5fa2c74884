package cn.soldalix.groups.logic.transport.data;

public class MessageContent {
    // TODO parseContent(java.lang.String): MessageViewHolder.java:4383 MessageContent content = MessageContent.parseContent(message.getMsgJson());
    // TODO toJsonString(): PublishMessageFragment.java:644 message.setMsgJson(content.toJsonString()); | PublishModelEssayFragment.java:150 message.setContentJson(content.toJsonString()); | PublishAccumulatePointsBankFragment.java:159 msg.setMsgJson(content.toJsonString());

    public static class MapLocation {

    }

    public static class MapPoint {

    }

    public static class SchoolClientRelation {

    }

    public static class Signature {

    }
}

package cn.soldalix.groups.logic.model;

public class MessageModel {
    // TODO markRead(): OfficialAccountMessageFragment.java:3103 message.markRead();

    public static class ActionItem {

    }

    public static class AddressDate {

    }

    public static class ApprovalData {

    }

    public static class CardAttachment {

    }

    public static class CardItem {

    }

    public static class MessageRecipient {

    }

    public static class MessageTag {

    }

    public static class Position {

    }

    public static class Praise {

    }

    public static class PraiseInfo {

    }

    public static class Reply {

    }

    public static class ReplyInfo {

    }

    public static class SelectionInfo {

    }

    public static class SignLocation {

    }
}

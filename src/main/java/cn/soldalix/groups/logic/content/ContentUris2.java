package cn.soldalix.groups.logic.content;

import android.net.Uri;

/**
 * The uris MGProvider serves (authority com.cmcc.smartschool), under the names the code uses.
 * Several names stand for the same table: the group uris all address MGroup ("g"), the online
 * groups MGroupO ("og").
 */
public class ContentUris2 {

    public static final String AUTHORITY = "com.cmcc.smartschool";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    static Uri uri(String path) {
        return Uri.withAppendedPath(CONTENT_URI, path);
    }

    /** Groups (MGroup), under the names of the kinds of group the screens read. */
    public static final class AppType {
        public static final Uri CONTENT_URI = uri("g");
        public static final Uri CONTENT_URI2 = CONTENT_URI;
        public static final Uri DEFAULT = CONTENT_URI;
        public static final Uri GROUP = CONTENT_URI;
        public static final Uri OFFICIAL_ACCOUNT = CONTENT_URI;
        public static final Uri SIGNATURE = CONTENT_URI;
        public static final Uri SUBSCRIBER = CONTENT_URI;
        public static final Uri type = CONTENT_URI;
        /** Online groups (MGroupO). */
        public static final Uri TARGET_URI = uri("og");
        public static final Uri ONLINE_CONTENT_URI = TARGET_URI;
        /** Groups opened from a channel are kept with the online groups (request 307). */
        public static final Uri CHANNEL_CONTENT_URI = TARGET_URI;
    }

    public static final class Groups {
        public static final Uri CONTENT_URI = AppType.CONTENT_URI;
    }

    public static final class GroupTable {
        public static final Uri CONTENT_URI = AppType.CONTENT_URI;
    }

    /** Members (GroupRelation). */
    public static final class Relation {
        public static final Uri CONTENT_URI = uri("gr");
    }

    public static final class Members {
        public static final Uri CONTENT_URI = Relation.CONTENT_URI;
    }

    public static final class Replace0323 {
        public static final Uri CONTENT_URI = Relation.CONTENT_URI;
    }

    /** Group accounts (LoginAccount). */
    public static final class GroupAccount {
        public static final Uri CONTENT_URI = uri("la");
    }

    /** The login user (User). */
    public static final class UserTable {
        public static final Uri CONTENT_URI = uri("u");
    }

    /** Settings (MetaData). */
    public static final class GroupSetting {
        public static final Uri CONTENT_URI = uri("md");
    }

    public static final class Settings {
        public static final Uri CONTENT_URI = GroupSetting.CONTENT_URI;
    }

    public static final class MemberSettings {
        public static final Uri CONTENT_URI = GroupSetting.CONTENT_URI;
    }

    /** Apps of a group (GroupAppRelation), and the same joined with App. */
    public static final class GroupAppRelation {
        public static final Uri CONTENT_URI = uri("gar");
        public static final Uri CONTENT_URI_JOIN_APP = uri("gar/app");
    }

    /** Apps (App). */
    public static final class Apps {
        public static final Uri CONTENT_URI = uri("app");
    }

    /** Person memo names (PersonMemoInfo). */
    public static final class MemoInfo {
        public static final Uri CONTENT_URI = uri("pmi");
    }

    /** Messages (Message); per group: m/gno/TAG. */
    public static final class MessageTable {
        /** Unread counts (Unread). */
        public static final Uri CONTENT_URI = uri("ur");
        public static final Uri URI = uri("m");
        public static final Uri CHANGE_URI = URI;
    }

    public static final class GroupMembersUri {
        public static final Uri CONTENT_URI = MessageTable.URI;
    }

    /** Unread counts (Unread). */
    public static final class VShowUnread {
        public static final Uri CONTENT_URI = MessageTable.CONTENT_URI;
    }

    public static final class GroupMessageRefs {
        public static final Uri CONTENT_URI = MessageTable.CONTENT_URI;
    }

    /** Attachments (Attachment). */
    public static final class MediaUris {
        public static final Uri CONTENT_URI = uri("atta");
        public static final Uri DEFAULT = CONTENT_URI;
        public static final Uri EXPIRED_URI = CONTENT_URI;
    }

    /** Receipts (MsgMember). */
    public static final class ReceiptTable {
        public static final Uri CONTENT_URI = uri("mm");
    }

    /** The people messages are addressed to (MsgMember); per group: mm/gno/TAG. */
    public static final class MemberUris {
        public static final Uri CONTENT_URI = ReceiptTable.CONTENT_URI;
    }

    /** Notices (Notify). */
    public static final class NoticeTable {
        public static final Uri CONTENT_URI = uri("ntf");
    }

    /** Replies of video meetings (ReplyVideoMeeting). */
    public static final class Replies {
        public static final Uri CONTENT_URI = uri("vmr");
    }

    public static final class ReplyStatus {
        public static final int SENT = 1;
    }

    /** Practice answers (PraxisAnswer). */
    public static final class MessageRefs {
        public static final Uri CONTENT_URI = uri("praa");
    }

    /** Message extras (WMRMsg). */
    public static final class MessageExtras {
        public static final Uri CONTENT_URI = uri("wmrm");
    }

    /** Timed items (MsgTime). */
    public static final class TimedItems {
        public static final Uri CONTENT_URI = uri("mti");
    }

    /** Places and times of meetings (AddressDate). */
    public static final class AddressDates {
        public static final Uri CONTENT_URI = uri("ad");
    }

    /** College course messages; per course: ccm/cno/ID. */
    public static final class MessageUris {
        public static final Uri CONTENT_URI = uri("ccm/cno");
    }

    /** IM sessions (IMSession). */
    public static final class ImSessionDefinition {
        public static final Uri CONTENT_URI = uri("is");
    }

    /** IM messages (IMMsg); per session: im/gno/TAG. */
    public static final class IMMsgUris {
        public static final Uri URI = uri("im");
        public static final Uri SESSION_URI = uri("im/gno");
    }
}

package cn.soldalix.groups.logic;

import android.net.Uri;

/**
 * Where a group's messages (its channel) are kept.
 */
public class GroupHelper {

    /** The uri of the messages kept for the group keyed groupId (its number). */
    public static Uri resolveGroupId(String groupId) {
        return MessageService.getMessageUri(groupId);
    }
}

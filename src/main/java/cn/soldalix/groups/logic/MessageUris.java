package cn.soldalix.groups.logic;

import android.net.Uri;

import cn.soldalix.groups.utils.StringUtils;

/**
 * Where the messages of a group are kept (MGProvider's m/gno/NUMBER).
 */
public class MessageUris {

    /** The messages of the group numbered groupNumber; null without a number. */
    public static Uri getGroupUri(String groupNumber) {
        return StringUtils.isEmpty(groupNumber) ? null : MessageService.getMessageUri(groupNumber);
    }
}

package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * One message of a group, opened from a list or a link (the message's detail page,
 * ShowMessageDetailFragment). Extras as the page reads them: group_id, group_number, group_type,
 * group_name, msg_id and, when the messages are not the group's own, content_uri (setChannelUri).
 * setFromChannel / setFromCache / setFromGroup / setShowGroupEntry mark where the page was opened
 * from ("from_channel", "from_cache", "from_group", "show_group_entry").
 */
public class ViewMessage extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupType,
                                      String groupName, String msgId) {
        return new Intent(context, ViewMessage.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("group_name", groupName)
                .putExtra("msg_id", msgId);
    }

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupType,
                                   String groupName, String msgId) {
        return createIntent(context, groupId, groupNumber, groupType, groupName, msgId);
    }

    /** The content Uri of the messages (a channel's, not the group's own). */
    public static void setChannelUri(Intent intent, Uri channelUri) {
        intent.putExtra("content_uri", channelUri);
    }

    public static void setFromChannel(Intent intent, boolean fromChannel) {
        intent.putExtra("from_channel", fromChannel);
    }

    /** Whether the message is already stored on the device. */
    public static void setFromCache(Intent intent, boolean fromCache) {
        intent.putExtra("from_cache", fromCache);
    }

    public static void setFromGroup(Intent intent, boolean fromGroup) {
        intent.putExtra("from_group", fromGroup);
    }

    /** Whether the page offers a way into the message's group. */
    public static void setShowGroupEntry(Intent intent, boolean show) {
        intent.putExtra("show_group_entry", show);
    }

    @Override
    protected Fragment createFragment() {
        return createNamedFragment("cn.soldalix.groups.ui.fragment.ShowMessageDetailFragment");
    }

    /** The fragment named fragmentClassName (named, not linked: the screen does not build on it). */
    private Fragment createNamedFragment(String fragmentClassName) {
        try {
            return MGBaseFragmentActivity.instantiateFragment(
                    Class.forName(fragmentClassName).asSubclass(Fragment.class), getIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No fragment " + fragmentClassName, e);
        }
    }
}

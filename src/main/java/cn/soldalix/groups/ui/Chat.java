package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.MessageListFragment;

/**
 * A conversation: the message list of one group (or of a one-to-one session), opened from a
 * notification, a group's page or a contact search.
 */
public class Chat extends MGBaseFragmentActivity {

    /**
     * A session of a group or a person. sessionType and groupType as the server names them.
     */
    public static Intent buildIntent(Context context, String sessionType, String groupType, String groupId,
                                     String name, String avatar, String groupNumber, boolean isGroup) {
        return new Intent(context, Chat.class)
                .putExtra("session_type", sessionType)
                .putExtra("group_type", groupType)
                .putExtra("group_id", groupId)
                .putExtra("group_name", name)
                .putExtra("avatar", avatar)
                .putExtra("group_number", groupNumber)
                .putExtra("is_group", isGroup);
    }

    /**
     * A one-to-one session with a person (targetId), from a contact: name, avatar and mobile of
     * the person.
     */
    public static Intent createIntent(Context context, String targetId, String groupType, String name,
                                      String avatar, String mobile, String groupNumber, boolean isGroup) {
        return buildIntent(context, null, groupType, targetId, name, avatar, groupNumber, isGroup)
                .putExtra("mobile", mobile)
                .putExtra("target_id", targetId);
    }

    /** The session of a group: its number, type and name. */
    public static Intent createIntent(Context context, String groupNumber, String groupType, String groupName) {
        return new Intent(context, Chat.class)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("group_name", groupName)
                .putExtra("is_group", true);
    }

    public static Intent newIntent(Context context, String groupNumber, String groupType, String groupName) {
        return createIntent(context, groupNumber, groupType, groupName);
    }

    /** Opened straight from outside (a notification): back goes home. */
    public static void setDirectOpen(Intent intent, boolean directOpen) {
        intent.putExtra("direct_open", directOpen);
    }

    public static void setFromSearch(Intent intent, boolean fromSearch) {
        intent.putExtra("from_search", fromSearch);
    }

    public static void putGroupFlag(Intent intent, boolean isGroup) {
        intent.putExtra("is_group", isGroup);
    }

    @Override
    protected Fragment createFragment() {
        return MGBaseFragmentActivity.newFragment(MessageListFragment.class, getIntent());
    }
}

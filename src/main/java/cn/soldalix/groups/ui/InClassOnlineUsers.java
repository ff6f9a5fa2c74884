package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * The classroom's online members (ui.fragment.InClassOnlineUsersFragment, named, not linked): the group, the ids of the members
 * online and the message type of the class; callers add the group's name, id and type, the class
 * message, the user's role and whether the screen may be pushed.
 */
public class InClassOnlineUsers extends MGBaseFragmentActivity {

    private static final String USERS_FRAGMENT = "cn.soldalix.groups.ui.fragment.InClassOnlineUsersFragment";

    public static Intent createIntent(Context context, String groupNumber, ArrayList<String> userIds,
                                      String messageType) {
        return new Intent(context, InClassOnlineUsers.class)
                .putExtra("group_number", groupNumber)
                .putStringArrayListExtra("user_ids", userIds)
                .putExtra("message_type", messageType);
    }

    @Override
    protected Fragment createFragment() {
        try {
            return MGBaseFragmentActivity.newFragment(Class.forName(USERS_FRAGMENT).asSubclass(Fragment.class),
                    getIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No fragment " + USERS_FRAGMENT, e);
        }
    }
}

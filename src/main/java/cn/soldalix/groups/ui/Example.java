package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * A message shown as an example (ui.fragment.ShowMessageDetailFragment, named, not linked): the
 * message, its group, the page's title; the setters hide the page's menu or the message's actions
 * and give the group's type.
 */
public class Example extends MGBaseFragmentActivity {

    private static final String DETAIL_FRAGMENT = "cn.soldalix.groups.ui.fragment.ShowMessageDetailFragment";

    public static Intent createIntent(Context context, String msgId, String groupNumber, String title) {
        return new Intent(context, Example.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber)
                .putExtra("title", title);
    }

    public static Intent newIntent(Context context, String msgId, String groupNumber, String title) {
        return createIntent(context, msgId, groupNumber, title);
    }

    /** No menu at the right of the title bar. */
    public static void hideMenu(Intent intent) {
        intent.putExtra("hide_menu", true);
    }

    /** The message without its actions (reply, praise ...). */
    public static void hideActions(Intent intent) {
        intent.putExtra("hide_actions", true);
    }

    public static void setGroupType(Intent intent, String groupType) {
        intent.putExtra("group_type", groupType);
    }

    @Override
    protected Fragment createFragment() {
        try {
            return MGBaseFragmentActivity.newFragment(Class.forName(DETAIL_FRAGMENT).asSubclass(Fragment.class),
                    getIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No fragment " + DETAIL_FRAGMENT, e);
        }
    }
}

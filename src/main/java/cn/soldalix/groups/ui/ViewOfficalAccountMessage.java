package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * One message of an official account (OfficialAccountMessageFragment). Extras as the page reads
 * them: group_id, group_number, group_type, group_name, msg_id, content_uri (the account's
 * messages); "from_channel" marks a page opened from a channel's list.
 */
public class ViewOfficalAccountMessage extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupType,
                                      String groupName, String msgId, Uri contentUri, boolean fromChannel) {
        return new Intent(context, ViewOfficalAccountMessage.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("group_name", groupName)
                .putExtra("msg_id", msgId)
                .putExtra("content_uri", contentUri)
                .putExtra("from_channel", fromChannel);
    }

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupType,
                                   String groupName, String msgId, Uri contentUri, boolean fromChannel) {
        return createIntent(context, groupId, groupNumber, groupType, groupName, msgId, contentUri, fromChannel);
    }

    @Override
    protected Fragment createFragment() {
        return createNamedFragment("cn.soldalix.groups.ui.fragment.OfficialAccountMessageFragment");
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

package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * Who has read (replied to, done) a message (ui.fragment.ReadMembersFragment, named, not linked):
 * the message, its group (or the notice's extra id) and its type; the setters add whether the
 * message came from a source, the page of a url message, the page its readers open, whether the
 * send states show and whether a read may be taken back.
 */
public class ReadMember extends MGBaseFragmentActivity {

    private static final String READ_FRAGMENT = "cn.soldalix.groups.ui.fragment.ReadMembersFragment";

    /** The readers of message msgId of type, from a notice (extraId). */
    public static Intent createIntent(Context context, String msgId, String extraId, String type) {
        return new Intent(context, ReadMember.class)
                .putExtra("msg_id", msgId)
                .putExtra("extra_id", extraId)
                .putExtra("type", type);
    }

    /** The readers of message msgId of type in the group numbered groupNumber. */
    public static Intent newIntent(Context context, String msgId, String groupNumber, String type) {
        return new Intent(context, ReadMember.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber)
                .putExtra("type", type);
    }

    public static void setHasSource(Intent intent, boolean hasSource) {
        intent.putExtra("has_source", hasSource);
    }

    public static void setUrl(Intent intent, String url) {
        intent.putExtra("url", url);
    }

    public static void setReadUrl(Intent intent, String readUrl) {
        intent.putExtra("read_url", readUrl);
    }

    public static void setShowSendState(Intent intent, boolean show) {
        intent.putExtra("show_send_state", show);
    }

    public static void setCancelable(Intent intent, boolean cancelable) {
        intent.putExtra("cancelable", cancelable);
    }

    @Override
    protected Fragment createFragment() {
        try {
            return MGBaseFragmentActivity.newFragment(Class.forName(READ_FRAGMENT).asSubclass(Fragment.class),
                    getIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No fragment " + READ_FRAGMENT, e);
        }
    }
}

package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * The activity that publishes a message (a full-window page: no notch wrapping of its fragments):
 * it hosts the publish screen (ui.fragment.PublishMessageFragment), which reads the group and the
 * message type (the app's key; none: a plain share) from the intent's extras.
 */
public class PublishMessage extends MGBaseFragmentActivity {

    private static final String PUBLISH_FRAGMENT = "cn.soldalix.groups.ui.fragment.PublishMessageFragment";

    /** Publishes a plain share to the group. */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName,
            String groupType) {
        return createIntent(context, groupId, groupNumber, groupName, groupType, null);
    }

    /** Publishes a message of messageType (an app's key) to the group. */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName,
            String groupType, String messageType) {
        return new Intent(context, PublishMessage.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType)
                .putExtra("message_type", messageType);
    }

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,
            String groupType, String messageType) {
        return createIntent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    /**
     * A message made from a course's resources: the user it is made for, the resources' title (shown as
     * the chapter) and whether it is a homework made from the resource library (it comes back as the result).
     */
    public static void putCourseExtras(Intent intent, String userId, String title, boolean createHomework) {
        intent.putExtra("user_id", userId)
                .putExtra("chapter_info_text", title)
                .putExtra("vc_lib_create_home_work", createHomework);
    }

    @Override
    protected Fragment createFragment() {
        try {
            return MGBaseFragmentActivity.newFragment(Class.forName(PUBLISH_FRAGMENT).asSubclass(Fragment.class),
                    getIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No fragment " + PUBLISH_FRAGMENT, e);
        }
    }
}

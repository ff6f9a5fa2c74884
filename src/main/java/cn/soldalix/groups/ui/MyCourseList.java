package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CoursePickerFragment;

/**
 * A person's courses (textbook versions and subjects) in a group (CoursePickerFragment): the group
 * (its number, or its id with newIntent), the person, the kind of list ("2" the user's own to pick
 * from, "4" another person's) and the person's name. A pick comes back as the course's JSON under
 * "text"; setReadOnly makes the list one to look at.
 */
public class MyCourseList extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String groupNumber, String groupName, String userId,
                                      String type, String name) {
        return new Intent(context, MyCourseList.class)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("user_id", userId)
                .putExtra("type", type)
                .putExtra("name", name);
    }

    public static Intent newIntent(Context context, String groupId, String groupName, String userId, String type,
                                   String name) {
        return new Intent(context, MyCourseList.class)
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName)
                .putExtra("user_id", userId)
                .putExtra("type", type)
                .putExtra("name", name);
    }

    public static void setReadOnly(Intent intent, boolean readOnly) {
        intent.putExtra("read_only", readOnly);
    }

    @Override
    protected Fragment createFragment() {
        return MGBaseFragmentActivity.newFragment(CoursePickerFragment.class, getIntent());
    }
}

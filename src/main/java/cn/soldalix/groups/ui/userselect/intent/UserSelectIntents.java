package cn.soldalix.groups.ui.userselect.intent;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;

/**
 * Intents of the user-select screen. The option's group is shown through the group member
 * picker (SelectGroupMembersFragment, hosted by name) under the option's title, with the
 * option's ids preselected.
 */
public class UserSelectIntents {

    public static Intent buildIntent(Context context, UserSelectOption option) {
        Intent intent = new Intent(context, NormalActivity.class)
                .putExtra(NormalActivity.EXTRA_FRAGMENT, "cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment")
                .putExtra("group_id", option.groupId)
                .putExtra("group_number", option.groupNumber)
                .putExtra("group_name", option.groupName)
                .putExtra("group_type", option.groupType)
                .putExtra("title", option.title)
                .putExtra("multi_select", true);
        if (option.preselect) {
            intent.putStringArrayListExtra("selected_ids_in", option.selectedIds);
        }
        return intent;
    }
}

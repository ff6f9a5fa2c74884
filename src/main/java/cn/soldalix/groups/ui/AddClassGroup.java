/*
 * Screen for adding a class group, built on EditSingleText, whose fragment is chosen from a
 * boolean extra: when it is set the screen shows ClassGroupFragment, and when it is absent or
 * false, GroupSettingFragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ClassGroupFragment;
import cn.soldalix.groups.ui.fragment.GroupSettingFragment;
import cn.soldalix.groups.ui.fragment.SupportBaseFragment;

/**
 * 添加班级
 */
@SuppressWarnings("unused")
public class AddClassGroup extends EditSingleText {
    public static Intent createIntent(Context context, String groupId, String number, String subTitle) {
        Intent intent = new Intent(context, AddClassGroup.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", number);
        intent.putExtra("sub_title", subTitle);
        return intent;
    }

    /**
     * Call this on the intent from createIntent before starting the screen; buildFragment reads
     * the same key back.
     */
    public static void putBooleanFlag(Intent intent, boolean flag) {
        intent.putExtra(GroupSettingFragment.EXTRA_SHOW_CLASS_GROUP, flag);
    }

    public static SupportBaseFragment buildFragment(Intent intent) {
        boolean flag = intent.getBooleanExtra(GroupSettingFragment.EXTRA_SHOW_CLASS_GROUP, false);
        if (flag) {
            // The whole intent is handed to the fragment, so group_id, group_number and sub_title
            // reach it as well.
            return  MGBaseFragmentActivity.newFragment(ClassGroupFragment.class, intent);
        } else {
            return  MGBaseFragmentActivity.newFragment(GroupSettingFragment.class, intent);
        }
    }

    @Override
    protected SupportBaseFragment createFragment(Intent intent) {
        return buildFragment(intent);
    }
}

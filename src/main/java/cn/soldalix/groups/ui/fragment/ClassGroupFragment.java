package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Creates the group of a class (AddClassGroup with GroupSettingFragment.EXTRA_SHOW_CLASS_GROUP): the
 * name typed becomes a new group of type "1" under the class "group_id", as GroupSettingFragment.
 */
@FragmentName("ClassGroupFragment")
public class ClassGroupFragment extends GroupSettingFragment {

    @Override
    protected int getTitleRes() {
        return R.string.group_info_group_name;
    }

    @Override
    protected String getGroupType() {
        return "1";
    }
}

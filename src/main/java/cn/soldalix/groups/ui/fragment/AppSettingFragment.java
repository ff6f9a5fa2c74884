package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The settings of an app of a group (createAppSettingsIntent: the group page's 1047 and 1072 panel entries; "group_id",
 * "group_number", "group_name", "group_type", "message_type"): the apps' setting page (modules.app.feature), which
 * reads those extras, with its managers row; these apps have no grading mode.
 */
@FragmentName("AppSettingFragment")
public class AppSettingFragment extends modules.app.feature.AppSettingFragment {

    @Override
    protected int getTitleRes() {
        return R.string.app_setting_title;
    }
}

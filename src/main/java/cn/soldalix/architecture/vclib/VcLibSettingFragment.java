/*
 * Opens the shared app settings page for the classroom library app in a group, supplying only its
 * app code and its title.
 */
package cn.soldalix.architecture.vclib;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

import modules.app.feature.AppSettingFragment;

/**
 * The setting page of the classroom library app (1073) in a school: its managers.
 */
@FragmentName("VcLibSettingFragment")
public class VcLibSettingFragment extends AppSettingFragment {

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,
                                   String groupType) {
        // createIntent takes the group number before the group id, the reverse of this method's
        // parameter order.
        return createIntent(context, VcLibSettingFragment.class, groupNumber, groupId, groupName, groupType, "1073");
    }

    @Override
    protected int getTitleRes() {
        return R.string.vc_lib_setting_title;
    }
}

package cn.soldalix.oem.acvtivity;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.fragment.LeftMenuFragment;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The group home opened from the OEM group search: {@link Main}, started on its own, showing the
 * group the search gives as "json" (a GroupListLoader.Group).
 */
public class OEMMainActivity extends Main {

    /**
     * As {@link Main#createIntent(Context, boolean)}: CLEAR_TOP, and SINGLE_TOP unless newTask.
     */
    public static Intent createIntent(Context context, boolean newTask) {
        Intent intent = new Intent(context, OEMMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    /** The left menu shows the searched group first. */
    @Override
    protected LeftMenuFragment createHomeFragment() {
        LeftMenuFragment menu = super.createHomeFragment();
        String json = getIntent().getStringExtra("json");
        GroupListLoader.Group group = StringUtils.isEmpty(json) ? null
                : JsonUtils.getGson().fromJson(json, GroupListLoader.Group.class);
        if (group != null && !StringUtils.isEmpty(group.getNumber())) {
            menu.selectGroup(group.getNumber());
        }
        return menu;
    }
}

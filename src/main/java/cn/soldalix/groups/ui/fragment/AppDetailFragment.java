package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * The detail of an app of a group (createAppDetailIntent: the online group page's 1062 panel entry; "group_id",
 * "group_number", "group_name", "app_id", the code its panel cell holds): the app of that code in the group's online
 * app list the page keeps (request 308), by its name, on the apps' setting page (modules.app.feature) of its type,
 * with the app's managers row.
 */
@FragmentName("AppDetailFragment")
public class AppDetailFragment extends modules.app.feature.AppSettingFragment {

    private AppInfo app;

    @Override
    protected int getTitleRes() {
        return R.string.app_detail_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = GroupManager.buildGroupFileKey(getCurrentUserId(), "onLine_app_list", null, groupNumber);
        GroupResp apps = Utility.loadCachedResponse(getActivity(), getCurrentUserId(), key, GroupResp.class);
        for (AppInfo a : apps == null || apps.getApps() == null ? new java.util.ArrayList<AppInfo>() : apps.getApps()) {
            if (StringUtils.isEqual(a.getCode(), getArguments().getString("app_id"))) {
                app = a;
                messageType = a.getType();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitle(this, app == null ? "" : StringUtils.emptyIfNull(app.getName()));
    }
}

/*
 * Lists the school's apps for a group and lets a tap turn an app on or off for that group. load
 * sends the list request (304) with the group id and type. Its reply fills the adapter's list of
 * added app types from the reply's app relations, and fills the rows from its apps. A tap sends an
 * edit (284) for the group number with status "d" if the type is already added, or "1" otherwise.
 * On success the group's plan info is refreshed and load runs again, so the marks come from the
 * server rather than from a local change.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.GroupAppRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The app center of a group (the group page's "__app_center" panel entry, createAppCenterIntent: "group_id",
 * "group_number", "group_name", "group_type"): the school's apps (request 304), each marked when the group has it.
 * A row adds the app to the group, or removes it (request 284); the list is then read again, and the group's apps
 * are asked for again for its page.
 */
@FragmentName("AppCenterFragment")
public class AppCenterFragment extends BaseListFragment3 {

    /**
     * Created in onViewCreated; it holds both the rows and the added types that the tap handler
     * reads.
     */
    private AppAdapter adapter;
    /**
     * Created in onActivityCreated before the first load; onItemClick relies on it.
     */
    private GroupManager groupManager;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.app_center_title);
        adapter = new AppAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        groupManager = new GroupManager(getActivity().getApplicationContext());
        load();
    }

    /**
     * Runs at start and again after every successful edit.
     */
    private void load() {
        prepareRequest();
        showLoading();
        // The arguments must be present; a null bundle would throw here.
        groupManager.getSchoolAppList(getCurrentUserId(), getArguments().getString("group_id"),
                getArguments().getString("group_type"), false, new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows that are not AppInfo, such as headers, are ignored.
        if (!(item instanceof AppInfo)) {
            return;
        }
        AppInfo app = (AppInfo) item;
        GroupAppRelationInfo relation = new GroupAppRelationInfo();
        // The edit is keyed by group_number, while the list request uses group_id.
        relation.setGroupId(getArguments().getString("group_number"));
        relation.setType(app.getType());
        // Example: if added holds "x" and the tapped app's type is "x", status "d" is sent; for
        // any other type, "1" is sent.
        relation.setStatus(adapter.added.contains(app.getType()) ? "d" : "1");
        List<GroupAppRelationInfo> relations = new ArrayList<>();
        relations.add(relation);
        GroupResp resp = new GroupResp();
        resp.setAppRelations(relations);
        showLoadingById(R.string.please_wait, false);
        groupManager.editGroupApp(resp, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Only the two requests this screen sends are handled here; everything else goes to the
        // base class.
        if (requestId != 304 && requestId != 284) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        // Both the list reply and the edit reply are read as GroupResp.
        GroupResp resp = (GroupResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        // After an edit the marks are not changed locally; the reload replaces them.
        if (requestId == 284) {
            ContentHelper.PlanInfo.refresh(getActivity(), getCurrentUserId(), getArguments().getString("group_number"));
            load();
            return;
        }
        // Cleared before filling so types from an earlier load do not linger; a reply without
        // relations leaves no row marked.
        adapter.added.clear();
        if (resp.getAppRelations() != null) {
            for (GroupAppRelationInfo relation : resp.getAppRelations()) {
                adapter.added.add(relation.getType());
            }
        }
        adapter.setData(resp.getApps());
        adapter.notifyDataSetChanged();
    }

    /** The rows: an app's name, and whether the group has it. */
    static class AppAdapter extends BaseListAdapter<AppInfo> {

        /** The types of the apps the group has. */
        final List<String> added = new ArrayList<>();

        AppAdapter(android.content.Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused when one is passed in.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.pref_item, parent, false);
            }
            // A null name shows as empty text; the value column shows "added" or "add" depending
            // on whether the app's type is in added.
            AppInfo app = getItem(position);
            ((TextView) convertView.findViewById(R.id.key)).setText(StringUtils.emptyIfNull(app.getName()));
            ((TextView) convertView.findViewById(R.id.value)).setText(
                    added.contains(app.getType()) ? R.string.app_center_added : R.string.add);
            return convertView;
        }
    }
}

/*
 * Sets an AppAdapter on the base class's listView, fills it from the phone's store of the group's
 * apps, then asks the server for the group's app relations through a weak-reference listener. The
 * reply's data is not read: a request 320 reply only causes a fresh read of the store, and other
 * replies go to the base class. A tap passes the row's app id and type, together with the group
 * details from the arguments, to NormalActivity.createAppIntent.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The apps of a group (createAppListIntent: the group page's 1078 panel entry and app 1011; "group_id",
 * "group_number", "group_name", "group_type"): the group's apps kept on the phone, read again from the server
 * (request 320, which keeps them); a row opens its app (createAppIntent).
 */
@FragmentName("GroupAppListFragment")
public class GroupAppListFragment extends BaseListFragment3 {

    private AppAdapter adapter;

    @Override
    protected int getTitleRes() {
        return R.string.group_app_list_title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        adapter = new AppAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored apps show at once, before the server replies, so the list is not blank while
        // waiting.
        showApps();
        prepareRequest();
        // The arguments must be present, because this call, showApps and onItemClick all read them
        // without a null check.
        new GroupManager(getActivity().getApplicationContext()).getGroupAppRelations(getCurrentUserId(),
                getArguments().getString("group_number"), null, new WeakRefResponseListener(this));
    }

    private void showApps() {
        // Called once on creation and again for each 320 reply, each time reading the whole list
        // for this group and user from the store.
        adapter.setData(GroupManager.queryGroupApps(getActivity(), getArguments().getString("group_number"), null,
                getCurrentUserId()));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 320) {
            super.handleResponse(response);
            return;
        }
        showApps();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as the adapter index.
        ContentHelper.ContentCache app = adapter.getItem(position);
        Bundle args = getArguments();
        startActivity(NormalActivity.createAppIntent(getActivity(), app.getAppId(), args.getString("group_name"),
                args.getString("group_id"), app.getType(), args.getString("group_number"), args.getString("group_type")));
    }

    /** The rows: an app's name. */
    static class AppAdapter extends BaseListAdapter<ContentHelper.ContentCache> {

        AppAdapter(android.content.Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when there is no recycled view; a reused row just gets
                // its name set again, empty for a null name.
                convertView = getInflater().inflate(R.layout.pref_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.key)).setText(StringUtils.emptyIfNull(getItem(position).getName()));
            return convertView;
        }
    }
}

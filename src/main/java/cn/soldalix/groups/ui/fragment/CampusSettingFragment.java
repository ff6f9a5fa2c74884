/*
 * Lists the campuses under one school. Once the activity exists, it sends request 367 with the
 * "school_id" argument. Its reply's groups fill a list of name and description rows. The title
 * comes from the "title" argument, and responses to other requests go to the superclass.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The campuses of a school (the school page's campus row, newCampusSettingIntent: "school_id", "title"): the
 * schools the server lists under it (request 367), each with its description.
 */
@FragmentName("CampusSettingFragment")
public class CampusSettingFragment extends BaseListFragment3 {

    private CampusAdapter adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        // getArguments() is used without a null check, so the fragment has to be started with
        // arguments; a missing title shows as an empty title.
        UIAction.setTitle(this, StringUtils.emptyIfNull(getArguments().getString("title")));
        adapter = new CampusAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareRequest();
        showLoading();
        // The reply comes back through handleResponse, where it is told apart from other replies
        // by its request id 367.
        new GroupManager(getActivity().getApplicationContext()).querySchoolList(getArguments().getString("school_id"),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies to any other request pass to the superclass untouched, so its own handling still
        // runs.
        if (response.getRequestInfo().getRequestId() != 367) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        GroupResp resp = (GroupResp) response.getData();
        // A missing body or any code other than 1 counts as a failure: the error is reported and
        // the list keeps whatever it showed before.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        // The server's list replaces the adapter's data as a whole, and notifyDataSetChanged
        // redraws every row.
        adapter.setData(resp.getGroups());
        adapter.notifyDataSetChanged();
    }

    /** The rows: a campus's name with its description. */
    static class CampusAdapter extends BaseListAdapter<GroupInfo> {

        CampusAdapter(android.content.Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; only a new row inflates pref_item.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.pref_item, parent, false);
            }
            // A campus with no name or no description shows an empty text there instead.
            GroupInfo campus = getItem(position);
            ((TextView) convertView.findViewById(R.id.key)).setText(StringUtils.emptyIfNull(campus.getName()));
            ((TextView) convertView.findViewById(R.id.value)).setText(StringUtils.emptyIfNull(campus.getDescription()));
            return convertView;
        }
    }
}

/*
 * The school id is read in onCreate, the adapter is attached once the list view exists, and the
 * request is sent from onActivityCreated, which runs after onViewCreated, so the reply always
 * finds the adapter in place. handleResponse fills the adapter with the reply's groups and passes
 * every other reply to the base list fragment. Each row is one group, and a tap opens that group's
 * home page from the item's fields.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The classes that asked to belong to a school and wait for its authentication (request 356);
 * tapping one opens the class's page.
 */
@FragmentName("UnAuthListFragment")
public class UnAuthListFragment extends BaseListFragment3 {

    private String schoolId;
    private ClassAdapter adapter;

    public static Intent buildUnAuthIntent(Context context, String schoolId) {
        return IntentUtils.newIntent(context, UnAuthListFragment.class).putExtra("school_id", schoolId);
    }

    @Override
    protected int getTitleRes() {
        return R.string.un_auth_list_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the school id stays null, which onActivityCreated treats as nothing to
        // load.
        schoolId = args == null ? null : args.getString("school_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        adapter = new ClassAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a school id no request is sent and the list stays empty.
        if (StringUtils.isEmpty(schoolId)) {
            return;
        }
        prepareRequest();
        showLoading();
        // The current user, the "un_auth" list kind and the school id go into request 356, whose
        // reply reaches handleResponse.
        new GroupManager(getActivity().getApplicationContext()).getSchoolWaitToAuthList(getCurrentUserId(), "un_auth",
                schoolId, true, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request 356 is handled here; anything else goes to the base list handling.
        if (response.getRequestInfo().getRequestId() != 356) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        GroupResp resp = (GroupResp) response.getData();
        // On a failed reply the error is reported and the list keeps whatever it showed before.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        adapter.setData(resp.getGroups());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header views, so a tap on a header, whose position is below the header
        // count, is ignored; with one header, position 0 is the header and position 1 is the first
        // group.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        GroupInfo info = (GroupInfo) parent.getItemAtPosition(position);
        // A group without an id cannot open a page, so the tap does nothing.
        if (info == null || info.getId() == null) {
            return;
        }
        // The numeric id is passed as text, followed by the group id, name and type of the tapped
        // item.
        startActivity(NormalActivity.groupHomePage(getActivity(), String.valueOf(info.getId()), info.getGroupId(),
                info.getName(), info.getType()));
    }

    /** The classes: name, with the campus. */
    static class ClassAdapter extends BaseListAdapter<GroupInfo> {

        ClassAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.pref_item, parent, false);
            }
            GroupInfo info = getItem(position);
            ((TextView) convertView.findViewById(R.id.key)).setText(StringUtils.emptyIfNull(info.getName()));
            ((TextView) convertView.findViewById(R.id.value)).setText(StringUtils.emptyIfNull(info.getCampus()));
            return convertView;
        }
    }
}

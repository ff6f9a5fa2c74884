/*
 * Lists a group's members who have not signed in, fetched from the server through
 * GroupManager.getUnActiveMember, and opens a member's card on a tap. onCreate reads the group
 * number, name and type from the arguments. onViewCreated sets up the title bar, the list and a
 * hidden empty view, then sends the request only when a group number is present. The answer
 * arrives in dispatchResponse as request 276. It fills MemberAdapter with the returned relations
 * and shows the empty view when there are none, while other requests go on to the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.base.BaseLayoutFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The members of a group ("group_number"; "group_name" under the title) who have not signed in
 * yet, as the server lists them (GroupManager.getUnActiveMember, request 276). A tap opens the
 * member's card.
 */
@FragmentName("GroupUnSignMembersFragment")
public class GroupUnSignMembersFragment extends BaseLayoutFragment implements AdapterView.OnItemClickListener {

    /**
     * Needed both for the request and for the person card; with none, no request is sent and the
     * list stays empty.
     */
    private String groupNumber;
    private String groupName;
    /**
     * Sent with the request next to the group number.
     */
    private String groupType;
    private MemberAdapter adapter;
    /**
     * Kept as a field because the answer arrives after onViewCreated and decides whether this view
     * shows.
     */
    private TextView emptyView;

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.group_un_sign_members);
        UIAction.setSubTitle(this, StringUtils.emptyIfNull(groupName));
        View join = view.findViewById(R.id.join);
        if (join != null) {
            join.setVisibility(View.GONE);
        }
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new MemberAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The empty view starts hidden, so it does not claim an empty list while the request is
        // still pending.
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setText(R.string.contact_fmt);
            emptyView.setVisibility(View.GONE);
        }
        // With no group number nothing is asked, and the empty view stays hidden.
        if (!StringUtils.isEmpty(groupNumber)) {
            new GroupManager(getActivity()).getUnActiveMember(getCurrentUserId(), groupNumber, groupType, true,
                    createResponseListener());
        }
    }

    /**
     * Only request 276 is handled here; answers to any other request go to the base class
     * unchanged.
     */
    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 276) {
            super.dispatchResponse(response);
            return;
        }
        GroupResp resp = (GroupResp) response.getData();
        // A missing body or any code other than 1 shows the error and leaves the list as it was.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }
        List<GroupRelationInfo> members = resp.getRelations();
        adapter.setData(members);
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            // A null or empty relation list shows the empty view; for example, 0 members gives
            // VISIBLE and 3 gives GONE.
            emptyView.setVisibility(members == null || members.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupRelationInfo member = (GroupRelationInfo) parent.getItemAtPosition(position);
        // A member without a user id cannot open a card, so the tap does nothing.
        if (member == null || StringUtils.isEmpty(member.getUserId())) {
            return;
        }
        // The last argument is false here, while the managers list passes true.
        startActivity(NormalActivity.createPersonInfoIntent(getActivity(), member.getUserId(), groupNumber,
                member.getName(), false));
    }

    private static class MemberAdapter extends BaseListAdapter<GroupRelationInfo> {

        MemberAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is none to recycle; a recycled row gets its
            // avatar and name set again.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.group_manager_item, parent, false);
            }
            GroupRelationInfo member = getItem(position);
            ImageLoader2.displayAvatar((ImageView) convertView.findViewById(R.id.icon), member.getAvatar());
            ((TextView) convertView.findViewById(R.id.name)).setText(StringUtils.emptyIfNull(member.getName()));
            return convertView;
        }
    }
}

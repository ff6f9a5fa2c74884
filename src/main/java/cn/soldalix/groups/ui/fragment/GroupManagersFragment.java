/*
 * Lists a group's managers, read once from local storage when the view is built, and opens a
 * manager's card on a tap. onCreate copies the group number and name from the arguments.
 * onViewCreated then sets up the title bar, hides the layout's join view, binds ManagerAdapter to
 * the list and fills it from ContentHelper.GroupMember.queryManagers for the current user. The
 * empty view shows when there is no group number or the query gives null or nothing. Each row
 * shows the avatar and the nickname, falling back to the name.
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
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.base.BaseLayoutFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The managers of a group ("group_number"; "group_name" under the title), as the stored members
 * say (ContentHelper.GroupMember.queryManagers). A tap opens the manager's card.
 */
@FragmentName("GroupManagersFragment")
public class GroupManagersFragment extends BaseLayoutFragment implements AdapterView.OnItemClickListener {

    /**
     * Taken from "group_number" in onCreate; it stays null when there are no arguments, and then
     * no query is made.
     */
    private String groupNumber;
    private String groupName;
    private ManagerAdapter adapter;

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
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.group_managers_title);
        // A null group name gives an empty subtitle rather than a null one.
        UIAction.setSubTitle(this, StringUtils.emptyIfNull(groupName));
        // The shared pref_sub_list_view layout may hold a join view; it is hidden here, and the
        // null check lets layouts without one pass.
        View join = view.findViewById(R.id.join);
        if (join != null) {
            join.setVisibility(View.GONE);
        }
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new ManagerAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Without a group number the query is skipped and managers stays null; the adapter takes
        // that as is, and the empty view below counts it as empty.
        List<ContentHelper.GroupMember> managers = StringUtils.isEmpty(groupNumber) ? null
                : ContentHelper.GroupMember.queryManagers(getActivity(), groupNumber, getCurrentUserId());
        adapter.setData(managers);
        adapter.notifyDataSetChanged();
        TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setText(R.string.group_managers_empty);
            // Null or zero managers show the empty view; for example, 0 rows gives VISIBLE and 2
            // rows gives GONE.
            emptyView.setVisibility(managers == null || managers.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContentHelper.GroupMember manager = (ContentHelper.GroupMember) parent.getItemAtPosition(position);
        // A row without a user id cannot open a card, so the tap is ignored.
        if (manager == null || StringUtils.isEmpty(manager.getUserId())) {
            return;
        }
        // The last argument is true here, while GroupUnSignMembersFragment passes false for its
        // members.
        startActivity(NormalActivity.createPersonInfoIntent(getActivity(), manager.getUserId(), groupNumber,
                manager.getName(), true));
    }

    private static class ManagerAdapter extends BaseListAdapter<ContentHelper.GroupMember> {

        ManagerAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // Only a missing row is inflated; recycled rows are rebound in place.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.group_manager_item, parent, false);
            }
            ContentHelper.GroupMember manager = getItem(position);
            ImageLoader2.displayAvatar((ImageView) convertView.findViewById(R.id.icon), manager.getAvatar());
            // The nickname wins when it is non-empty; for example, an empty nickname with name "x"
            // shows "x", and a null result shows as empty text.
            String name = !StringUtils.isEmpty(manager.getNickname()) ? manager.getNickname() : manager.getName();
            ((TextView) convertView.findViewById(R.id.name)).setText(StringUtils.emptyIfNull(name));
            return convertView;
        }
    }
}

/*
 * Lets the user check groups, or places in place mode, fetched from the server for the group's
 * school, and returns the checked ones. onCreate reads the options and turns "selected_groups"
 * into a list of ids. onViewCreated sets up the buttons, the optional select-all header and the
 * adapter, and onActivityCreated sends the request. dispatchResponse then fills the adapter. The
 * click handler, the row check marks and the OK handler all read the same two fields: while
 * selectAll is true every row counts as checked and selectedIds is ignored.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the groups a notice is shown in (ui.SelectNoticeGroup): the school's places in place mode,
 * else the school's groups, from the group's school (request 323); those picked before
 * ("selected_groups") start checked, and a "select all" row heads the list when asked for. OK
 * returns the picked ones as a GroupResp JSON (its groups) under "text" and "select_all"; with
 * nothing picked the "empty_tip" is shown instead.
 */
@FragmentName("SelectNoticeGroupFragment")
public class SelectNoticeGroupFragment extends BaseListFragment3 {

    private String groupNumber;
    private String messageType;
    private String title;
    private String emptyTip;
    private boolean placeMode;
    private boolean showSelectAll;
    /**
     * Starts from the "select_all" argument; while true, it overrides selectedIds.
     */
    private boolean selectAll;
    /**
     * Ids of the groups checked one by one; duplicates are never added by the click handler.
     */
    private final ArrayList<Long> selectedIds = new ArrayList<>();

    private GroupAdapter adapter;
    /**
     * Set only when the select-all header is shown; otherwise it stays null.
     */
    private CheckBox selectAllCheck;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            // Without arguments every option keeps its default, and the request is still sent,
            // with a null group number.
            return;
        }
        groupNumber = args.getString("group_number");
        messageType = args.getString("message_type");
        title = args.getString("title");
        emptyTip = args.getString("empty_tip");
        placeMode = args.getBoolean("place_mode", false);
        showSelectAll = args.getBoolean("show_select_all", false);
        selectAll = args.getBoolean("select_all", false);
        String json = args.getString("selected_groups");
        if (!StringUtils.isEmpty(json)) {
            // The JSON must be a list of groups; only entries with an id are kept, by id.
            List<GroupInfo> selected = JsonUtils.getGson().fromJson(json, new TypeToken<ArrayList<GroupInfo>>() {
            }.getType());
            if (selected != null) {
                for (GroupInfo info : selected) {
                    if (info != null && info.getId() != null) {
                        selectedIds.add(info.getId());
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        if (!StringUtils.isEmpty(title)) {
            UIAction.setTitle(this, title);
        }
        if (showSelectAll) {
            // The header is inflated with the list as its parent so its layout params fit, but it
            // is not attached yet.
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_check, listView, false);
            ((TextView) header.findViewById(R.id.key)).setText(R.string.select_all);
            selectAllCheck = (CheckBox) header.findViewById(R.id.chk_is_work_on);
            // The check box can't be clicked or focused, so taps reach the row and onItemClick; a
            // focusable child in a list row would take those taps.
            selectAllCheck.setClickable(false);
            selectAllCheck.setFocusable(false);
            selectAllCheck.setChecked(selectAll);
            // The header is added before setAdapter, which older Android versions require.
            listView.addHeaderView(header);
        }
        adapter = new GroupAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        // The request state and loading view are set before the call; the result comes back
        // through dispatchResponse.
        prepareRequest();
        showLoading();
        new GroupManager(getActivity().getApplicationContext()).getSchoolGroupList(userId,
                Utility.getSchoolId(getActivity(), userId, groupNumber), messageType, false, createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A response that arrives after the fragment is detached is dropped.
        if (!isAdded()) {
            return;
        }
        // Responses to other requests go to the base class.
        if (response.getRequestInfo().getRequestId() != 323) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        GroupResp resp = (GroupResp) response.getData();
        // A missing body or any code other than 1 is shown as an error, and the list stays as it
        // was.
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        // The same response carries both lists; place mode picks which one fills the rows.
        adapter.setData(placeMode ? resp.places : resp.getGroups());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header rows: with the select-all header, position 0 gives index -1
        // (the header) and position 1 gives index 0 (the first group).
        int index = position - ((ListView) parent).getHeaderViewsCount();
        if (index < 0) {
            // The "select all" row.
            selectAll = !selectAll;
            // A negative index happens only when the header exists, so selectAllCheck is set here.
            selectAllCheck.setChecked(selectAll);
            // Turning "all" off clears the picks so that no row stays checked; turning it on keeps
            // selectedIds, which is ignored while "all" is on.
            if (!selectAll) {
                selectedIds.clear();
            }
            adapter.notifyDataSetChanged();
            return;
        }
        GroupInfo info = adapter.getItem(index);
        if (info == null || info.getId() == null) {
            return;
        }
        if (selectAll) {
            // Leaving "all": every row was shown checked, so all but this one stay picked.
            selectAll = false;
            // "all" can be on from the arguments with no header shown, so the check box may be
            // null.
            if (selectAllCheck != null) {
                selectAllCheck.setChecked(false);
            }
            selectedIds.clear();
            // For example, with groups 1, 2 and 3 and "all" on, tapping 2 leaves selectedIds as
            // [1, 3].
            for (GroupInfo group : adapter.getData()) {
                if (group != null && group.getId() != null && !group.getId().equals(info.getId())) {
                    selectedIds.add(group.getId());
                }
            }
        } else if (!selectedIds.remove(info.getId())) {
            selectedIds.add(info.getId());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRightImageClick(View v, int id) {
        // Picked groups come out in list order, taken from the loaded data rather than from
        // selectedIds.
        ArrayList<GroupInfo> picked = new ArrayList<>();
        List<GroupInfo> all = adapter.getData();
        if (all != null) {
            for (GroupInfo info : all) {
                if (info != null && (selectAll || (info.getId() != null && selectedIds.contains(info.getId())))) {
                    picked.add(info);
                }
            }
        }
        // With nothing picked, no result is returned and the screen stays open; the tip is shown
        // only when one was given.
        if (picked.isEmpty()) {
            if (!StringUtils.isEmpty(emptyTip)) {
                showShortToast(emptyTip);
            }
            return;
        }
        GroupResp resp = new GroupResp();
        resp.setGroups(picked);
        Intent data = new Intent();
        data.putExtra("text", JsonUtils.getGson().toJson(resp));
        // Tells the caller whether "all" was chosen, apart from the list itself.
        data.putExtra("select_all", selectAll);
        returnResult(data);
    }

    /** One row a group: its name and a check that shows whether it is picked. */
    private class GroupAdapter extends BaseListAdapter<GroupInfo> {

        GroupAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so the name and the check are set again every time.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.pref_item_check, parent, false);
            }
            GroupInfo info = getItem(position);
            ((TextView) convertView.findViewById(R.id.key)).setText(StringUtils.emptyIfNull(info.getName()));
            CheckBox check = (CheckBox) convertView.findViewById(R.id.chk_is_work_on);
            check.setClickable(false);
            check.setFocusable(false);
            // Uses the same rule as the OK handler, so what is checked on screen is what OK
            // returns.
            check.setChecked(selectAll || (info.getId() != null && selectedIds.contains(info.getId())));
            return convertView;
        }
    }
}

/*
 * Finds the parent group in onCreate, from the arguments or else from the stored group record. In
 * onViewCreated it filters the parent's stored members down to candidates and shows their names in
 * a multiple-choice list. candidates and the adapter's names are built in the same order, so a
 * checked list position is also an index into candidates. submit turns the checked rows into
 * relation records and keeps their ids in addedIds, which the request 298 reply hands to the
 * calling activity before finishing it.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseLayoutFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Adds members to a group ("group_number"): the stored members of its parent group
 * ("parent_group_number", else the group's own parent) who are not in it yet
 * ("selected_ids_in" holds those who are) are listed to tick; the ticked ones are saved as the
 * group's relations (GroupManager.joinGroupRelations, request 298) and the screen closes with
 * RESULT_OK, their ids under "selected_ids".
 */
@FragmentName("GroupAddMembersFragment")
public class GroupAddMembersFragment extends BaseLayoutFragment {

    private String groupNumber;
    private String groupName;
    private String parentGroupNumber;
    private ArrayList<String> existIds;
    /**
     * Parallel to the list rows: row i shows the name of candidates.get(i).
     */
    private final ArrayList<ContentHelper.GroupMember> candidates = new ArrayList<ContentHelper.GroupMember>();
    private ListView listView;
    /**
     * Ids of the members sent in the last submit, read by the success reply to build the result.
     */
    private ArrayList<String> addedIds;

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
            parentGroupNumber = args.getString("parent_group_number");
            existIds = args.getStringArrayList("selected_ids_in");
        }
        // The stored record supplies the parent only when none was passed; with no group number or
        // no record, parentGroupNumber stays empty and no candidates are listed.
        if (StringUtils.isEmpty(parentGroupNumber) && !StringUtils.isEmpty(groupNumber)) {
            ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(),
                    ContentUris2.AppType.CONTENT_URI, groupNumber, getCurrentUserId());
            if (record != null) {
                parentGroupNumber = record.getParentNumber();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.group_members_add_members);
        UIAction.setSubTitle(this, StringUtils.emptyIfNull(groupName));

        if (!StringUtils.isEmpty(parentGroupNumber)) {
            for (ContentHelper.GroupMember member : ContentHelper.GroupMember.queryAll(getActivity(),
                    parentGroupNumber, getCurrentUserId())) {
                String id = member.getUserId();
                // A member becomes a candidate only if it has a non-empty user id that is not in
                // existIds; with no existIds, every member with an id qualifies. For example,
                // parent members A, B and C with existIds [B] give candidates A and C.
                if (!StringUtils.isEmpty(id) && (existIds == null || !existIds.contains(id))) {
                    candidates.add(member);
                }
            }
        }
        ArrayList<String> names = new ArrayList<String>();
        for (ContentHelper.GroupMember member : candidates) {
            // The nickname wins over the name, and a member with neither gets an empty row instead
            // of a null in the adapter.
            String name = !StringUtils.isEmpty(member.getNickname()) ? member.getNickname() : member.getName();
            names.add(StringUtils.emptyIfNull(name));
        }
        listView = (ListView) view.findViewById(R.id.list);
        // Multiple-choice mode is what lets getCheckedItemPositions in submit report every ticked
        // row.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, names));
        TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setText(R.string.contact_fmt);
            // The empty view is shown only when no candidate was found.
            emptyView.setVisibility(candidates.isEmpty() ? View.VISIBLE : View.GONE);
        }
        Button submit = (Button) view.findViewById(R.id.join);
        submit.setText(R.string.ok);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        ArrayList<GroupRelationInfo> relations = new ArrayList<GroupRelationInfo>();
        ArrayList<String> ids = new ArrayList<String>();
        // If checked is null, no row counts as ticked, so submit returns without a request.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < candidates.size(); i++) {
            if (checked == null || !checked.get(i)) {
                continue;
            }
            ContentHelper.GroupMember member = candidates.get(i);
            GroupRelationInfo relation = new GroupRelationInfo();
            relation.setGroupId(groupNumber);
            relation.setUserId(member.getUserId());
            relation.setName(member.getName());
            relation.setMobile(member.getMobile());
            relation.setUserType(member.getUserType());
            relations.add(relation);
            // ids grows in step with relations, one id for each relation sent.
            ids.add(member.getUserId());
        }
        // Nothing ticked means no request, and the screen stays as it is.
        if (relations.isEmpty()) {
            return;
        }
        // Stored before sending so the reply returns exactly the ids that were submitted.
        addedIds = ids;
        new GroupManager(getActivity()).joinGroupRelations(relations, getCurrentUserId(), createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 298) {
            super.dispatchResponse(response);
            return;
        }
        BaseResp resp = (BaseResp) response.getData();
        // Only code 1 counts as success; otherwise the error is shown and the screen stays open,
        // so the user can submit again.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            // With no activity left, no result is set and nothing finishes.
            activity.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected_ids", addedIds));
            activity.finish();
        }
    }
}

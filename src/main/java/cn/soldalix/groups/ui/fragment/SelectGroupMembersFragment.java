/*
 * A member picker screen built on the group members list: one of many member sources is chosen by
 * the select type argument, the matching members are fetched and cached, and the user's picks are
 * handed back to the caller. Single-select mode returns the clicked member at once. Multi-select
 * mode keeps the picks in several parallel collections: user IDs in selectedIds2, inherited row
 * IDs in selectedIds, and member objects in members, which a horizontal strip shows. An optional
 * group card header and a select-all row can also change these collections. The OK button
 * serializes the picked members into the result Intent, or for two message types opens a further
 * members screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ext.api.request.ClassRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.MemberSelectedAdapter;
import cn.soldalix.groups.ui.view.GroupCardHeaderView;
import cn.soldalix.groups.ui.view.GroupMemberItemViews;
import cn.soldalix.groups.ui.view.HorizontalSelectGroupMemberView;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.CheckableDelegate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择组成员
 */
@FragmentName("SelectGroupMembersFragment")
public class SelectGroupMembersFragment extends GroupMembersFragment implements MemberSelectedAdapter.ItemClickListener, GroupCardHeaderView.OnSelectItemClickListener {
    /**
     * Member objects shown in the horizontal strip of picks; MemberSelectedAdapter is built on
     * this same list, so any change here must be followed by refreshMemberView.
     */
    public ArrayList<GroupRelationInfo> members;
    public MemberSelectedAdapter adapter;

    /**
     * List adapter that ticks a row when its user ID is in checkedIds and shows the box only in
     * select mode.
     */
    public class CheckableMemberAdapter extends MemberListAdapter {

        /**
         * Holds the list reference passed to setCheckedIds, which is the fragment's selectedIds2,
         * so later changes to that list appear on the next rebind.
         */
        private List<String> checkedIds;

        public CheckableMemberAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindCheckBox(GroupRelationInfo info, GroupMemberItemViews.GroupMemberViewHolder holder) {
            // A row without a user ID can never be picked, so its box is hidden even in select
            // mode.
            if (isSelectMode() && info != null && info.getUserId() != null) {
                holder.checkBox.setChecked(checkedIds != null && checkedIds.contains(info.getUserId()));
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        protected boolean isSelectable(int position, int itemViewType) {
            // Only rows of view type 1 that carry a user ID count as selectable; any other row
            // type, such as a header or section row, returns false.
            if (itemViewType == 1) {
                GroupRelationInfo info = (GroupRelationInfo) getItem(position);
                if (info != null && info.getUserId() != null) {
                    return true;
                }
            }
            return false;
        }

        public void setCheckedIds(List<String> checkedIds) {
            this.checkedIds = checkedIds;
        }
    }

    /**
     * Grid variant of the member adapter whose cells show a checkbox ticked from selectedIds.
     */
    class SelectedGridAdapter extends MemberGridAdapter {

        public SelectedGridAdapter(Context context, String userId, boolean multiSelect) {
            super(context, userId);
        }

        @Override
        public View createItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            GridViewHolder holder;
            if (convertView == null) {
                // The holder's views are looked up once and cached in the tag; recycled cells
                // reuse them through the else branch.
                convertView = getInflater().inflate(R.layout.grid_item_select, parent, false);
                holder = new GridViewHolder();
                convertView.setTag(holder);
                holder.avatar = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                ((CheckableDelegate.CheckableHost) convertView).setCheckableChild(holder.checkBox);
                // The box is not clickable, so a tap reaches the cell; the cell then passes its
                // checked state to the box it was given as its checkable child.
                holder.checkBox.setClickable(false);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            GroupRelationInfo info = (GroupRelationInfo) getItem(position);
            if (info != null) {
                holder.nameText.setText(StringUtils.nullToEmpty(info.getName()));
                // With the 0 returned by initGridView here, only the second branch runs: the
                // avatar loads whenever the info's marker string is empty. A non-zero value would
                // be stored as the marker after the first load, so later binds of that member skip
                // the load.
                int resId = SelectGroupMembersFragment.this.initGridView();
                String iconUrl = info.getIsNeedLoadMore();
                if (resId != 0 && StringUtils.isEmpty(iconUrl)) {
                    ImageLoader2.displayAvatar(holder.avatar, info.getAvatar());
                    info.setIsNeedLoadMore(String.valueOf(resId));
                } else if (StringUtils.isEmpty(iconUrl)) {
                    ImageLoader2.displayAvatar(holder.avatar, info.getAvatar());
                }

                // The early return keeps the tick; every other path, including a null item, falls
                // through and unticks the recycled box.
                if (selectedIds != null && selectedIds.contains(info.getUserId())) {
                    holder.checkBox.setChecked(true);
                    return convertView;
                }

            } else {
                holder.nameText.setText("");
                ImageLoader2.cancelDisplay(holder.avatar);
                holder.avatar.setImageResource(R.drawable.ic_avatar_def_2);
            }
            holder.checkBox.setChecked(false);

            return convertView;
        }

        /**
         * Stores the caller's list itself, so the grid reads the fragment's live selection.
         */
        public void setSelectedIds(ArrayList<String> selectedIds) {
            this.selectedIds = selectedIds;
        }

        private ArrayList<String> selectedIds;

        public class GridViewHolder extends MemberGridAdapter.GridViewHolder {
            public CheckBox checkBox;
        }
    }

    /**
     * Strip of picked members; it is only set by initMemberView, which runs in multi-select mode.
     */
    private HorizontalSelectGroupMemberView selectedMemberView;
    private SelectedGridAdapter gridAdapter;

    private CheckableMemberAdapter listAdapter;
    /**
     * Result of updateSelectAllState; it tells the select-all row and the OK button whether every
     * fetched member is picked.
     */
    private boolean allSelected;

    /**
     * User IDs of the current picks, filled from the selected_ids_in argument. onCreate creates it
     * when missing, and the list and grid adapters share this reference.
     */
    protected ArrayList<String> selectedIds2;
    /**
     * User IDs toggled through the group card header; select-all puts them back after clearing.
     */
    private ArrayList<String> pendingIds;
    /**
     * Items picked through the group card header; only created when show_group_info is set.
     */
    protected ArrayList<GroupRelationInfo> extraInfos;
    
    protected View selectAllView;
    protected CheckBox selectAllCheckBox;
    protected TextView selectAllText;
    protected boolean selectAll;
    protected boolean showSelectAll = true;

    private int selectType = 0;// 不同的组类型
    private String titleText;
    private ArrayList<String> filterIds;
    /**
     * Last member list passed to updateMembers in multi-select mode; select-all and
     * refreshSelection read its items and size.
     */
    private List<GroupRelationInfo> fetchedList;

    private GroupCardHeaderView headerView;
    private ArrayList<String> userTypes;

    private boolean multiSelect;   // 是否多选
    /**
     * Largest number of picks; the default leaves it effectively unlimited.
     */
    private int maxCount = Integer.MAX_VALUE;
    private boolean allowEmpty = false;   // 是否允许空选择，多选有效
    private boolean requestSent;
    private int maxCountErrorRes;
    private int titleRes; // 标题
    private boolean placeReserve;
    private boolean showGroupInfo = false;
    private String categoryId;
    protected String messageType;
    /**
     * Copy of the members confirmed with OK; it stays intact after finishSelection clears the list
     * it was given.
     */
    private ArrayList<GroupRelationInfo> pickedInfos;
    private String userType;


    /**
     * Adds the group card above the list. When the card's groups finish loading, the strip is
     * rebuilt from the current picks plus the card's selected groups, and an empty result leaves
     * the strip unchanged.
     */
    private void initHeaderView() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.group_card_header_view, listView, false);
        headerView = (GroupCardHeaderView) header.findViewById(R.id.group_card_view);
        listView.addHeaderView(headerView, null, false);
        headerView.setOnLoadFinish(new GroupCardHeaderView.OnLoadFinishListener() {
            @Override
            public void onLoadFinish() {
                // getSelectedMembers appends the card's selected groups to the list it receives
                // before matching against selectedIds2.
                ArrayList<GroupRelationInfo> selectedMembers = (ArrayList<GroupRelationInfo>) getSelectedMembers(getGroupMembers());
                if (selectedMembers == null || selectedMembers.isEmpty()) {
                    return;
                }
                members.clear();
                members.addAll(selectedMembers);
                refreshMemberView();
            }
        });
        headerView.setOnSelectItemClickListener(this);
    }

    /**
     * Reloads the card so its ticks follow selectedIds2; it does nothing unless the card is shown.
     */
    private void refreshHeaderView() {
        if (headerView != null && showGroupInfo) {
            headerView.loadGroups(this, getCurrentUserId(), groupId, selectedIds2);
        }
    }

    /**
     * Appends the card's selected groups to the caller's list in place, so callers that pass the
     * fetched list get it extended.
     */
    private void addSelectedGroups(List<GroupRelationInfo> infos) {
        if (!showGroupInfo) {
            return;
        }
        if (headerView == null) return;
        ArrayList<GroupRelationInfo> headerSelectGroups = headerView.getSelectGroups();
        if (headerSelectGroups == null || headerSelectGroups.size() <= 0) {
            return;
        }
        infos.addAll(headerSelectGroups);
    }

    @Override
    protected void showSectionIndexer() {
        if (sectionIndexer != null) {
            // Type 14 hides the alphabetic index; every other type shows it.
            sectionIndexer.setVisibility(selectType != 14 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected MemberGridAdapter createGridAdapter() {
        // The grid gets the same selectedIds2 reference, so its ticks follow the list without
        // copying.
        gridAdapter = new SelectedGridAdapter(getActivity(), getCurrentUserId(), multiSelect);
        gridAdapter.setSelectedIds(selectedIds2);
        return gridAdapter;
    }

    @Override
    protected CheckableMemberAdapter createListAdapter() {
        listAdapter = new CheckableMemberAdapter(getActivity());
        // Checked IDs are only attached in multi-select mode; in single-select bindCheckBox hides
        // the boxes anyway.
        listAdapter.setSelectMode(multiSelect);
        if (multiSelect) {
            listAdapter.setCheckedIds(selectedIds2);
        }
        return listAdapter;
    }

    @Override
    protected void refreshListVisibility() {
    }

    /**
     * Resource hook read by the grid adapter for each cell; 0 means the plain avatar load path.
     */
    public int initGridView() {
        return 0;
    }

    protected void refreshSelection() {
        // Needs selectedMemberView and fetchedList to be set, as they are after a multi-select
        // load. The OK button is only updated while the fragment is resumed.
        allSelected = selectedMemberView.updateSelectAllState(selectAllView, selectAllText, selectAllCheckBox, selectedIds2, groupId, fetchedList.size(), listAdapter);
        if (isResumed()) {
            updateOkButton();
        }

        if (gridAdapter != null) {
            gridAdapter.setSelectedIds(selectedIds2);
            MemberGridExtGridView gridView = getGridView();
            if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
                gridView.refresh();
            }
        }
    }

    public void refreshMemberView() {
        // The strip reads the members list directly, so this must follow any change to members.
        selectedMemberView.showMembers(members, sectionIndexer);
    }

    protected void showSelectTip() {
        // Without a title argument no hint is shown at all.
        String title = titleText;
        if (StringUtils.isEmpty(title)) {
            return;
        }
        showToast(getString(R.string.please_select_fmt_toast, title));
    }

    /**
     * Returns the same as getSelectedMembers, so it also extends the given list with card groups.
     */
    public List<GroupRelationInfo> filterSelected(List<GroupRelationInfo> fetchedList, boolean selectAll) {
        List<GroupRelationInfo> list = getSelectedMembers(fetchedList);
        return list;
    }

    /**
     * Handles a tap on a fetched member. The inherited row ID is toggled first, then the user ID.
     * Single-select returns the member at once. Multi-select toggles the pick, honouring maxCount,
     * then syncs the grid, list, strip and select-all state.
     */
    @Override
    protected synchronized void onMemberClicked(int position, GroupRelationInfo info, View view) {
        if (info == null) {
            return;
        }
        Long memberId = info.getId();
        if (this.selectedIds == null) {
            this.selectedIds = new ArrayList<>();
        }
        // Row IDs are Long values toggled before the user ID check, so a member without a user ID
        // still flips here and then the method returns.
        if (this.selectedIds.contains(memberId)) {
            this.selectedIds.remove(memberId);
        } else {
            this.selectedIds.add(memberId);
        }

        String memberUserId = info.getUserId();
        if (StringUtils.isEmpty(memberUserId)) {
            return;
        }

        // In single-select the old pick is dropped first, so the add branch always runs and the
        // clicked member becomes the only pick.
        if (!multiSelect) {
            if (selectedIds2 != null) {
                selectedIds2.clear();
            }
        }

        boolean changed;
        if (selectedIds2 != null && selectedIds2.contains(memberUserId)) {
            selectedIds2.remove(memberUserId);
            members.remove(info);
            changed = false;
        } else {
            if (selectedIds2 == null) {
                selectedIds2 = new ArrayList<>();
            }
            // For example, with max_count 3 and three picks, a fourth tap shows the
            // max_count_error_msg text formatted with 3, if one was given, and leaves selectedIds2
            // and members unchanged.
            if (selectedIds2.size() >= maxCount) {
                if (maxCountErrorRes != 0) {
                    showToast(getString(maxCountErrorRes, maxCount));
                }
                return;
            }
            selectedIds2.add(memberUserId);
            members.add(info);
            changed = true;
        }
        if (gridAdapter != null) {
            gridAdapter.setSelectedIds(selectedIds2);
            MemberGridExtGridView gridView = getGridView();
            if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
                gridView.refresh();
            }
        }
        if (listAdapter != null && multiSelect) {
            listAdapter.setCheckedIds(selectedIds2);
            ListView listView = getListView();
            if (listView != null && listView.getVisibility() == View.VISIBLE) {
                // changed is true when the member was just added, so the tapped row's box is set
                // directly. notifyDataSetChanged is only used when the tapped view carries no list
                // holder.
                boolean flag = false;
                Object o = view.getTag();
                if (o instanceof GroupMemberItemViews.GroupMemberViewHolder) {
                    ((GroupMemberItemViews.GroupMemberViewHolder) o).checkBox.setChecked(changed);
                    flag = true;
                }
                if (!flag) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }

        if (multiSelect) {
            // 刷新选择的组员
            refreshSelection();
            refreshMemberView();

        } else {
            // Single-select hands back the member as JSON plus the group number through
            // returnResult.
            Intent data = new Intent();
            data.putExtra("text", info.toJson());
            data.putExtra("group_number", groupNumber);
            returnResult(data);
        }
    }

    /**
     * Picks the request for the select type. Each branch matches a cache type in
     * buildMemberCacheKey, and replies come back through dispatchResponse via a weak listener.
     * Types with no branch here, such as 10 and 12, use the base request.
     */
    @Override
    protected void requestMembers(long start) {
        String userId = getCurrentUserId();
        if (selectType == 1) {
            getRequestManager().getMembers(userId, groupType, groupNumber, "group_members", true, start, new WeakRefResponseListener(this));
        } else if (selectType == 2) {
            getRequestManager().requestGroupWorks(userId, groupNumber, start, "work", true, new WeakRefResponseListener(this));
        } else if (selectType == 6 || selectType == 7 || selectType == 9) {
            getRequestManager().requestGroupAccountList(userId, groupNumber, start, "account", true, new WeakRefResponseListener(this));
        } else if (selectType == 3) {
            getRequestManager().requestChatGroupAccounts(userId, groupNumber, "chat", true, new WeakRefResponseListener(this));
        } else if (selectType == 4) {
            // Type 4 checks the local membership record for the current user: when it holds, class
            // members are requested, otherwise the child list. buildMemberCacheKey makes the same
            // check so the cache key fits the request.
            boolean optional = ContentHelper.GroupMember.checkMember(getActivity(),
                    groupNumber, userId, userId);
            if (optional){
                new ClassRequest(getActivity().getApplicationContext()).requestClassMembers(groupNumber, "4", messageType, start, getCurrentUserId(), new WeakRefResponseListener(this));
            }else {
                getRequestManager().getChildList(userId, groupNumber, "group_child", true, start, new WeakRefResponseListener(this));
            }
        } else if (selectType == 5) {
            getRequestManager().requestActivityMembers(getCurrentUserId(), groupNumber, "activity_members", true, new WeakRefResponseListener(this));
        } else if (selectType == 8) {
            getRequestManager().requestGroupManagers(getCurrentUserId(), groupNumber, "managers", true, start, new WeakRefResponseListener(this));
        } else if (selectType == 11) {
            getRequestManager().requestIncludingPeople(groupNumber, categoryId, new WeakRefResponseListener(this));
        } else if (selectType == 13) {
            new ClassRequest(getActivity().getApplicationContext()).requestClassMembers(groupNumber, "4", messageType, start, getCurrentUserId(), new WeakRefResponseListener(this));
        } else if (selectType == 14) {
            getRequestManager().requestUserListByType(groupNumber, Integer.valueOf("2"), getCurrentUserId(), new WeakRefResponseListener(this));
        } else if (selectType == 18) {
            getRequestManager().requestCommendStudents(groupNumber, getCurrentUserId(), "1048", new WeakRefResponseListener(this));
        } else if (selectType == 19) {
            // Type 19 needs the school ID from the locally stored group record; without a record
            // no request is sent.
            ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(), ContentUris2.AppType.CONTENT_URI, groupNumber, getCurrentUserId());
            if (record == null) {
                return;
            }
            getRequestManager().requestSchoolStudents(getCurrentUserId(), "school_student_list", record.getSchoolId(), true, new WeakRefResponseListener(this));
        } else if (selectType == 20) {
            // Types 20 and 21 always request from offset 0, whatever start is passed.
            getRequestManager().requestMembers(getCurrentUserId(), groupType, groupNumber, "get_parent_list", "3", true, 0, new WeakRefResponseListener(this));
        } else if (selectType == 21) {
            getRequestManager().requestMembers(getCurrentUserId(), groupType, groupNumber, "customer", userType, true, 0, new WeakRefResponseListener(this));
        } else if (selectType == 22) {
            getRequestManager().queryAllTeachers(getCurrentUserId(), groupType, groupNumber, "all_teacher", true, new WeakRefResponseListener(this));
        } else {
            super.requestMembers(start);
        }
    }

    /**
     * position indexes the members list behind the strip. The member is dropped from every
     * selection collection, then the list, select-all row and group card are refreshed to match.
     */
    @Override
    public void onSelectedItemRemoved(View selectedView, int position) {
        GroupRelationInfo item = members.get(position);
        if (item == null) {
            return;
        }
        String memberUserId = item.getUserId();

        if (StringUtils.isEmpty(memberUserId)) {
            return;
        }
        // selectedIds2 and pendingIds are created in onCreate, so no null check is needed for them
        // here.
        if (selectedIds2.contains(memberUserId)) {
            selectedIds2.remove(memberUserId);
        }
        if (selectedIds != null) {
            selectedIds.remove(item.getId());
        }
        if (pendingIds.contains(memberUserId)) {
            pendingIds.remove(memberUserId);
        }

        members.remove(position);
        if (extraInfos != null && extraInfos.contains(item)) {
            extraInfos.remove(item);
        }
        refreshMemberView();


        if (listAdapter != null) {
            listAdapter.setCheckedIds(selectedIds2);
            listAdapter.notifyDataSetChanged();
        }
        refreshSelection();
        refreshHeaderView();
    }

    /**
     * A tap on a group card item: the view's tag holds that item's CheckBox. The item is toggled
     * together in selectedIds2, the card's selected groups, members and extraInfos.
     */
    @Override
    public void onSelectItemChecked(View v, int position, GroupRelationInfo item) {
        if (item == null) {
            return;
        }
        String userId = item.getUserId();
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        CheckBox old = (CheckBox) v.getTag();
        v.setTag(old);
        if (selectedIds2.contains(userId)) {
            old.setChecked(false);
            selectedIds2.remove(userId);
            headerView.getSelectGroups().remove(item);
            if (members != null) {
                members.remove(item);
            }
            if (extraInfos != null) {
                extraInfos.remove(item);
            }

        } else {
            old.setChecked(true);
            selectedIds2.add(userId);
            headerView.getSelectGroups().add(item);

            if (members != null) {
                members.add(item);
            }
            if (extraInfos != null) {
                extraInfos.add(item);
            }
        }
        // pendingIds is toggled apart from the branch above, so it records the card picks that
        // select-all puts back after clearing.
        if (pendingIds.contains(userId)) {
            pendingIds.remove(userId);
        } else {
            pendingIds.add(userId);
        }
        refreshMemberView();
    }

    /**
     * Builds the result Intent from the picks. Bulky fields are nulled before Gson serialization
     * to keep the extra small, and the given list is cleared afterwards. A null list gives an
     * empty text extra.
     */
    protected void finishSelection(ArrayList<GroupRelationInfo> list, boolean selectAll) {
        Intent data = new Intent();
        if (list != null) {
            for (GroupRelationInfo info : list) {
                info.setMetaDatas(null);
                info.setUserRelations(null);
                info.setCommonJson(null);
                info.setRemark(null);
                info.setIsAudit(null);
                info.setExtension(null);
                info.setPinyin(null);
                info.setCreateTime(null);
                info.setModifyTime(null);
            }
            data.putExtra("text", JsonUtils.getGson().toJson(list));
            // The caller's list is emptied here, which is why onClick copies the picks into
            // pickedInfos first.
            list.clear();
        } else {
            data.putExtra("text", "");
        }
        data.putExtra("select_all", selectAll);

        if(!StringUtils.isEmpty(messageType)){
            // Group IDs of the card's selected groups are collected and those groups are removed
            // from pickedInfos, so the next screen gets the groups apart from the individual
            // members.
            ArrayList<String> headerViewSelectIds = new ArrayList<>();
            if (headerView != null) {
                ArrayList<GroupRelationInfo> headerSelectGroups = headerView.getSelectGroups();
                if (headerSelectGroups != null && !headerSelectGroups.isEmpty()) {
                    for (GroupRelationInfo groupRelationInfo : headerSelectGroups) {
                        headerViewSelectIds.add(groupRelationInfo.getGroupId());
                        if (pickedInfos.contains(groupRelationInfo)) {
                            pickedInfos.remove(groupRelationInfo);
                        }
                    }
                }

                // For message types 1005 and 1264, with a card present, the picks go to a further
                // group members screen and no result is returned here.
                if ("1005".equals(messageType) || "1264".equals(messageType)) {
                    startActivity(NormalActivity.newGroupMembersIntent(getActivity(), groupId, groupName, groupNumber, messageType, pickedInfos, headerViewSelectIds));
                    return;
                }
            }

        }
        returnResult(data);

    }

    /**
     * Keeps the first entry for each user ID and removes later ones in place. The inner loop walks
     * backwards so a removal does not shift entries it has yet to check. Example: [A,B,A,C,B]
     * drops the A at index 2, then the B at the end, giving [A,B,C].
     */
    public ArrayList<GroupRelationInfo> removeDuplicates(ArrayList<GroupRelationInfo> al) {
        if (al == null || al.isEmpty()) {
            return al;
        }
        for (int i = 0; i < al.size() - 1; i++) {
            for (int j = al.size() - 1; j > i; j--) {
                if (al.get(j).getUserId().equals(al.get(i).getUserId()))
                    al.remove(j);
            }
        }
        return al;
    }


    /**
     * After the base filtering, null entries are dropped, then members whose user ID is in
     * filter_ids. When a user type list was given, members whose type is not listed are dropped
     * too. With neither list set, the fetched list is returned as is.
     */
    @Override
    protected List<GroupRelationInfo> removeExcluded(List<GroupRelationInfo> fetchedList) {
        super.removeExcluded(fetchedList);
        if (fetchedList == null || fetchedList.isEmpty()) {
            return fetchedList;
        }

        if ((filterIds == null || filterIds.isEmpty())
                && (userTypes == null || userTypes.isEmpty())) {
            return fetchedList;
        }

        Iterator<GroupRelationInfo> iterator = fetchedList.iterator();
        while (iterator.hasNext()) {
            GroupRelationInfo info = iterator.next();
            if (info != null) {
                if (filterIds != null && filterIds.contains(info.getUserId())) {
                    iterator.remove();
                } else if (userTypes != null && !userTypes.contains(info.getUserType())) {
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }
        return fetchedList;
    }

    /**
     * Binds the strip of picks to an adapter over members. The adapter is created once and kept,
     * so a recreated view shows the same picks. In mode 1 it returns at once and the strip stays
     * unset.
     */
    protected synchronized void initMemberView(View view) {
        if (defaultShowMode == 1) {
            return;
        }
        // 显示已选择的联系人列表
        selectedMemberView = (HorizontalSelectGroupMemberView) view.findViewById(R.id.recyler_root_view);

        if (adapter == null) {
            adapter = new MemberSelectedAdapter(members, getActivity());
            adapter.setMemberView(selectedMemberView);
        }
        selectedMemberView.setAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, since the handlers below
        // need the activity.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // These request IDs are all routed to the shared error handling.
            case 264:
            case 267:
            case 277:
            case 282:
            case 283:
            case 289:
            case 306:
            case 312:
            case 319:
            case 337:
            case 364:
            case 2054:
                dispatchError(response);
                break;
            case 2060:
                // On success code 1 the card reloads its groups with the current picks; any other
                // code, or a null body, goes to the shared error handler.
                BaseResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    if (showGroupInfo && headerView != null) {
                        headerView.loadGroups(this, getCurrentUserId(), groupId, selectedIds2);
                    }
                } else {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.dispatchResponse(response);
        }
    }

    /**
     * Runs after each member load. In multi-select it stores and deduplicates the list, preselects
     * everyone if select_all was passed, and either starts the one-time group details request or
     * rebuilds the strip from the picks. It then refreshes the select-all state.
     */
    @Override
    protected void updateMembers(List<GroupRelationInfo> data) {
        super.updateMembers(data);
        if (multiSelect) {
            fetchedList = data;
            removeDuplicates((ArrayList<GroupRelationInfo>) fetchedList);
            if (selectAll) {
                if (fetchedList != null && !fetchedList.isEmpty()) {
                    if (selectedIds2 == null) {
                        selectedIds2 = new ArrayList<String>();
                        selectedIds2.clear();
                    }
                    // Preselection only fills an empty selection, so IDs passed in selected_ids_in
                    // are kept as given.
                    if (selectedIds2.isEmpty()) {
                        for (GroupRelationInfo info : fetchedList) {
                            String userId = info.getUserId();
                            if (!selectedIds2.contains(userId)) {
                                selectedIds2.add(userId);
                            } else {
                                selectedIds2.remove(userId);
                            }
                        }
                    }
                    if (gridAdapter != null) {
                        gridAdapter.setSelectedIds(selectedIds2);
                    }
                }
            }
            // requestSent makes the group details request go out once per fragment, even though
            // this method runs after every load.
            if (showGroupInfo && requestSent == false) {
                showProgress();
                new ClassRequest(getActivity().getApplicationContext()).requestGroupDetails(getCurrentUserId(), groupNumber, groupId, new WeakRefResponseListener(this));
                requestSent = true;
            }
            // Without the card the strip is rebuilt here; with the card it is rebuilt when the
            // card finishes loading.
            if (!showGroupInfo && multiSelect) {
                List<GroupRelationInfo> list = getSelectedMembers(getGroupMembers());
                members.clear();
                if (list != null) {
                    members.addAll(list);
                    refreshMemberView();
                }
            }
            refreshSelection();
        }
    }

    /**
     * Returns the fetched members, plus any card groups appended to the given list, whose user IDs
     * are in selectedIds2. They come back in selectedIds2 order, deduplicated, or null when
     * nothing matches. Example: picks [u2,u1] against members u1,u2,u3 return [u2,u1].
     */
    public List<GroupRelationInfo> getSelectedMembers(List<GroupRelationInfo> fetchedList) {
        if (fetchedList == null) {
            return null;
        }
        addSelectedGroups(fetchedList);
        ArrayList<GroupRelationInfo> membersAfterFilter = new ArrayList<GroupRelationInfo>();
        membersAfterFilter.addAll(fetchedList);
        ArrayList<GroupRelationInfo> result = new ArrayList<GroupRelationInfo>();
        // 遍历selectedIds2中的id
        if (selectedIds2 != null) {
            for (String selectedId : selectedIds2) {
                // 遍历选中会员列表中id
                for (GroupRelationInfo info : membersAfterFilter) {
                    // 如果为同一个ID
                    if (selectedId.equals(info.getUserId())) {
                        result.add(info);
                    }
                }
            }
        }

        removeDuplicates(result); // 数据去重

        membersAfterFilter.clear();
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }

    /**
     * Sets the title, and for some types the subtitle, by select type. Type 10 centres a lone
     * title, 11 and 12 set only a title, and 13 and 14 use the fragment's own groupName as the
     * subtitle rather than the argument. Unlisted types use the base title.
     */
    @Override
    protected void updateTitle(String groupName) {
        int id;
        String newTitle;
        if (selectType == 3) {
            id = R.string.select_group_to_view_members_title;
            UIAction.setTitle(this, id);
            newTitle = StringUtils.nullToEmpty(groupName);
        } else if (selectType == 8) {
            // For type 8 a non-zero title_res overrides the title chosen just above.
            id = placeReserve ? R.string.select_reserve_person : R.string.crm_contract_to;
            UIAction.setTitle(this, id);
            if (titleRes != 0) {
                UIAction.setTitle(this, titleRes);
            }
            newTitle = StringUtils.nullToEmpty(groupName);
        } else if (selectType == 10) {
            // Before the view exists, type 10 falls back to the base title.
            View view = getView();
            if (view == null) {
                super.updateTitle(groupName);
                return;
            }
            TextView title = (TextView) view.findViewById(R.id.title_text);
            final int res = R.string.select_message_at_member_title;
            UIAction.setTitle(SelectGroupMembersFragment.this, res);
            TextView  sub = (TextView) view.findViewById(R.id.sub_title_text);
            sub.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            title.setLayoutParams(params);

            return;
        } else if(selectType == 11){
            id = R.string.publish_hand_over_including_people;
            UIAction.setTitle(SelectGroupMembersFragment.this, id);
            return;
        } else if(selectType == 12){
            id = R.string.publish_hand_over_inheritor_people;
            UIAction.setTitle(SelectGroupMembersFragment.this, id);
            return;
        } else if (selectType == 13) {
            if (!StringUtils.isEmpty(titleText)) {
                UIAction.setTitleText(this, titleText);
            } else {
                id = R.string.encourage_title;
                UIAction.setTitle(this, id);
            }
            newTitle = this.groupName;
        } else if (selectType == 14) {
            id = R.string.publish_approval_person;
            UIAction.setTitle(this, id);
            newTitle = this.groupName;
        } else {
            super.updateTitle(groupName);
            return;
        }

        UIAction.setSubTitle(this, newTitle);
    }

    /**
     * Handles the OK button, the select-all row and, for type 3, the group chat button; other
     * clicks go to the base class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            if (selectedIds2 == null || selectedIds2.isEmpty()) {
                // With nothing picked and empty allowed, types 1 and 2 return an empty text extra
                // with select_all false; other types return an Intent with no extras.
                if (allowEmpty) {
                    if (2 != selectType
                            && 1 != selectType) {
                        returnResult(new Intent());
                        return;
                    }
                    finishSelection(null, false);

                } else if (selectType == 13) {
                    showToast(R.string.please_select_encourage_person_tip);
                } else {
                    // 显示提示信息
                    showSelectTip();
                }
            } else {
                // Only the currently fetched members are matched, so picks that are not in the
                // loaded list are left out of the result.
                List<GroupRelationInfo> fetchedList = getGroupMembers();
                if (fetchedList != null && !fetchedList.isEmpty()) {
                    ArrayList<GroupRelationInfo> groupMembers = (ArrayList<GroupRelationInfo>) filterSelected(fetchedList, true);
                    // Types 11 and 12 accept at most 8 people; for example, 9 picks show a toast
                    // and nothing is returned.
                    if ((selectType == 12
                            || selectType == 11)
                            && groupMembers != null && groupMembers.size() > 8) {
                        showToast(getString(R.string.publish_hand_over_most_people));
                        return;
                    }

                    if(groupMembers != null) {
                        if(pickedInfos == null){
                            pickedInfos = new ArrayList<>();
                        }
                        pickedInfos.clear();

                        pickedInfos.addAll(groupMembers);
                    }

                    finishSelection(groupMembers, allSelected);
                }
            }
        } else if (id == R.id.group) {
            // The select-all row toggles. When everything is picked, all picks are cleared, but
            // with the card shown the card's pending IDs and items are put back. Otherwise every
            // fetched member is added to both ID lists, and to the strip in multi-select outside
            // mode 1.
            if (allSelected) {
                if (selectedIds2 != null) {
                    selectedIds2.clear();
                }
                if (selectedIds != null) {
                    selectedIds.clear();
                }
                if (members != null) {
                    members.clear();
                }
                if (showGroupInfo && !pendingIds.isEmpty()) {
                    for (String pendingId : pendingIds) {
                        selectedIds2.add(pendingId);
                    }

                    if (extraInfos != null && !extraInfos.isEmpty()) {
                        members.addAll(extraInfos);
                    }
                }
            } else {
                if (selectedIds2 == null) {
                    selectedIds2 = new ArrayList<String>();
                }
                if (selectedIds == null) {
                    selectedIds = new ArrayList<>();
                }
                if (fetchedList != null && !fetchedList.isEmpty()) {
                    for (GroupRelationInfo info : fetchedList) {
                        String userId = info.getUserId();
                        if (!selectedIds2.contains(userId)) {
                            selectedIds2.add(userId);
                        }
                        if (info.getId() != null) {
                            long memberId = info.getId();
                            if (!selectedIds.contains(memberId)) {
                                selectedIds.add(memberId);
                                if (multiSelect && defaultShowMode != 1
                                        && !members.contains(info)) {
                                    members.add(info);
                                }

                            }
                        }
                    }
                }
            }
            refreshSelection();
            refreshMemberView();
            afterItemClick();
        } else if (id == R.id.title_right_btn && selectType == 3) {
            if (groupNumber == null) {
                return;
            }
            // In a single panel the picker closes after the chat opens; in dual panel it stays.
            if (!isInDualPanel()) {
                Intent i = Chat.newIntent(getActivity(), groupNumber, "2", groupName);
                Chat.putGroupFlag(i, true);
                startActivity(i);
                returnResult(new Intent());
            } else {
                Intent i = Chat.newIntent(getActivity(), groupNumber, "2", groupName);
                Chat.putGroupFlag(i, true);
                startActivity(i);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Reads the picker's options from the arguments, then makes sure the selection lists exist.
     * extraInfos is only created when the card is shown.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("show_group_info")) {
                showGroupInfo = args.getBoolean("show_group_info");
            }
            if (args.containsKey("selected_ids_in")) {
                selectedIds2 = args.getStringArrayList("selected_ids_in");
            }
            if (args.containsKey("filter_ids")) {
                filterIds = args.getStringArrayList("filter_ids");
            }
            multiSelect = args.getBoolean("multi_select", false);
            selectType = args.getInt("select_type", 0);
            selectAll = args.getBoolean("select_all", false);
            userTypes = args.getStringArrayList("show_user_types");
            showSelectAll = args.getBoolean("show_select_all", true);
            maxCount = args.getInt("max_count", Integer.MAX_VALUE);
            maxCountErrorRes = args.getInt("max_count_error_msg", 0);
            allowEmpty = args.getBoolean("allowEmpty", false);
            titleText = args.getString("title");
            placeReserve = args.getBoolean("select_place_reserve", false);
            titleRes = args.getInt("title_res");
            args.getString("simple_message");
            if(args.containsKey("message_type")){
                this.messageType = args.getString("message_type");
            }
            categoryId = args.getString("category_id");
            userType = args.getString("user_type");
        }
        if (selectedIds2 == null) {
            selectedIds2 = new ArrayList<>();
        }
        if (pendingIds == null) {
            pendingIds = new ArrayList<>();
        }
        if (showGroupInfo && extraInfos == null) {
            extraInfos = new ArrayList<>();
        }

        if (members == null) {
            members = new ArrayList<>();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The selection and filter lists are emptied when the view goes, so a rebuilt view starts
        // with no picks.
        if (selectedIds2 != null) {
            selectedIds2.clear();
        }
        if (filterIds != null) {
            filterIds.clear();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Type 13 hides the search bar.
        if (selectType == 13) {
            if (searchBarLayout != null) {
                searchBarLayout.setVisibility(View.GONE);
            }
        }

        if (selectType == 3) {
            ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(),
                    ContentUris2.AppType.CONTENT_URI, groupNumber, getCurrentUserId());
            // Type 3 shows a group chat button only when the stored group record has chat status
            // 1, and never gets the OK button or the strip.
            if (record != null && 1 == record.getChatStatus()) {
                UIAction.setRightTextButton(getView(), R.string.group_chat, this);
            }

        } else if (multiSelect) {
            // Multi-select keeps the OK image button and returns early; every other path reaches
            // the line below and hides it.
            UIAction.setRightImageButton(getView(), R.drawable.ic_ok, this);
            initMemberView(view);
            return;
        }
        view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
    }

    @Override
    protected void popBackStackSelf() {
    }

    @Override
    protected List<GridItemData> createGridItems() {
        return null;
    }

    /**
     * Headers are added in order: the group card first when shown, then the select-all row when
     * enabled.
     */
    @Override
    protected void addHeaderRows() {
        if (showGroupInfo) {
            initHeaderView();
        }
        if (showSelectAll) {
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.select_all_view, getListView(), false);
            if(!StringUtils.isEmpty(messageType)) {
                if ("1005".equals(messageType) || "1264".equals(messageType)) {
                    header.findViewById(R.id.devider).setVisibility(View.VISIBLE);
                }
            }
            selectAllView = header.findViewById(R.id.group);
            selectAllView.setOnClickListener(this);
            selectAllCheckBox = (CheckBox) header.findViewById(R.id.checkbox);
            selectAllText = (TextView) header.findViewById(R.id.text);
            selectAllText.setText(R.string.select_all);
            // The select-all row starts hidden; refreshSelection passes it to
            // updateSelectAllState.
            selectAllView.setVisibility(View.GONE);
            getListView().addHeaderView(header, null, false);

            UIAction.setBackground(selectAllView, !isGroupMode() ? R.drawable.bg_notify_list_item
                    : R.drawable.bg_input_line_divider_none);
        }
    }

    /**
     * Builds the member cache key from the same select type branches as requestMembers. Types
     * without a cache type here, such as 10 and 12, use the base key.
     */
    @Override
    protected String buildMemberCacheKey() {
        String userId = getCurrentUserId();
        String cacheType = null;
        if (selectType == 1) {
            cacheType = "group_members";
        } else if (selectType == 2) {
            cacheType = "work";
        } else if (selectType == 6 || selectType == 7 || selectType == 9) {
            cacheType = "account";
        } else if (selectType == 3) {
            cacheType = "chat";
        } else if (selectType == 4) {
            boolean optional = ContentHelper.GroupMember.checkMember(getActivity(),
                    groupNumber, userId, userId);
            if (optional) {
                return ClassRequest.buildCacheKey(userId, groupNumber, "4");
            } else {
                cacheType = "group_child";
                // For type 4 without class membership, a group record of type 22 gets a key built
                // without the group number.
                ContentHelper.ContentRecord r = ContentHelper.ContentRecord.query(getActivity(),
                        ContentUris2.AppType.CONTENT_URI, groupNumber, userId);
                if (r != null && "22".equals(r.getGroupType())) {
                    return GroupManager.buildGroupFileKey(userId, "group_child", null, null);
                }
            }
        } else if (selectType == 5) {
            cacheType = "activity_members";
        } else if(selectType == 8){
            cacheType = "managers";
        } else if(selectType == 11){
            cacheType = "including_people";
        } else if(selectType == 13){
            return ClassRequest.buildCacheKey(getCurrentUserId(), groupNumber, "4");
        }else if (selectType == 14) {
            cacheType = "2";
        } else if (selectType == 18) {
            cacheType = "1048";
        } else if (selectType == 19) {
            cacheType = "school_student_list";
        } else if (selectType == 20) {//获取家长
            cacheType = "get_parent_list";
        } else if (selectType == 21) {
            cacheType = "customer";
        } else if (selectType == 22) {
            cacheType = "all_teacher";
        }

        if (StringUtils.isEmpty(cacheType)) {
            return super.buildMemberCacheKey();
        }
        return GroupManager.buildGroupFileKey(userId, cacheType, groupNumber, null);
    }

    @Override
    protected int getLayoutId() {
        // Type 3 uses the sub-group layout, which carries the title bar used for the chat button.
        if (3 == selectType) {
            return R.layout.sub_group_members;
        }
        return super.getLayoutId();
    }

    /** The selection changed while the screen shows: screens with an OK button show the count on it; nothing here. */
    protected void updateOkButton() {
    }
}

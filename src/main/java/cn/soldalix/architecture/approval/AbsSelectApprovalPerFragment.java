package cn.soldalix.architecture.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Picks the approvers of an approval, level by level. The list holds, for each level, a header row
 * (itemType 1, approveOrder = the level), the level's approvers (content rows) and an add/remove
 * row (itemType 3). Tapping an add/remove row picks that level's approvers from the group's
 * members; the title bar's button submits. By default the result goes back to the caller as the
 * chosen approvers' JSON under "text".
 * Arguments: "parameter" (the group, ParameterEntity), "text" (the current approvers or category
 * JSON), "select_default" (selectMode).
 */
public abstract class AbsSelectApprovalPerFragment extends BaseRecyclerViewFragment implements
        RVSectionAndContentAdapter.ConvertListener<GroupRelationInfo>, BaseQuickAdapter.OnItemClickListener {

    private static final int REQUEST_SELECT_MEMBERS = 0x5101;

    protected ParameterEntity mParameter;
    /**
     * What is picked (callers put it under "select_default"): 1 executors, 2 approvers by level,
     * 0 a plain list.
     */
    protected int selectMode;
    /**
     * The rows shown; personList and mItems are the same list.
     */
    protected List<GroupRelationInfo> personList = new ArrayList<GroupRelationInfo>();
    protected List<GroupRelationInfo> mItems = personList;
    /**
     * The level whose approvers are being picked.
     */
    protected Integer mCurrentOrder;
    private RVSectionAndContentAdapter<GroupRelationInfo> adapter;

    public static Intent createIntent(Context context, ParameterEntity parameter, String json,
                                      Class<? extends AbsSelectApprovalPerFragment> cls) {
        Intent intent = newIntent(context, cls);
        intent.putExtra("parameter", parameter);
        if (json != null) {
            intent.putExtra("text", json);
        }
        return intent;
    }

    public static Intent newIntent(Context context, ParameterEntity parameter, String json,
                                   Class<? extends AbsSelectApprovalPerFragment> cls) {
        return createIntent(context, parameter, json, cls);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mParameter = args.getParcelable("parameter");
            selectMode = args.getInt("select_default", 0);
        }
        if (mParameter == null) {
            mParameter = new ParameterEntity();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getTitleText();
        UIAction.setTitle(this, title == null ? getString(R.string.publish_approval_person) : title);
        UIAction.setTitleRightButton(view, R.string.approval_select_done, this);
        List<GroupRelationInfo> items = createItems(getArguments() == null ? null : getArguments().getString("text"));
        if (items != null && items != personList) {
            personList.clear();
            personList.addAll(items);
        }
        adapter = new RVSectionAndContentAdapter<GroupRelationInfo>(0, 0, personList);
        adapter.setListener(this);
        adapter.setOnItemClickListener(this);
        setupAdapter(adapter);
        initLinearLayoutManager();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        onSubmit(v, id);
    }

    // ---- what subclasses change ----

    protected String getTitleText() {
        return null;
    }

    protected boolean isSectionHeaderEnabled() {
        return selectMode == 2;
    }

    protected void setupAdapter(RVSectionAndContentAdapter<GroupRelationInfo> adapter) {
    }

    /**
     * Marks a picked member: a sort of -1 (the executor section) makes an executor, any other
     * value an approver.
     */
    protected void setRelationType(GroupRelationInfo info, Integer sort) {
        info.setType(sort != null && sort == -1 ? "executor" : "to");
    }

    /**
     * The rows for the given JSON; by default parsePersons's.
     */
    protected List<GroupRelationInfo> createItems(String text) {
        return parsePersons(text);
    }

    /**
     * By default the text is a list of approvers (each with its approveOrder), shown by level,
     * or as they come when section headers are off.
     */
    protected List<GroupRelationInfo> parsePersons(String text) {
        List<GroupRelationInfo> persons = StringUtils.isEmpty(text) ? null : Utility.parseList(text, GroupRelationInfo.class);
        if (!isSectionHeaderEnabled()) {
            fillPersons(persons);
            return personList;
        }
        if (Utility.isEmpty(persons)) {
            initDefaultSections(persons);
            return personList;
        }
        List<GroupRelationInfo> relations = new ArrayList<GroupRelationInfo>();
        int max = groupByOrder(persons, relations);
        buildSections(relations, Math.max(max, 3));
        return personList;
    }

    protected void onSubmit(View v, int id) {
        onSubmitClick(v, id);
    }

    protected void onSubmitClick(View v, int from) {
        prepareSelected(mItems);
        finishWithResult(buildResult());
    }

    /**
     * Whether a member may be offered when picking a level's approvers.
     */
    protected boolean isItemSelect(int groupType, GroupRelationInfo item) {
        return item != null && StringUtils.isNotEmpty(item.getUserId());
    }

    /**
     * The picker's result (the chosen members as JSON) for level mCurrentOrder.
     */
    protected void onSelectResult(String json) {
        List<GroupRelationInfo> infos = StringUtils.isEmpty(json) ? new ArrayList<GroupRelationInfo>()
                : Utility.parseList(json, GroupRelationInfo.class);
        if (infos == null) {
            return;
        }
        setOrderApprovers(mCurrentOrder, infos);
    }

    /**
     * Removes the approvers of a level (order -1: the executors), keeping its header and add row.
     */
    protected void removeApproversOfOrder(Integer approveOrder) {
        Iterator<GroupRelationInfo> iterator = mItems.iterator();
        while (iterator.hasNext()) {
            GroupRelationInfo info = iterator.next();
            if (isContent(info) && approveOrder != null && approveOrder.equals(info.approveOrder)) {
                iterator.remove();
            }
        }
    }

    // ---- rows ----

    private static boolean isContent(GroupRelationInfo info) {
        return info.itemType == null || info.itemType == 0;
    }

    @Override
    public void convertSection(BaseRVHolderWrapper helper, GroupRelationInfo item) {
        if (item.approveOrder != null && item.approveOrder > 0) {
            helper.setText(R.id.section_title, getString(R.string.approval_level_fmt, item.approveOrder));
        } else {
            helper.setText(R.id.section_title, StringUtils.safeString(item.getName()));
        }
    }

    @Override
    public void convertContent(BaseRVHolderWrapper helper, GroupRelationInfo item) {
        bindItem(helper, item);
    }

    public void bindItem(BaseRVHolderWrapper holder, GroupRelationInfo item) {
        if (item.itemType != null && item.itemType == 3) {
            holder.setText(R.id.title, StringUtils.safeString(item.getName()));
        } else {
            holder.setText(R.id.key, StringUtils.safeString(item.getName()));
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
        GroupRelationInfo item = personList.get(position);
        if (item.itemType == null || item.itemType != 3) {
            return;
        }
        mCurrentOrder = item.approveOrder;
        ArrayList<GroupRelationInfo> selected = new ArrayList<GroupRelationInfo>();
        int groupType = StringUtils.isEmpty(mParameter.groupType) ? 0 : Integer.parseInt(mParameter.groupType);
        for (GroupRelationInfo info : mItems) {
            if (isContent(info) && mCurrentOrder != null && mCurrentOrder.equals(info.approveOrder)
                    && isItemSelect(groupType, info)) {
                selected.add(info);
            }
        }
        Intent intent = GroupMembers.createIntent(getActivity(), mParameter.groupId, mParameter.groupNumber,
                mParameter.groupName, true, null, selected);
        GroupMembers.setMultiSelect(intent, true);
        startActivityForResult(intent, REQUEST_SELECT_MEMBERS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_MEMBERS && data != null) {
            onSelectResult(data.getStringExtra("text"));
        }
    }

    // ---- helpers for subclasses ----

    protected void refreshItems() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the approvers of a level with the given members, placed after the level's header
     * (before its add row).
     */
    protected void setOrderApprovers(Integer order, List<GroupRelationInfo> infos) {
        removeApproversOfOrder(order);
        int insertAt = -1;
        for (int i = 0; i < mItems.size(); i++) {
            GroupRelationInfo info = mItems.get(i);
            if (order != null && order.equals(info.approveOrder)) {
                insertAt = i + 1;
                if (info.itemType != null && info.itemType == 3) {
                    insertAt = i;
                    break;
                }
            }
        }
        if (insertAt < 0) {
            insertAt = mItems.size();
        }
        for (GroupRelationInfo info : infos) {
            info.approveOrder = order;
            info.itemType = null;
            setRelationType(info, order);
        }
        mItems.addAll(insertAt, infos);
        refreshItems();
    }

    /**
     * Appends a level: its header, the given approvers (if any) and its add/remove row.
     */
    protected void addSection(List<GroupRelationInfo> list, List<GroupRelationInfo> persons, int order) {
        GroupRelationInfo section = new GroupRelationInfo();
        section.itemType = 1;
        section.approveOrder = order;
        list.add(section);
        if (persons != null) {
            list.addAll(persons);
        }
        GroupRelationInfo plus = new GroupRelationInfo();
        plus.name = getString(R.string.approval_item_add_or_del);
        plus.itemType = 3;
        plus.approveOrder = order;
        list.add(plus);
    }

    protected void addOrderSection(List<GroupRelationInfo> list, List<GroupRelationInfo> persons, int order) {
        addSection(list, persons, order);
    }

    /**
     * Three empty levels.
     */
    protected void initDefaultSections(List<GroupRelationInfo> persons) {
        personList.clear();
        addSection(personList, null, 1);
        addSection(personList, null, 2);
        addSection(personList, null, 3);
    }

    /**
     * Copies the persons into relations, sorted by level, and returns the highest level.
     */
    protected int groupByOrder(List<GroupRelationInfo> persons, List<GroupRelationInfo> relations) {
        int max = 1;
        for (GroupRelationInfo p : persons) {
            if (p.approveOrder != null && p.approveOrder > max) {
                max = p.approveOrder;
            }
        }
        for (int order = 1; order <= max; order++) {
            for (GroupRelationInfo p : persons) {
                if (p.approveOrder != null && p.approveOrder == order) {
                    relations.add(p);
                }
            }
        }
        return max;
    }

    /**
     * Rebuilds the rows as levels 1 to max, each with its approvers from relations.
     */
    protected void buildSections(List<GroupRelationInfo> relations, int max) {
        personList.clear();
        for (int order = 1; order <= max; order++) {
            List<GroupRelationInfo> level = new ArrayList<GroupRelationInfo>();
            for (GroupRelationInfo r : relations) {
                if (r.approveOrder != null && r.approveOrder == order) {
                    level.add(r);
                }
            }
            addSection(personList, level, order);
        }
    }

    /**
     * Adds the persons whose user is not listed yet.
     */
    protected void appendPersons(List<GroupRelationInfo> target, List<GroupRelationInfo> persons) {
        if (Utility.isEmpty(persons)) {
            return;
        }
        for (GroupRelationInfo p : persons) {
            boolean found = false;
            for (GroupRelationInfo t : target) {
                if (StringUtils.isNotEmpty(p.getUserId()) && p.getUserId().equals(t.getUserId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                target.add(p);
            }
        }
    }

    /**
     * The rows become exactly the given persons.
     */
    protected void fillPersons(List<GroupRelationInfo> persons) {
        personList.clear();
        if (persons != null) {
            personList.addAll(persons);
        }
    }

    /**
     * Drops header and add rows, keeping only members.
     */
    protected void filterContentItems(List<GroupRelationInfo> items) {
        Iterator<GroupRelationInfo> iterator = items.iterator();
        while (iterator.hasNext()) {
            GroupRelationInfo info = iterator.next();
            if (!isContent(info) || StringUtils.isEmpty(info.getUserId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Leaves only members in the list, each marked with its relation type.
     */
    protected void prepareSelected(List<GroupRelationInfo> items) {
        filterContentItems(items);
        for (GroupRelationInfo info : items) {
            setRelationType(info, info.approveOrder);
        }
    }

    /**
     * The result: the chosen members (header and add rows left out) as JSON under "text".
     */
    protected Intent buildResult() {
        List<GroupRelationInfo> chosen = new ArrayList<GroupRelationInfo>(mItems);
        filterContentItems(chosen);
        Intent data = createResultIntent();
        data.putExtra("text", JsonUtils.getGson().toJson(chosen));
        return data;
    }

    protected void finishWithResult(Intent data) {
        returnResult(data);
    }
}

/*
 * Compound view that inflates a layout holding a horizontal strip of chosen members, a searchable
 * member list, a search bar and a section index. Selection is kept in two places, selectedMembers
 * for the strip and the member adapter's selected-id list. toggleMember (a list tap) and
 * removeSelectedMember (a strip tap) each update both places and then refresh the strip, which is
 * hidden while empty. Search text from SearchBar filters allMembers by name, pinyin, mobile or
 * student id into a new list for the member adapter and hides the index and all-select widget.
 * Clearing the search restores the full list and shows them again.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.adapter.MemberSelectedAdapter;
import cn.soldalix.groups.ui.adapter.GroupMemberAdapter;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectGroupMembersView extends LinearLayout implements SearchBar.OnSearchListener {


    private LinearLayout rootLayout;
    private RecyclerView recyclerView;
    private ListView listView;
    private MemberSelectedAdapter selectedAdapter;
    private AllSelectWidget allSelectWidget;
    private GroupMemberAdapter memberAdapter;
    private SearchBar searchBar;
    private SectionIndexerView sectionIndexerView;

    /**
     * 群类别
     */
    private String groupType;
    /**
     * Handed to MemberSelectedAdapter at construction and again on every refresh; entries keep the
     * order they were selected in.
     */
    private List<GroupRelationInfo> selectedMembers = new ArrayList<>();
    /**
     * Untyped list; filtering copies it and drops any element that is not a GroupRelationInfo.
     */
    private List allMembers;

    public SelectGroupMembersView(Context context) {
        super(context);
        initViews(context);
    }

    public SelectGroupMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SelectGroupMembersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    /**
     * The strip's root row collapses to GONE when nothing is selected, so no empty bar is shown.
     */
    private void refreshSelectedView() {
        selectedAdapter.setData(selectedMembers);
        if (selectedMembers == null || selectedMembers.isEmpty()) {
            rootLayout.setVisibility(GONE);
        } else {
            rootLayout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Removes by strip position. Positions past the end, null entries and entries without a user
     * id are ignored. The id is dropped from the adapter's list and the entry from
     * selectedMembers. All-select is unchecked because at least one member is now unselected. The
     * method synchronizes on this view together with toggleMember.
     */
    private synchronized void removeSelectedMember(int pos) {
        if (pos > selectedMembers.size() -1) {
            return;
        }
        GroupRelationInfo info = selectedMembers.get(pos);
        if (info == null) {
            return;
        }

        String id = info.getUserId();
        if (StringUtils.isEmpty(id)) {
            return;
        }
        List<String> ids = memberAdapter.getSelectedIds();
        if (ids != null && ids.contains(id)) {
            ids.remove(id);
        }
        selectedMembers.remove(pos);
        if (allSelectWidget != null) {
            allSelectWidget.setChecked(false);
        }
        refreshSelectedView();
        // The edited id list is handed back before the full redraw, so rows no longer show the
        // removed member as checked.
        memberAdapter.setSelectedIds(ids);
        memberAdapter.notifyDataSetChanged();




    }

    private void initViews(Context context) {
        // Inflates directly into this view, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.select_group_members_widget, this, true);
        rootLayout = (LinearLayout) findViewById(R.id.selectRootViewId);
        recyclerView = (RecyclerView) findViewById(R.id.selectListViewId);
        recyclerView.setHorizontalScrollBarEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        // HORIZONTAL resolves to LinearLayout's constant, which has the same value as the
        // manager's horizontal orientation.
        manager.setOrientation(HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        selectedAdapter = new MemberSelectedAdapter(selectedMembers, context);
        recyclerView.setAdapter(selectedAdapter);
        selectedAdapter.setItemClickListener(new MemberSelectedAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                removeSelectedMember(position);
            }
        });

        listView = (ListView) findViewById(R.id.dataListId);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition accounts for header rows; the cast requires the adapter's
                // items to be GroupRelationInfo.
                GroupRelationInfo info = (GroupRelationInfo) parent.getItemAtPosition(position);
                toggleMember(view, info);
            }
        });

        memberAdapter = new GroupMemberAdapter(context);
        listView.setAdapter(memberAdapter);
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        searchBar.getEditText();
        sectionIndexerView = (SectionIndexerView) findViewById(R.id.sectionIndexerId);
        TextView tipTv = (TextView) findViewById(R.id.indexerTxId);
    }

    /**
     * Whether a member is selected is decided by the adapter's id list, not by selectedMembers.
     * Deselecting removes the entry from selectedMembers by equality; selecting appends to both.
     * The tapped row's checkbox is set directly through its view holder, with no full list redraw.
     */
    private synchronized void toggleMember(View itemView, GroupRelationInfo info) {
        if (info == null) {
            return;
        }
        String userId = info.getUserId();
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        List<String> ids = memberAdapter.getSelectedIds();
        boolean select;
        if (ids != null && ids.contains(userId)) {
            ids.remove(userId);
            selectedMembers.remove(info);
            select = false;
            if (allSelectWidget != null) {
                allSelectWidget.setChecked(false);
            }

        } else {
            // The adapter may have no id list yet; a new one is created and handed back through
            // setSelectedIds.
            if (ids == null) {
                ids = new ArrayList<>();
            }
            ids.add(userId);
            selectedMembers.add(info);
            select = true;
        }
        memberAdapter.setSelectedIds(ids);
        Object tag = itemView.getTag();
        if (tag != null && tag instanceof GroupMemberItemViews.GroupMemberViewHolder) {
            GroupMemberItemViews.GroupMemberViewHolder holder = (GroupMemberItemViews.GroupMemberViewHolder) tag;
            holder.checkBox.setChecked(select);
        }
        refreshSelectedView();
    }


    private int getSectionIndexResourceId() {
        // Group types 2, 5, 6, 12, 13 and 14 get the class index drawable; any other value,
        // including null, gets the default one.
        if (!"2".equals(groupType) && !"12".equals(groupType) && !"13".equals(groupType) && !"14".equals(groupType) && !"6".equals(groupType) && !"5".equals(groupType)) {
            return R.drawable.section_indexer;
        }
        return R.drawable.section_indexer_class;
    }


    @Override
    public void onSearchCleared(SearchBar view) {
        // Puts the unfiltered list back and shows the index and all-select widget again, undoing
        // onSearchTextChanged.
        if (memberAdapter != null) {
            memberAdapter.setData(allMembers);
            memberAdapter.notifyDataSetChanged();
        }
        sectionIndexerView.setVisibility(VISIBLE);
        if (allSelectWidget != null) {
            allSelectWidget.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onSearchTextChanged(SearchBar view, String text) {

        List<GroupRelationInfo> newResultData = null;
        if (allMembers != null && !allMembers.isEmpty()) {
            newResultData = new ArrayList<>();
            newResultData.addAll(allMembers);
            Iterator iterator = newResultData.iterator();
            // Name, pinyin and student id are upper-cased before matching, so "li" finds "Li Ming"
            // or pinyin "liming"; mobile is matched by plain containment.
            String searchContent = text.toUpperCase();
            while (iterator.hasNext()) {
                Object object = iterator.next();
                if (object instanceof GroupRelationInfo) {
                    GroupRelationInfo info = (GroupRelationInfo) object;
                    String name = info.getName();
                    String mobile = info.getMobile();
                    String studentId = info.getStudentId();
                    String namePinYin = info.getNamePinyin();
                    if ((name != null && (name.toUpperCase()).contains(searchContent))
                            ||
                            ((namePinYin != null && (namePinYin.toUpperCase().contains(searchContent))))
                            ||

                            (mobile != null && mobile.contains(searchContent))
                            ||
                            (studentId != null && studentId.toUpperCase().contains(searchContent))) {
                        // A match keeps the element; non-matches and elements of other types fall
                        // through to removal.
                        continue;
                    }
                }
                iterator.remove();
            }

        }
        if (memberAdapter != null) {
            // With allMembers null or empty, the adapter receives null.
            memberAdapter.setData(newResultData);
            memberAdapter.notifyDataSetChanged();
        }
        // Hidden while any search text is present; onSearchCleared shows them again.
        sectionIndexerView.setVisibility(GONE);
        if (allSelectWidget != null) {
            allSelectWidget.setVisibility(GONE);
        }
    }
}

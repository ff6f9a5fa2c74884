/*
 * Shows one group's members either as a sectioned, searchable list with header and footer action
 * rows, or as an icon grid with extra action cells and a delete mode. Both views are inflated
 * lazily from ViewStubs. On start, onActivityCreated applies the cached member response and then
 * requests fresh data. Responses come back through dispatchResponse and applyMemberResponse into
 * updateMembers, which sorts and sections the members and pushes them into whichever adapters
 * exist. Local broadcast receivers, registered in onActivityCreated and unregistered in
 * onDestroyView, trigger reloads, title changes or closing the page. A member is deleted through a
 * confirm dialog and request 268, whose ids then go into excludedIds so later updates drop those
 * members.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.GroupSettings;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MemberCountResp;
import cn.soldalix.groups.logic.transport.data.MidResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseItemAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ContactListView;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.ui.view.SectionIndexerView;
import cn.soldalix.groups.ui.view.GroupMemberItemViews.GroupMemberViewHolder;
import cn.soldalix.groups.ui.view.GroupMemberItemViews.SectionHolder;
import cn.soldalix.groups.ui.view.membergrid.FlaggedMemberProvider;
import cn.soldalix.groups.ui.view.membergrid.IconItemViewFactory;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.SectionIndexBuilder;
import cn.soldalix.groups.utils.SectionIndexHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * One instance is the click, grid-click, item-click, search, scroll and grid-measure listener for
 * its own views, and the ConditionChecker whose check() leaves select mode.
 */
@FragmentName("GroupMembersFragment")
public class GroupMembersFragment extends BaseResponseFragment
        implements View.OnClickListener,
        MemberGrid.OnGridItemClickListener,
        AdapterView.OnItemClickListener,
        SearchBar.OnSearchListener,
        ConditionChecker,
        AbsListView.OnScrollListener,
        MembersGridView.OnMeasureListener {

    // true when the group has been exited; the page closes on resume
    private boolean needRefresh;

    /**
     * Header row that opens the member editor. It is hidden while a search is active, and
     * refreshListVisibility hides it for non-admins in the TO_B version.
     */
    protected View addMembersRow;

    /**
     * Toggled together with the other header rows when a search starts or clears; null-checked
     * before each use.
     */
    protected View extraRow;

    /**
     * Created by initGridView only when the grid is first shown, and reset to null in
     * onDestroyView so the stub is inflated again with the next view.
     */
    protected MembersGridView gridView;

    /**
     * From the "group_id" argument; for every group type except "16", openMemberEditor does
     * nothing while this is null.
     */
    protected String groupId;

    public ListView listView;

    /**
     * Key for the cache files and content queries, and the value that broadcast "group_number"
     * extras must match before a receiver acts.
     */
    protected String groupNumber;

    protected String groupName;

    /**
     * Compared against string codes to pick the indexer icon, the member endpoint type ("5" uses
     * school_members), the header rows and the info pages opened.
     */
    protected String groupType;

    protected View myInfoRow;

    protected View groupInfoRow;

    protected View clientContactRow;

    protected View removeMembersRow;

    /**
     * Row opening the unsigned-members page; created by addHeaderRows only under the same rule
     * that sets shouldQueryCount.
     */
    protected View unSignRow;
    /**
     * Shows the unactive-member count text written by updateCounts.
     */
    protected TextView unSignCountView;

    /** 成员 */
    public List<GroupRelationInfo> groupMembers;

    /** Filtered members.*/
    private ArrayList<GroupRelationInfo> filteredMembers;

    /** Edit text for search.*/
    private EditText searchEditText;

    /** Layout for search bar.*/
    protected LinearLayout searchBarLayout;

    /** Search bar.*/
    protected SearchBar searchBar;

    /**
     * Letter index beside the list, shown only in group mode and hidden during a search.
     */
    protected SectionIndexerView sectionIndexer;

    /**
     * Second index created beside the list; updateMembers hides it in group mode.
     */
    private SectionIndexerView teacherIndexer;

    /** Default display mode. */
    public int defaultShowMode = 0;

    /**
     * 1 means group mode (isGroupMode). initListView reloads it from GroupSettings for every group
     * type except "5".
     */
    public int viewType = 1;// 2为列表以分组显示

    /**
     * Root inflated from the list stub. Non-null means the list is set up, and its visibility
     * decides which way the switch button toggles.
     */
    private View listContainer;

    /**
     * Besides toggling views, its message queue is used by GroupNameReceiver to defer title
     * updates.
     */
    private ImageButton switchButton;

    private MemberGridAdapter gridAdapter;

    private MemberListAdapter listAdapter;

    private PersonChangeReceiver personReceiver;

    private ExitGroupReceiver exitReceiver;

    /**
     * Server ids of members whose removal succeeded (response 268); removeExcluded drops them from
     * incoming member lists.
     */
    private ArrayList<Long> excludedIds;

    private LoadingDialog confirmDialog;

    private GroupManager groupRequestManager;

    /**
     * Ids checked in select mode; the same list object is handed to listAdapter through
     * setSelectedIds.
     */
    protected ArrayList<Long> selectedIds;

    private BroadcastReceiver groupNameReceiver;

    /**
     * While true, check() consumes the back action to leave select mode, and list clicks toggle
     * selection instead of opening a profile.
     */
    private boolean inSelectMode;

    // Access type of the current user in the group; "1" allows managing members
    private String accessType;

    /**
     * Set when an ADD_PERSON broadcast arrives; onResume then closes the page unless an
     * add-members result is pending.
     */
    private boolean hasAddedPerson;

    /**
     * Set by addHeaderRows, which runs during onViewCreated, so it is already decided when
     * onActivityCreated checks it.
     */
    private boolean shouldQueryCount;

    /**
     * Count summary row filled by updateCounts; the handlers that touch these views return early
     * while countTextView is null.
     */
    private View countTipRow;

    private TextView countTextView;

    private TextView unActiveTextView;

    private ImageView arrowImage;

    /**
     * Extra grid cells from createGridItems, kept only so onDestroyView can clear them.
     */
    private List<GridItemData> gridItems;

    /**
     * Unactive-member count from the last counts response; onSearchCleared shows the unsigned row
     * only when it is above zero.
     */
    protected int unActiveCount;

    /**
     * Set after the add-members editor returns OK, so onResume does not close the page because of
     * the ADD_PERSON broadcast that came with it.
     */
    private boolean pendingRefresh;
    /**
     * Last section index built by updateMembers; initListView reuses it when the list is created
     * after the data has arrived.
     */
    private SectionIndexHelper sectionHelper;

    /**
     * Title from the "title" argument; when null, updateTitle falls back to the default members
     * title.
     */
    private String titleText;

    private String parentGroupNumber;

    private String parentGroupName;

    /**
     * When non-null, applyMemberResponse keeps only members whose show type equals this value.
     */
    private String showType;

    /**
     * From "show_header", defaulting to true; when false, initListView adds no header or footer
     * rows and shouldQueryCount stays false.
     */
    private boolean showHeader;

    /**
     * From "show_teacher". It changes the sort key for type "2" users, the teacher-first sort of
     * the grid copy, and which request requestMembers sends.
     */
    private boolean showTeacher;

    /**
     * 更新成员数据并刷新表格和列表
     *
     * @param members 更新后的记录
     */
    protected void updateMembers(List<GroupRelationInfo> members) {
        // Removes excluded members by mutating the list passed in, before any copy is made.
        members = removeExcluded(members);
        List<GroupRelationInfo> sortedMembers = null;
        List newSectionedMembers = null;
        SectionIndexHelper helper = null;
        // Group mode makes two copies: sortedMembers feeds the grid and newSectionedMembers feeds
        // the list and the section index.
        if (isGroupMode()) {
            if ((members != null) && !members.isEmpty()) {
                int size = members.size();
                sortedMembers = new ArrayList<GroupRelationInfo>(size);
                sortedMembers.addAll(members);
                newSectionedMembers = new ArrayList<GroupRelationInfo>(size);
                newSectionedMembers.addAll(members);

                // 根据名称拼音排序
                SortKeyProvider sortKeyProvider = new SortKeyProvider();
                // A single comparator is reused. The grid copy is sorted teacher-first only when
                // showTeacher is set, while the list copy is always sorted by key alone, so that
                // its sections stay contiguous.
                MemberComparator comparator = new MemberComparator(sortKeyProvider);
                comparator.setTeacherFirst(showTeacher);
                Collections.sort(sortedMembers, comparator);
                comparator.setTeacherFirst(false);
                Collections.sort(newSectionedMembers, comparator);
                // Without showTeacher, head-teacher members are moved to the front of both copies,
                // keeping their sorted order otherwise.
                if (!showTeacher) {
                    newSectionedMembers = partitionTeachers(newSectionedMembers);
                    sortedMembers = partitionTeachers(sortedMembers);
                }

                // Sections follow the sort-key prefix. "10ZHANG" gives section "Z", a type "2"
                // user keyed "01" gives "*", titled with the teacher string, and "30123" gives
                // "#". Because "01" < "10" < "30", teachers come first, then letters, then the
                // rest.
                helper = SectionIndexBuilder.build(newSectionedMembers, sortKeyProvider,
                        new InitialSectionResolver(), new TeacherSectionNamer(), false);

                showSectionIndexer();
                if (teacherIndexer != null) {
                    teacherIndexer.setVisibility(View.GONE);
                }
            }
        } else if (isGroupMode() || (viewType != 2)) {
            newSectionedMembers = members;
            sortedMembers = newSectionedMembers;
        } else {
            // viewType 2: members are sorted teacher-first with the ContactListView comparator,
            // head teachers are moved to the front, and the children extracted from the result are
            // spliced in under a student section title.
            if (Utility.isNotEmpty(members)) {
                int size = members.size();
                List contacts = new ArrayList<GroupRelationInfo>(size);
                contacts.addAll(members);
                ContactListView.SortKeyProvider contactKeyProvider =
                        new ContactListView.SortKeyProvider();
                ContactListView.MemberComparator contactComparator =
                        new ContactListView.MemberComparator(contactKeyProvider);
                contactComparator.setTeacherFirst(true);
                Collections.sort(contacts, contactComparator);
                newSectionedMembers = partitionTeachers(contacts);
                List listUnder = Utility.extractChildren(newSectionedMembers);
                // With no extracted children the method returns before anything is stored, so the
                // views keep their previous data.
                if (Utility.isEmpty(listUnder)) {
                    return;
                }

                // The title string goes in at index 0 and the children from index 1, giving
                // [title, children..., sorted members...]. String rows are why the list is raw and
                // why MemberListAdapter has view type 0.
                newSectionedMembers.add(0, getString(R.string.user_base_info_student));
                newSectionedMembers.addAll(1, listUnder);
                if (sectionIndexer != null) {
                    sectionIndexer.setVisibility(View.GONE);
                }

                // One section keyed "~" starting at row 0 covers the whole list.
                helper = new SectionIndexHelper(false);
                helper.addSection("~", 0);
            }
        }
        // Old lists are cleared only when they are a different object. Response 268 calls
        // updateMembers(groupMembers) with the same list, and clearing that list would wipe the
        // new data.
        if ((groupMembers != null) && (groupMembers != members)) {
            groupMembers.clear();
        }
        if ((this.sortedMembers != null) && (this.sortedMembers != sortedMembers)) {
            this.sortedMembers.clear();
        }
        if ((this.sectionedMembers != null) && (this.sectionedMembers != newSectionedMembers)) {
            this.sectionedMembers.clear();
        }
        groupMembers = members;
        this.sortedMembers = sortedMembers;
        sectionedMembers = newSectionedMembers;

        // An adapter is null until its view stub is inflated; initGridView and initListView read
        // sortedMembers and sectionedMembers when they run later.
        if (gridAdapter != null) {
            gridAdapter.setMembers(sortedMembers);
            gridView.refresh();
        }

        if (listAdapter != null) {
            listAdapter.setItems(sectionedMembers);
            listAdapter.notifyDataSetChanged();
        }

        // The index is attached now only if the indexer is visible; otherwise it waits in
        // sectionHelper for initListView.
        if (helper != null) {
            sectionHelper = helper;
            if ((sectionIndexer != null) && (sectionIndexer.getVisibility() == View.VISIBLE)) {
                sectionIndexer.setSectionIndexer(helper);
            }
        } else {
            if (sectionIndexer != null) {
                sectionIndexer.setVisibility(View.GONE);
            }
            if (sectionIndexer != null) {
                sectionIndexer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 把带班主任标记的成员排在前面
     *
     * @param members 成员
     * @return 重新排列后的列表
     */
    protected List partitionTeachers(List<GroupRelationInfo> members) {
        // Stable two-way split: members holding the head-teacher role come first in their existing
        // order, then the rest. For example, [A, B(head), C] becomes [B, A, C].
        List result = new ArrayList<GroupRelationInfo>();
        List others = new ArrayList<GroupRelationInfo>();
        // Roles are matched as a list of flags, so the flag constant is converted to its string
        // form first.
        String headTeacherFlag = String.valueOf(Constants.AnswerFlags.HEAD_TEACHER);
        for (GroupRelationInfo member : members) {
            if (StringUtils.containsItem(headTeacherFlag, member.getRoles())) {
                result.add(member);
                continue;
            }
            others.add(member);
        }
        if (!others.isEmpty()) {
            result.addAll(others);
        }
        return result;
    }

    /**
     * Supplies grid cells. The first extraCount positions are extra action cells, padded with
     * blank cells to whole rows, and members follow. Flag bit 4 turns on delete buttons.
     */
    public class MemberGridAdapter extends FlaggedMemberProvider {

        private List<GroupRelationInfo> members;

        private LayoutInflater inflater;

        private View.OnClickListener clickListener;

        private List<GridItemData> extraItems;
        private String currentUserId;
        private int columns;
        private int extraCount;

        /**
         * 构造成员列表体提供者
         *
         * @param context 上下文环境
         */
        public MemberGridAdapter(Context context, String userId) {
            super();
            inflater = LayoutInflater.from(context);
            currentUserId = userId;
        }

        public void setColumns(int c) {
            columns = c;
        }

        @Override
        public View createItemView(View convertView, LayoutInflater inflater, ViewGroup parent,
                                   int position) {
            GridViewHolder holder = null;
            if (convertView == null) {
                // A view is inflated only when none is recycled; the delete listener is attached
                // then, and later binds only retag the button.
                convertView = this.inflater.inflate(R.layout.members_grid_item_del, parent, false);
                holder = new GridViewHolder();
                convertView.setTag(holder);

                holder.avatar = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);

                if (holder.deleteButton != null) {
                    holder.deleteButton.setImageResource(getDeleteIcon());
                    if (clickListener != null) {
                        holder.deleteButton.setOnClickListener(clickListener);
                    }
                }
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            // Positions below extraCount are extra cells. Positions past the end of extraItems are
            // padding and show a transparent icon with no text.
            if ((extraCount > 0) && (position < extraCount)) {
                if (position < extraItems.size()) {
                    GridItemData item = extraItems.get(position);
                    ImageLoader2.clear(holder.avatar);
                    holder.avatar.setImageResource(item.getAction());
                    holder.nameText.setText(StringUtils.emptyIfNull(item.getTitle()));
                } else {
                    ImageLoader2.clear(holder.avatar);
                    holder.avatar.setImageResource(R.drawable.transparent);
                    holder.nameText.setText("");
                }
                if (holder.deleteButton != null) {
                    holder.deleteButton.setVisibility(View.GONE);
                }
                return convertView;
            }

            // Positions from extraCount on map to members shifted by extraCount; getItem returns
            // null for padding positions.
            GroupRelationInfo item = (GroupRelationInfo) getItem(position);

            if (item != null) {
                holder.nameText.setText(StringUtils.emptyIfNull(item.getName()));
                ImageLoader2.displayAvatar(holder.avatar, item.getAvatar());

                if (holder.deleteButton != null) {
                    if (clickListener != null) {
                        // The member is stored on the delete button so onClick(R.id.delete) can
                        // read it back as the view's tag.
                        holder.deleteButton.setTag(item);
                    }
                    if (canDelete(item.getUserId())) {
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.deleteButton.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.nameText.setText("");
                ImageLoader2.clear(holder.avatar);
                holder.avatar.setImageResource(R.drawable.ic_avatar_def_2);
                if (holder.deleteButton != null) {
                    holder.deleteButton.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        protected boolean canDelete(String userId) {
            // Delete is offered only while flag bit 4 is set, which onGridItemClick turns on, and
            // never for the current user's own cell.
            return ((getFlags() & 4) != 0) && !StringUtils.isEqual(userId, currentUserId);
        }

        /**
         * 设置列表内容
         *
         * @param members 列表内容
         */
        public void setMembers(List<GroupRelationInfo> members) {
            this.members = members;
        }

        @Override
        public int getCount() {
            // Computes extraCount as a side effect, which getItem and createItemView rely on.
            // Example: 3 extra items, 4 columns, 10 members gives ceil(3/4)*4 = 4 extra slots and
            // 14 cells. With no members it returns the unpadded extra count.
            int count = members != null ? members.size() : 0;
            if (count < 1 && extraItems != null) {
                extraCount = extraItems.size();
                return extraCount;
            }
            // Until onGridMeasured sets columns, extraCount keeps its previous value, which starts
            // at 0.
            if (extraItems != null && !extraItems.isEmpty() && columns > 0) {
                extraCount = (int) Math.ceil((float) extraItems.size() / (float) columns) * columns;
                count += extraCount;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Example with extraCount 4 and 3 extra items: position 2 returns the third extra
            // item, position 3 returns null (padding), and position 5 returns members[1].
            if (extraCount > 0 && position < extraItems.size()) {
                return extraItems.get(position);
            }

            if (position >= extraCount) {
                return members.get(position - extraCount);
            }
            return null;
        }

        protected int getDeleteIcon() {
            return R.drawable.ic_grid_item_delete;
        }

        public void setDeleteListener(View.OnClickListener listener) {
            clickListener = listener;
        }

        public void setExtraItems(List<GridItemData> extraItems) {
            this.extraItems = extraItems;
        }

        public class GridViewHolder {
            public ImageView avatar;
            public TextView nameText;
            public ImageView deleteButton;
        }

        protected android.view.LayoutInflater getInflater() {
            return inflater;
        }
    }

    /**
     * List rows are either GroupRelationInfo members (view type 1) or section titles (view type
     * 0), where any other object is shown through String.valueOf.
     */
    public static class MemberListAdapter extends BaseItemAdapter {

        private LayoutInflater inflater;
        private Context context;

        private boolean selectMode;
        private ArrayList<Long> selectedIds;
        private String highlightKey;

        /**
         * 构造成员列表适配器
         *
         * @param context 上下文环境
         */
        public MemberListAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            if (getItem(position) instanceof GroupRelationInfo) {
                return 1;
            }
            return 0;
        }

        @Override
        protected int getBackgroundRes(int position, boolean isSection) {
            // Section rows get the notify-item background; member rows get the background without
            // a divider.
            return isSection ? R.drawable.bg_notify_list_item : R.drawable.bg_pref_item_divider_none;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent, int rowType) {
            switch (rowType) {
                case 1: {
                    GroupMemberViewHolder holder;
                    if (convertView == null) {
                        // Views are located once per inflated row and cached in the holder kept in
                        // the view's tag.
                        convertView = inflater.inflate(R.layout.group_member_list_item, parent,
                                false);
                        holder = new GroupMemberViewHolder();
                        convertView.setTag(holder);
                        holder.attach(convertView);

                        holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                        holder.name = (TextView) convertView.findViewById(R.id.name);
                        holder.subjects = (TextView) convertView.findViewById(R.id.subjects);
                        holder.mobileNum = (TextView) convertView.findViewById(R.id.mobile_num);
                        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                        holder.headTeacher = (TextView) convertView.findViewById(R.id.head_teacher);
                    } else {
                        holder = (GroupMemberViewHolder) convertView.getTag();
                    }

                    bindMember((GroupRelationInfo) getItem(position), holder);
                    break;
                }

                case 0: {
                    SectionHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionHolder();
                        convertView.setTag(holder);
                        holder.initViews(convertView);
                    } else {
                        holder = (SectionHolder) convertView.getTag();
                    }

                    holder.title.setText(String.valueOf(getItem(position)));
                    break;
                }
            }
            return convertView;
        }

        @Override
        protected boolean isItemDisabled(int position, int itemType) {
            if (itemType == 1) {
                if (!selectMode) {
                    return true;
                }
                GroupRelationInfo user = (GroupRelationInfo) getItem(position);
                if (user != null && !StringUtils.isEqual(highlightKey, user.getUserId())) {
                    return true;
                }
            }
            return false;
        }

        protected void bindMember(GroupRelationInfo member, GroupMemberViewHolder holder) {
            if (member != null) {
                ImageLoader.loadAvatar(context, member.getAvatar(), holder.icon);
                holder.name.setText(StringUtils.emptyIfNull(member.getName()));

                String type = member.getUserType();
                String number;
                // For user types "4" and "2" the row shows the member's number and falls back to
                // the mobile number when it is empty; every other type shows the mobile number.
                if (!("4".equals(type) || "2".equals(type))) {
                    number = StringUtils.emptyIfNull(member.getMobile());
                    holder.mobileNum.setText(number);
                } else {
                    number = member.getNumber();
                    if (StringUtils.isEmpty(number)) {
                        number = StringUtils.emptyIfNull(member.getMobile());
                    }
                    holder.mobileNum.setText(number);
                }

                holder.subjects.setText(StringUtils.emptyIfNull(member.getSubject()));

                // The head-teacher badge appears when the member's roles include the head-teacher
                // flag, the same test partitionTeachers uses.
                boolean isHeadMaster = StringUtils.containsItem(
                        String.valueOf(Constants.AnswerFlags.HEAD_TEACHER),
                        member.getRoles());

                holder.headTeacher.setVisibility(isHeadMaster ? View.VISIBLE : View.GONE);

            } else {
                holder.icon.setImageResource(R.drawable.ic_avatar_def_2);
                holder.name.setText("");
                holder.subjects.setText("");
                holder.mobileNum.setText("");
                holder.headTeacher.setVisibility(View.GONE);
            }
            // Runs for null members too, so a recycled row never keeps an old checkbox.
            bindCheckBox(member, holder);
        }

        protected void bindCheckBox(GroupRelationInfo member, GroupMemberViewHolder holder) {
            // The checkbox is hidden outside select mode or for members without a server id, since
            // selection is tracked by that id.
            if (!selectMode || (member == null) || (member.getId() == null)) {
                holder.checkBox.setVisibility(View.GONE);
                return;
            }

            // The current user's row uses INVISIBLE rather than GONE, keeping its layout aligned
            // with rows that show a box.
            if (StringUtils.isEqual(highlightKey, member.getUserId())) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                CheckBox v = holder.checkBox;
                v.setChecked((selectedIds != null) && selectedIds.contains(member.getId()));
                v.setVisibility(View.VISIBLE);
            }
        }

        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
        }

        public boolean isSelectMode() {
            return selectMode;
        }

        public void setHighlightKey(String key) {
            highlightKey = key;
        }

        public void setSelectedIds(ArrayList<Long> selectedIds) {
            // A different list replaces the old one only after the old one is cleared in place, so
            // any other holder of that object sees it emptied.
            if ((this.selectedIds != null) && (this.selectedIds != selectedIds)) {
                this.selectedIds.clear();
            }
            this.selectedIds = selectedIds;
        }
    }

    /**
     * Raw List because in viewType 2 it mixes section title strings with members.
     */
    private List sectionedMembers;

    /**
     * Grid order; in group mode a separate copy from sectionedMembers.
     */
    private List<GroupRelationInfo> sortedMembers;

    protected int getIndexerIcon() {

        // These group type codes use the class-style indexer drawable; all others use the default
        // one.
        if ("2".equals(groupType) || "12".equals(groupType)
                || "13".equals(groupType) || "14".equals(groupType)
                || "6".equals(groupType) || "5".equals(groupType)) {
            return R.drawable.section_indexer_class;
        } else {
            return R.drawable.section_indexer;
        }

    }

    /**
     * Synchronized and idempotent. It returns if the grid exists, the fragment view is not created
     * yet, or the stub is gone because it was already inflated and replaced.
     */
    private synchronized void initGridView() {
        if (gridView != null) {
            return;
        }

        View view = getView();
        if (view == null) {
            return;
        }

        ViewStub stub = (ViewStub) view.findViewById(R.id.grid_view_stub);
        if (stub == null) {
            return;
        }

        view = stub.inflate();
        gridView = (MembersGridView) view.findViewById(R.id.grid);
        gridView.setOnGridItemClickListener(this);
        gridView.setOtherItemViewFactory(new GridOtherItemFactory());
        gridAdapter = createGridAdapter();
        // Extra cells are set before members. The measure listener is registered only when there
        // are extra cells, because padding them needs the column count.
        List<GridItemData> gds = createGridItems();
        gridAdapter.setExtraItems(gds);
        gridItems = gds;

        if ((gds != null) && !gds.isEmpty()) {
            gridView.setOnMeasureListener(this);
        }
        gridAdapter.setMembers(sortedMembers);
        gridAdapter.setDeleteListener(this);
        gridView.setMembers(gridAdapter);

        // Applies the admin grid flags now that the grid exists.
        refreshListVisibility();
    }

    /**
     * Same lazy pattern as initGridView for the list stub. It can run from onViewCreated or from
     * the switch button.
     */
    protected synchronized void initListView() {
        if (listContainer != null) {
            return;
        }

        View view = getView();
        if (view == null) {
            return;
        }

        ViewStub stub = (ViewStub) view.findViewById(R.id.list_view_stub);
        if (stub == null) {
            return;
        }

        view = stub.inflate();
        listContainer = view;
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // The copy of the search bar layout inside the list stub is removed; the search bar in use
        // is the one found in onViewCreated.
        View wrapper = view.findViewById(R.id.search_bar_layout);
        ViewGroup parent = (ViewGroup) wrapper.getParent();
        parent.removeView(wrapper);

        refreshListVisibility();

        // Header and footer rows are added before setAdapter, which ListView requires on older
        // platform versions.
        if (showHeader) {
            addHeaderRows();
        }
        popBackStackSelf();

        // Reuses any index built before the list existed; otherwise an empty one keeps the
        // indexers from getting null.
        if (sectionHelper == null) {
            sectionHelper = new SectionIndexHelper(false);
        }
        sectionIndexer = UIAction.setupSectionIndexer(view,
                R.id.section_indexer, getIndexerIcon(),
                SectionIndexerView.sectionLetters, sectionHelper, listView);
        teacherIndexer = UIAction.setupSectionIndexer(view,
                R.id.teacher_student_indexer, R.drawable.tearcher_student,
                SectionIndexerView.specialSymbols, sectionHelper, listView);
        listAdapter = createListAdapter();
        listAdapter.setItems(sectionedMembers);
        listView.setAdapter(listAdapter);
        // viewType is read after the adapter got the current items, so a changed value takes
        // effect on the next updateMembers.
        if (!"5".equals(groupType)) {
            viewType = GroupSettings.getViewType(getActivity(), groupNumber);
        }
    }

    protected void showSectionIndexer() {
        if (sectionIndexer != null) {
            sectionIndexer.setVisibility(View.VISIBLE);
        }
    }

    protected MemberGridAdapter createGridAdapter() {
        return new MemberGridAdapter(getActivity(), getCurrentUserId());
    }

    protected MemberListAdapter createListAdapter() {
        MemberListAdapter adapter = new MemberListAdapter(getActivity());
        adapter.setHighlightKey(getCurrentUserId());
        return adapter;
    }

    protected void openMemberEditor() {
        Intent intent;
        int requestCode;
        // Type "16" with a parent group opens the client-member picker on the parent group (result
        // 2); other types open the plain add-members editor (result 1). Both pass the current
        // members' user ids, or null when there are none.
        if ("16".equals(groupType) && !StringUtils.isEmpty(parentGroupNumber)) {
            ArrayList<String> existMembers = null;
            if ((groupMembers != null) && !groupMembers.isEmpty()) {
                existMembers = new ArrayList<String>();
                for (GroupRelationInfo member : groupMembers) {
                    existMembers.add(member.getUserId());
                }
            }
            intent = NormalActivity.createAddClientMembersIntent(getActivity(), parentGroupNumber,
                    parentGroupName, null, existMembers, groupNumber);
            requestCode = 2;
        } else {
            if (groupId == null) {
                return;
            }

            ArrayList<String> existMembers = null;
            if ((groupMembers != null) && !groupMembers.isEmpty()) {
                existMembers = new ArrayList<String>();
                for (GroupRelationInfo member : groupMembers) {
                    existMembers.add(member.getUserId());
                }
            }
            intent = NormalActivity.createAddMembersIntent(getActivity(), groupId, groupNumber,
                    groupName, groupType, existMembers);
            requestCode = 1;
        }

        startActivityForResult(intent, requestCode);
    }

    /**
     * 是否处于群模式
     *
     * @return 如果处于群模式则返回true, 否则返回false
     */
    protected boolean isGroupMode() {
        return viewType == 1;
    }

    /**
     * 条目点击完成后调用
     */
    protected void afterItemClick() {

    }

    /**
     * Leaves the multi-select mode.
     *
     * @return true if the select mode was active
     */
    @Override
    public boolean check() {
        if (inSelectMode) {
            inSelectMode = false;
            switchButton.setVisibility(View.VISIBLE);
            if (selectedIds != null) {
                selectedIds.clear();
            }
            if (listAdapter != null) {
                listAdapter.setSelectMode(false);
                listAdapter.notifyDataSetChanged();
            }
            updateTitle(groupName);
            return true;
        }
        return false;
    }

    protected ListView getListView() {
        return listView;
    }

    protected void updateTitle(String groupName) {
        // The "title" argument overrides the default title; the group name goes in the subtitle,
        // empty when null.
        String t = titleText;
        if (t == null) {
            t = getString(R.string.group_info_members);
        }
        UIAction.setTitle(this, t);
        String subTitle = StringUtils.emptyIfNull(groupName);
        UIAction.setSubTitle(this, subTitle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A local content record, if present, overrides the group name passed in the arguments.
        String userId = getCurrentUserId();
        ContentHelper.ContentRecord r = ContentHelper.ContentRecord.query(getActivity(),
                ContentUris2.AppType.DEFAULT, groupNumber, userId);
        if (r != null) {
            groupName = r.getGroupName();
        }

        updateTitle(groupName);

        ensureHandler();

        groupRequestManager = new GroupManager(getActivity().getApplicationContext());
        // A cached member response is shown at once, and its refresh time is passed to
        // requestMembers as the starting update time, or 0 when nothing is cached.
        String key = buildMemberCacheKey();
        if (!StringUtils.isEmpty(key)) {
            GroupResp data = Utility.readCache(getActivity(), userId, key, GroupResp.class);
            Long refreshTime = null;
            if (data != null) {
                refreshTime = data.getRefreshTime();
                applyMemberResponse(data);
            }
            requestMembers(refreshTime == null ? 0L : refreshTime);
        }

        // Cached counts use the same "Member_Count" label as requestMemberCount and are applied
        // only when their code is 1.
        key = GroupManager.buildGroupFileKey(userId, "Member_Count", groupNumber, null);
        MemberCountResp xc = Utility.readCache(getActivity(), userId, key, MemberCountResp.class);
        if ((xc != null) && (xc.getCode() == 1)) {
            updateCounts(xc);
        }

        // shouldQueryCount was set by addHeaderRows during onViewCreated, so counts are requested
        // only in list mode with headers.
        if (shouldQueryCount) {
            requestMemberCount();
        }

        // All of these receivers are unregistered in onDestroyView; the exit and person receivers
        // only set flags or reload.
        exitReceiver = new ExitGroupReceiver();
        GroupManager.registerLocalReceiver(getActivity(), exitReceiver, createExitFilter());

        personReceiver = new PersonChangeReceiver();
        GroupManager.registerLocalReceiver(getActivity(), personReceiver, createPersonFilter());

        groupNameReceiver = new GroupNameReceiver();
        GroupManager.registerLocalReceiver(getActivity(), groupNameReceiver,
                new IntentFilter("com.cmcc.smartschool.action.EDIT_GROUP_NAME"));

        gridReceiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int message) {
                closeSelf();
            }
        }, "com.cmcc.smartschool.action.CLOSE_FRAGMENT");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1 (add members) sets pendingRefresh, so the ADD_PERSON broadcast does not close
        // the page in onResume. Result 2 (client members) reloads the full list with refresh time
        // 0.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    returnResult(data);
                    pendingRefresh = true;
                    break;
                case 2:
                    String type = "5".equals(groupType) ? "school_members" : "group_members";
                    groupRequestManager.getMembers(getCurrentUserId(), groupType, groupNumber, type, true, 0L,
                            new WeakRefResponseListener(this));
                    break;
                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            KeyboardUtils.hideKeyboard(getActivity(), getView());
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Toggles between list and grid, creating either one on first use. Going to the list
            // clears any search text so the full list shows.
            if ((listContainer != null) && (listContainer.getVisibility() == View.VISIBLE)) {
                initGridView();
                gridView.setVisibility(View.VISIBLE);
                if (listContainer != null) {
                    listContainer.setVisibility(View.GONE);
                }
                switchButton.setImageResource(R.drawable.ic_switch_to_list);
                KeyboardUtils.hideKeyboard(getActivity(), getView());
            } else {
                initListView();
                listContainer.setVisibility(View.VISIBLE);
                if (gridView != null) {
                    gridView.setVisibility(View.GONE);
                }
                switchButton.setImageResource(R.drawable.ic_switch_to_grid);
                if (searchEditText.length() > 0) {
                    searchEditText.setText("");
                }
            }
        } else if (id == R.id.title_right_btn) {
            // The add button is ignored while hidden.
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            // 添加成员
            openMemberEditor();
        } else if (id == R.id.delete) {
            // The member comes from the tag that createItemView set on the delete button. It needs
            // a server id, which the confirm dialog then passes to submitRemoveMembers.
            final GroupRelationInfo relation = (GroupRelationInfo) v.getTag();
            if (relation == null) {
                return;
            }
            final Long delId = relation.getId();
            if (delId == null) {
                return;
            }

            confirmDialog = UIAction.createDialog(getActivity());
            confirmDialog.setMessage(getString(R.string.group_members_delete_confirm_msg,
                    StringUtils.emptyIfNull(relation.getName())));
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    (DialogInterface.OnClickListener) null);
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitRemoveMembers(new long[]{delId});
                        }
                    });
            confirmDialog.show();
        } else if (id == R.id.item) {
            // Header and footer rows carry their action name under R.id.tag_obj, set by
            // addHeaderEntry, addHeaderEntryTop and addFooterEntry.
            String tag = (String) v.getTag(R.id.tag_obj);
            if ("group_info".equals(tag)) {
                openGroupInfo();
            } else if ("my_info".equals(tag)) {
                intent = NormalActivity.createMemberInfoIntent(getActivity(),
                        getCurrentUserId(), groupNumber, null, false);
                startActivity(intent);
            } else if ("add_members".equals(tag)) {
                openMemberEditor();
            } else if ("class_group_info".equals(tag)) {
                intent = NormalActivity.createClassGroupInfoIntent(getActivity(), groupNumber, groupId, groupName);
                startActivity(intent);
            } else if ("client_contact".equals(tag)) {
                intent = NormalActivity.createClientContactsIntent(getActivity(), groupId, groupNumber, groupName);
                startActivity(intent);
            } else if ("remove_members".equals(tag)) {
                // Only the current user's id is passed as the existing-member list to the removal
                // page.
                ArrayList<String> existMembers = new ArrayList<String>();
                existMembers.add(getCurrentUserId());
                intent = NormalActivity.createRemoveMembersIntent(getActivity(), groupId, groupNumber, groupName, true,
                        groupType, existMembers);
                startActivity(intent);
            } else if ("un_sign_members".equals(tag)) {
                intent = NormalActivity.createUnSignMembersIntent(getActivity(), groupNumber, groupName, groupType);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.tip_item) {
            intent = NormalActivity.createUnSignMembersIntent(getActivity(), groupNumber, groupName, groupType);
            startActivity(intent);
        }
    }

    /**
     * 填充到列表的其他表格
     *
     * @return 没有其他表格时返回空
     */
    protected List<GridItemData> createGridItems() {
        // Returning null means no extra grid cells and no measure listener; subclasses can return
        // action cells instead.
        return null;
    }

    /**
     * 列表初始化过程中调用, 供子类扩展
     */
    protected void popBackStackSelf() {

    }

    /**
     * 根据群信息与权限添加列表头部和底部的条目
     */
    protected void addHeaderRows() {
        // Without a local record for this group and user, no rows are added and member counts are
        // never queried.
        ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(),
                ContentUris2.AppType.DEFAULT, groupNumber, getCurrentUserId());
        if (record == null) {
            return;
        }
        // Example: category not "g" and accessType "1" gives the count query, the add, unsigned
        // and remove rows. Category not "g", accessType not "1", permission 0 and groupType "2"
        // gives none of them.
        if (!"g".equals(record.getCategory())
                && ("1".equals(accessType) || (!"2".equals(groupType) && !"18".equals(groupType)))) {
            shouldQueryCount = true;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if ("16".equals(groupType)) {
            clientContactRow = addHeaderEntryTop(inflater, R.drawable.ico_customer_contacts,
                    getString(R.string.crm_client_info_contacts), "client_contact");
        }
        if ("2".equals(groupType)) {
            groupInfoRow = addHeaderEntryTop(inflater, R.drawable.ic_group_members_list_information,
                    getString(R.string.class_group_info_title), "class_group_info");
        }
        // A permission value of 1 can also enable the add row, which the count query and unsigned
        // row do not consider.
        int permission = record.getPermission();
        if (!"g".equals(record.getCategory()) && ("1".equals(accessType) || (1 == permission)
                || (!"2".equals(groupType) && !"18".equals(groupType)))) {
            addMembersRow = addHeaderEntryTop(inflater, R.drawable.ic_group_members_list_add,
                    getString("16".equals(groupType) ? R.string.group_members_add_client_members
                            : R.string.group_members_add_members), "add_members");
        }
        if (!"g".equals(record.getCategory())
                && ("1".equals(accessType) || (!"2".equals(groupType) && !"18".equals(groupType)))) {
            unSignRow = addHeaderEntry(inflater, R.drawable.ico_notsignin,
                    getString(R.string.group_un_sign_members), "un_sign_members");
            unSignCountView = (TextView) unSignRow.findViewById(R.id.mobile_num);
            UIAction.setItemBackground(unSignRow, R.drawable.bg_pref_item_divider_none);
        }
        if ("1".equals(accessType)) {
            removeMembersRow = addFooterEntry(inflater, R.drawable.ic_grid_del,
                    getString("16".equals(groupType) ? R.string.group_members_remove_client_members
                            : R.string.group_members_remove_members), "remove_members");
        }
        // Without an admin footer below it, the class group row loses its divider background.
        if ((groupInfoRow != null) && !"1".equals(accessType)) {
            UIAction.setItemBackground(groupInfoRow, R.drawable.bg_pref_item_divider_none);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Values absent from the arguments stay null or 0, so the page runs in list mode with no
        // group id unless the caller provides them.
        if (data != null) {
            groupId = data.getString("group_id");
            groupNumber = data.getString("group_number");
            groupName = data.getString("group_name");
            groupType = data.getString("group_type");
            defaultShowMode = data.getInt("default_show");
            data.getBoolean("from_detail");
            titleText = data.getString("title");
            data.getString("parent_id");
            parentGroupNumber = data.getString("parent_group_number");
            parentGroupName = data.getString("parent_group_name");
            data.getString("parent_group_type");
            showType = data.getString("show_type");
            // Headers default to on and teacher mode to off when the keys are missing.
            showHeader = data.getBoolean("show_header", true);
            showTeacher = data.getBoolean("show_teacher", false);
        }
    }

    @Override
    public void onDestroyView() {
        // Receivers are tied to the view's lifetime, matching their registration in
        // onActivityCreated.
        super.onDestroyView();
        if (personReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), personReceiver);
            personReceiver = null;
        }
        if (exitReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), exitReceiver);
            exitReceiver = null;
        }
        if (groupNameReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), groupNameReceiver);
            groupNameReceiver = null;
        }

        if (gridReceiver != null) {
            gridReceiver.unregister();
            gridReceiver = null;
        }

        // Nulling these lets initGridView and initListView inflate again when a new view is
        // created.
        listContainer = null;
        gridView = null;
        gridAdapter = null;

        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }

        // Lists are cleared in place; adapters that still hold them also see them empty.
        if (groupMembers != null) {
            groupMembers.clear();
        }

        if (sortedMembers != null) {
            sortedMembers.clear();
        }

        if (sectionedMembers != null) {
            sectionedMembers.clear();
        }

        if (excludedIds != null) {
            excludedIds.clear();
        }

        if (selectedIds != null) {
            selectedIds.clear();
        }

        if (gridItems != null) {
            gridItems.clear();
        }
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows are added non-selectable with their own click listeners, so this
        // handles list rows.
        GroupRelationInfo relation = (GroupRelationInfo) parent.getItemAtPosition(position);
        onMemberClicked(position, relation, view);
        afterItemClick();
    }

    @Override
    public void onResume() {
        super.onResume();

        // An exit broadcast for this group closes the page the next time it resumes.
        if (needRefresh) {
            closeSelf();
            return;
        }

        // A person added from elsewhere closes the page, unless the add came from this page's own
        // editor result.
        if (hasAddedPerson && !pendingRefresh) {
            closeSelf();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starting a touch scroll hides the soft keyboard opened by the search box.
        if ((scrollState == SCROLL_STATE_TOUCH_SCROLL) && (searchEditText != null)) {
            KeyboardUtils.hideKeyboardByToken(getActivity(), searchEditText.getWindowToken());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //返回
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        //列表/表格切换按钮
        switchButton = UIAction.setRightImageButton(view, R.drawable.ic_switch_to_grid, this);

        // Grid mode never looks up the search bar, so searchEditText stays null unless the list is
        // set up on this path.
        if (defaultShowMode == 1) {
            refreshListVisibility();
            initGridView();
            switchButton.setImageResource(R.drawable.ic_switch_to_list);
        } else {
            searchBarLayout = (LinearLayout) view.findViewById(R.id.search_bar_layout);
            searchBar = (SearchBar) view.findViewById(R.id.search_bar);
            searchBar.setOnSearchListener(this);
            searchEditText = searchBar.getEditText();
            searchBarLayout.setVisibility(View.VISIBLE);

            // Keeps the keyboard closed when the list page opens, even though the search box can
            // take focus.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            initListView();
        }
        // The switch button is hidden in both modes; check() is the only shown code that shows it
        // again.
        switchButton.setVisibility(View.GONE);
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        if (listAdapter != null) {
            // Restores the full sectioned list, including section titles, that the search
            // replaced.
            listAdapter.setItems(sectionedMembers);
            listAdapter.notifyDataSetChanged();
        }

        if ((listContainer.getVisibility() == View.VISIBLE) && isGroupMode()) {
            sectionIndexer.setVisibility(View.VISIBLE);
        } else {
            sectionIndexer.setVisibility(View.GONE);
        }

        if (groupInfoRow != null) {
            groupInfoRow.setVisibility(View.VISIBLE);

        }
        if (clientContactRow != null) {
            clientContactRow.setVisibility(View.VISIBLE);
        }
        if (myInfoRow != null) {
            myInfoRow.setVisibility(View.VISIBLE);
        }
        if (extraRow != null) {
            extraRow.setVisibility(View.VISIBLE);
        }
        // Shows the add row only when refreshListVisibility would not hide it: outside the TO_B
        // version, or for admins.
        if ((addMembersRow != null)
                && ((AppConfig.VERSION != Versions.TO_B) || "1".equals(accessType))) {
            addMembersRow.setVisibility(View.VISIBLE);
        }
        if (countTipRow != null) {
            countTipRow.setVisibility(View.VISIBLE);
        }

        if (removeMembersRow != null) {
            removeMembersRow.setVisibility(View.VISIBLE);
        }
        // The unsigned row comes back only when there are unactive members, matching updateCounts.
        if ((unSignRow != null) && (unActiveCount > 0)) {
            unSignRow.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSearchTextChanged(SearchBar searchBar, String text) {
        ArrayList<GroupRelationInfo> teachers = null;
        List<String> list = null;
        // Works on a copy that keeps only member objects, so search results have no section
        // titles.
        if ((sectionedMembers != null) && !sectionedMembers.isEmpty()) {
            list = new ArrayList();
            list.addAll(sectionedMembers);
            teachers = new ArrayList<GroupRelationInfo>();
            for (Object object : list) {
                if (object instanceof GroupRelationInfo) {
                    teachers.add((GroupRelationInfo) object);
                }
            }
        }
        if (teachers != null) {
            Iterator<GroupRelationInfo> iter = teachers.iterator();
            // Matching ignores case for name, pinyin and short pinyin. The mobile number is
            // compared without uppercasing, so digits match as typed. For example, "zs" becomes
            // "ZS" and matches short pinyin "zs".
            text = text.toUpperCase();
            while (iter.hasNext()) {
                GroupRelationInfo info = iter.next();
                String name = info.getName();
                String phone = info.getMobile();
                String subjectString = info.getShortPinyin();
                String name_ = info.getPinyin();
                if (((name == null) || !name.toUpperCase().contains(text))
                        && ((name_ == null) || !name_.toUpperCase().contains(text))
                        && ((phone == null) || !phone.contains(text))
                        && ((subjectString == null) || !subjectString.toUpperCase()
                        .contains(text))) {
                    iter.remove();// 删除
                }
            }
        }
        if (listAdapter != null) {
            listAdapter.setItems(teachers);
            listAdapter.notifyDataSetChanged();
        }

        if (filteredMembers != null) {
            if (filteredMembers != teachers) {
                filteredMembers.clear();
            }
        }
        filteredMembers = teachers;

        // The letter index is hidden during a search because the filtered list has no sections.
        if ((listContainer.getVisibility() == View.VISIBLE)) {
            sectionIndexer.setVisibility(View.GONE);

        }

        // All header and footer rows are hidden while a search is active; onSearchCleared shows
        // them again.
        if (groupInfoRow != null) {
            groupInfoRow.setVisibility(View.GONE);

        }
        if (clientContactRow != null) {
            clientContactRow.setVisibility(View.GONE);
        }
        if (extraRow != null) {
            extraRow.setVisibility(View.GONE);
        }
        if (addMembersRow != null) {
            addMembersRow.setVisibility(View.GONE);
        }
        if (countTipRow != null) {
            countTipRow.setVisibility(View.GONE);
        }
        if (myInfoRow != null) {
            myInfoRow.setVisibility(View.GONE);
        }

        if (removeMembersRow != null) {
            removeMembersRow.setVisibility(View.GONE);
        }
        if ((unSignRow != null)) {
            unSignRow.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onGridItemClick(MemberGrid parent, int position, int type, View view,
                                   Object value) {
        // Types 0 and 1 are the add and delete cells from GridOtherItemFactory. Delete only sets
        // flag bit 4, which makes MemberGridAdapter show delete buttons.
        if (type == 0) {
            openMemberEditor();
            return true;
        }
        if (type == 1) {
            int flags = gridView.getFlags();
            flags |= 4;
            gridView.setFlags(flags);
            return true;
        }

        // Extra cells act by kind: 1 opens the editor and 2 toggles delete mode. Otherwise they
        // act by option (1 group info, 2 own profile, 3 class group info). Each of these leaves
        // delete mode first.
        if (value instanceof GridItemData) {
            GridItemData item = (GridItemData) value;
            int kind = item.getKind();
            if (kind == 1) {
                gridView.clearFlag();
                openMemberEditor();
                return true;
            } else if (kind == 2) {
                int flags = gridView.getFlags();
                if ((flags & 4) != 0) {
                    gridView.clearFlag();
                } else {
                    flags |= 4;
                    gridView.setFlags(flags);
                }
                return true;
            }

            int option = item.getOption();
            if (option == 1) {
                gridView.clearFlag();
                openGroupInfo();
                return true;
            } else if (option == 2) {
                gridView.clearFlag();
                Intent intent = NormalActivity.createMemberInfoIntent(getActivity(), getCurrentUserId(),
                        groupNumber, null, false);
                startActivity(intent);
                return true;
            } else if (option == 3) {
                gridView.clearFlag();
                startActivity(NormalActivity.createClassGroupInfoIntent(getActivity(), groupNumber, groupId,
                        groupName));
            }
        } else if (value instanceof GroupRelationInfo) {
            onMemberClicked(position, (GroupRelationInfo) value, view);
            return true;
        } else {
            if ((gridView.getFlags() & 4) != 0) {
                gridView.clearFlag();
            }
        }
        return false;
    }

    /**
     * 从列表中移除已删除的成员(最后一个匹配的成员)
     *
     * @param members 成员
     * @return 处理后的列表
     */
    protected List<GroupRelationInfo> removeExcluded(List<GroupRelationInfo> members) {

        // The passed list itself is changed; a null or empty list comes back unchanged.
        if ((members == null) || members.isEmpty()) {
            return members;
        }

        GroupRelationInfo m = null;
        for (GroupRelationInfo member : members) {
            if ((excludedIds != null) && (member.getId() != null)
                    && excludedIds.contains(member.getId())) {
                m = member;
            }
        }

        if (m != null) {
            // Removal uses equals on the member object, and only one element is removed per call.
            members.remove(m);
        }
        return members;
    }

    /**
     * 列表头添加一个条目
     *
     * @param inflater 输出者
     * @param icon     图标
     * @param text     文字
     * @param tag      标签
     * @return 新增的 头
     */
    protected View addHeaderEntry(LayoutInflater inflater, int icon, CharSequence text, String tag) {
        // The item is wrapped so it keeps layout params from inflating against a parent. Callers
        // hide the returned item, not the wrapper, so the header slot stays in the ListView.
        LinearLayout wrapper = new LinearLayout(getActivity());
        View item = inflater.inflate(R.layout.group_member_list_item, wrapper, false);
        ImageView iconImageView = (ImageView) item.findViewById(R.id.icon);
        iconImageView.setImageResource(icon);
        TextView textTextView = ((TextView) item.findViewById(R.id.name));
        textTextView.setText(text);

        View checkbox = item.findViewById(R.id.checkbox);
        // Header rows reuse the member row layout, so its select checkbox is hidden.
        checkbox.setVisibility(View.GONE);

        item.setTag(R.id.tag_obj, tag);
        wrapper.addView(item);
        item.setOnClickListener(this);

        // Added as a non-selectable header with no data; clicks go to onClick through the item's
        // own listener.
        listView.addHeaderView(wrapper, null, false);
        return item;
    }

    /**
     * 列表头添加一个条目
     *
     * @param inflater 输出者
     * @param icon     图标
     * @param text     文字
     * @param tag      标签
     * @return 新增的 头
     */
    protected View addHeaderEntryTop(LayoutInflater inflater, int icon, CharSequence text,
                                     String tag) {
        LinearLayout wrapper = new LinearLayout(getActivity());
        // Uses the header layout, whose text view is R.id.title rather than the member row's name
        // field.
        View item = inflater.inflate(R.layout.group_member_header_item, wrapper, false);

        ((ImageView) item.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView) item.findViewById(R.id.title)).setText(text);

        item.setTag(R.id.tag_obj, tag);
        wrapper.addView(item);
        item.setOnClickListener(this);

        listView.addHeaderView(wrapper, null, false);
        return item;
    }

    /**
     * 列表底部添加一个条目
     *
     * @param inflater 输出者
     * @param icon     图标
     * @param text     文字
     * @param tag      标签
     * @return 新增的 项
     */
    protected View addFooterEntry(LayoutInflater inflater, int icon, CharSequence text, String tag) {
        LinearLayout wrapper = new LinearLayout(getActivity());
        View item = inflater.inflate(R.layout.group_member_header_item, wrapper, false);

        ((ImageView) item.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView) item.findViewById(R.id.title)).setText(text);
        item.setTag(R.id.tag_obj, tag);
        wrapper.addView(item);
        item.setOnClickListener(this);

        // Same as addHeaderEntryTop, but placed below the member rows.
        listView.addFooterView(wrapper, null, false);
        return item;
    }

    /**
     * 页面响应
     */
    @Override
    protected void dispatchResponse(Response response) {
        // Responses can arrive after the fragment is detached; those are dropped.
        if (!isAdded()) {
            return;
        }

        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            // Result of submitRemoveMembers. On success the removed ids from the request
            // parameters join excludedIds without duplicates, the current list is refiltered, and
            // the full list is reloaded from refresh time 0.
            case 268: {
                dismissLoadingDialog();
                final BaseResp data = (GroupResp) response.getData();
                if ((data != null) && (data.getCode() == 1)) {
                    if (selectedIds != null) {
                        selectedIds.clear();
                    }
                    GroupManager.GroupIdsParams params = (GroupManager.GroupIdsParams) r.getData();
                    long[] ids = params.getGroupIds();
                    if (excludedIds == null) {
                        excludedIds = new ArrayList<Long>();
                    }
                    for (long id : ids) {
                        if (!excludedIds.contains(id)) {
                            excludedIds.add(id);
                        }
                    }
                    // Passes groupMembers itself, which updateMembers deliberately does not clear.
                    updateMembers(groupMembers);

                    // Re-setting the current flags and refreshing keeps delete mode on while the
                    // grid redraws without the removed cell.
                    if (gridView != null) {
                        int flags = gridView.getFlags();
                        gridView.setFlags(flags);
                        gridView.refresh();
                    }

                    String userId = getCurrentUserId();
                    String type = "5".equals(groupType) ? "school_members" : "group_members";
                    groupRequestManager.getMembers(userId, groupType, groupNumber, type, true, 0L,
                            new WeakRefResponseListener(this));
                    return;
                }
                UIAction.handleResponseError(this, getActivity(), response, 0);
                return;
            }

            // On success it announces a member reload for this group, then breaks out so
            // dispatchError also applies the data as a member response.
            case 261:
                BaseResp data = (GroupResp) response.getData();
                if ((data != null) && (data.getCode() == 1)) {
                    Intent localIntent = new Intent("com.cmcc.smartschool.action.GET_MEMBERS");
                    localIntent.putExtra("group_number", groupNumber);
                    GroupManager.sendLocalBroadcast(getActivity(), localIntent);
                }
                break;

            // Counts update the summary only once countTextView exists; a failed response hides
            // the tip row.
            case 286: {
                if (countTextView == null) {
                    return;
                }
                MemberCountResp xc = (MemberCountResp) response.getData();
                if ((xc != null) && (xc.getCode() == 1)) {
                    updateCounts(xc);
                    return;
                }
                countTipRow.setVisibility(View.GONE);
                countTextView.setText("");
                return;
            }

            case 319:
                break;

            // A valid mid opens a web report built from the current user id and that mid.
            case 1045: {
                MidResp data_ = (MidResp) response.getData();
                if ((data_ == null) || (data_.getCode() != 1)) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
                Long id = data_.getMid();
                if (id == null) {
                    return;
                }

                String url = WebUrls.format("/rest/group/report/unActive?userId=%1$s&mid=%2$s",
                        getCurrentUserId(), String.valueOf(id));
                startActivity(ViewWebPage.createIntent(getActivity(), null, url));
                return;
            }

            default: {
                super.dispatchResponse(response);
                return;
            }
        }

        // Reached only through break, from cases 261 and 319.
        dispatchError(response);
    }

    protected void dispatchError(Response response) {
        final GroupResp data = (GroupResp) response.getData();

        // A code of 1 means success throughout these responses; anything else goes to the shared
        // error handling.
        if ((data != null) && (data.getCode() == 1)) {
            applyMemberResponse(data);
            return;
        }
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }

    /**
     * 应用成员响应数据
     *
     * @param data 成员响应数据
     */
    protected void applyMemberResponse(GroupResp data) {
        if ((data != null) && (data.getCode() == 1)) {
            // An empty or missing member list leaves the display unchanged.
            List<GroupRelationInfo> members = data.getMembers();
            if ((members != null) && !members.isEmpty()) {
                ArrayList<GroupRelationInfo> newMembers = null;
                // Example: with showType "1", only members whose show type is "1" are kept. If
                // none match, newMembers stays null and updateMembers(null) clears both views.
                if (showType != null) {
                    for (GroupRelationInfo m : members) {
                        if ((m != null) && (showType.equals(m.getShowType()))) {
                            if (newMembers == null) {
                                newMembers = new ArrayList<GroupRelationInfo>();
                            }
                            newMembers.add(m);
                        }
                    }
                } else {
                    // Copying keeps removeExcluded and later clears from changing the response's
                    // own list.
                    newMembers = new ArrayList<GroupRelationInfo>();
                    newMembers.addAll(members);
                }
                updateMembers(newMembers);
            }
        }
    }

    /**
     * 成员被点击: 多选模式下切换选中状态, 否则打开成员资料
     */
    protected synchronized void onMemberClicked(int position, GroupRelationInfo member, View view) {
        // Selection toggling applies only while the list is visible and select mode is on;
        // otherwise the member's profile opens.
        if ((listView != null) && (listView.getVisibility() == View.VISIBLE) && inSelectMode) {
            Long id = member.getId();
            if (id != null) {
                if (selectedIds == null) {
                    selectedIds = new ArrayList<Long>();
                }
                boolean checked;
                if (selectedIds.contains(id)) {
                    selectedIds.remove(id);
                    checked = false;
                } else {
                    selectedIds.add(id);
                    checked = true;
                }

                boolean updated = false;
                // Updating the clicked row's checkbox directly avoids redrawing the whole list; a
                // full refresh is done only when the view has no member holder.
                final Object tag = view.getTag();
                if (tag instanceof GroupMemberViewHolder) {
                    ((GroupMemberViewHolder) tag).checkBox.setChecked(checked);
                    updated = true;
                }
                if (listAdapter != null) {
                    listAdapter.setSelectedIds(selectedIds);
                    if (!updated) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
            return;
        }
        Intent intent = NormalActivity.createMemberInfoIntent(getActivity(), member.getUserId(),
                groupNumber, member.getName(), false);
        startActivity(intent);
    }

    protected MemberGridExtGridView getGridView() {
        return gridView;
    }

    protected GroupManager getRequestManager() {
        return groupRequestManager;
    }

    protected List<GroupRelationInfo> getGroupMembers() {
        return groupMembers;
    }

    protected String buildMemberCacheKey() {
        // Uses the same type string as requestMembers, so the cache key matches the endpoint that
        // fills it.
        String type = "5".equals(groupType) ? "school_members" : "group_members";
        return GroupManager.buildGroupFileKey(getCurrentUserId(), type, groupNumber, null);
    }

    /**
     * Both actions mark this group as exited when their "group_number" extra matches.
     */
    protected IntentFilter createExitFilter() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.cmcc.smartschool.action.EXIT_GROUP");
        localIntentFilter.addAction("com.cmcc.smartschool.action.EXIT_CLIENT");
        return localIntentFilter;
    }

    /**
     * Any of these actions triggers a full member reload in PersonChangeReceiver.
     */
    protected IntentFilter createPersonFilter() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.cmcc.smartschool.action.ADD_PERSON");
        localIntentFilter.addAction("com.cmcc.smartschool.action.DELETE_PERSON");
        localIntentFilter.addAction("com.cmcc.smartschool.action.EDIT_PERSON_INFO");
        localIntentFilter.addAction("com.cmcc.smartschool.action.MODIFY_MOBILE");
        return localIntentFilter;
    }

    protected int getLayoutId() {
        return R.layout.group_members;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected void openGroupInfo() {
        Intent intent;
        // Group types "12", "13" and "14" open the info page chosen by type; "16" opens the client
        // group info; all others open the plain group info.
        if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
            intent = NormalActivity.createGroupInfoIntentByType(getActivity(), groupId, groupNumber, groupType);
        } else if ("16".equals(groupType)) {
            intent = NormalActivity.createClientGroupInfoIntent(getActivity(), groupId, groupNumber);
        } else {
            intent = NormalActivity.createGroupInfoIntent(getActivity(), groupId, groupNumber);
        }
        startActivity(intent);
    }

    /**
     * 列表名称排序比较器
     */
    class MemberComparator implements Comparator<GroupRelationInfo> {

        /**
         * 关键字提供者
         */
        private SortKeyProvider keyProvider;

        /**
         * 是否为老师优先
         */
        private boolean teacherFirst;

        /**
         * 构建成员名称比较器
         *
         * @param provider 关键字提供者
         */
        public MemberComparator(SortKeyProvider provider) {
            keyProvider = provider;
        }

        @Override
        public int compare(GroupRelationInfo lhs, GroupRelationInfo rhs) {
            // Null members sort after all others.
            if (lhs == null) {
                return 1;
            }
            if (rhs == null) {
                return -1;
            }

            // With teacherFirst, type "2" users come before everyone else, and the sort key only
            // orders within each side.
            if (teacherFirst) {
                String t1 = lhs.getUserType();
                String t2 = rhs.getUserType();
                if (("2".equals(t1)) && !("2".equals(t2))) {
                    return -1;
                }
                if (!("2".equals(t1)) && ("2".equals(t2))) {
                    return 1;
                }
            }

            String key1 = keyProvider.sortKey(lhs);
            String key2 = keyProvider.sortKey(rhs);
            // Plain String ordering on keys that begin with a two-digit prefix. Example: "01" <
            // "10LI" < "10WANG" < "30123".
            return key1.compareTo(key2);
        }

        /**
         * 设置是否为老师优先
         *
         * @param teacherFirst true表示老师优先
         */
        public void setTeacherFirst(boolean teacherFirst) {
            this.teacherFirst = teacherFirst;
        }
    }

    public class InitialSectionResolver implements SectionIndexBuilder.SectionKeyGetter<GroupRelationInfo> {

        @Override
        public String sectionKey(GroupRelationInfo object, String sortKey) {
            // A "01" key (a hidden teacher) gives section "*". A "10" key gives its first name
            // letter, which is always at index 2. Anything else gives "#".
            if ((sortKey != null) && sortKey.startsWith("01")) {
                return "*";
            }

            if ((sortKey != null) && sortKey.startsWith("10")) {
                return String.valueOf(sortKey.charAt(2));
            }
            return "#";
        }
    }

    public class TeacherSectionNamer implements SectionIndexBuilder.SectionTitleGetter<GroupRelationInfo> {

        @Override
        public String sectionTitle(GroupRelationInfo object, String sortKey, String sectionKey) {
            // Only the "*" section gets a localized title; letter sections use the key as the
            // title.
            if ("*".equals(sectionKey)) {
                return getString(R.string.list_section_teacher);
            } else {
                return sectionKey;
            }
        }
    }

    public class SortKeyProvider implements SectionIndexBuilder.SortKeyGetter<GroupRelationInfo> {

        @Override
        public String sortKey(GroupRelationInfo object) {
            // Null members and members without pinyin get "30", placing them in the last group.
            if (object == null) {
                return "30";
            }

            String name = object.getPinyin();
            if (name != null) {
                name = name.toUpperCase();
            }

            String type = object.getUserType();

            // Without showTeacher, every type "2" user gets the fixed key "01" whatever the name,
            // so all of them form one unordered-by-name block at the top.
            if ("2".equals(type)) {
                // "2" 老师
                if (!showTeacher) {
                    return "01";
                }
            }

            if (name == null) {
                return "30";
            }

            // Uppercased pinyin starting A-Z gets prefix "10", anything else "30". For example,
            // "zhang" gives "10ZHANG" and "1abc" gives "301ABC".
            String table;
            if (name.length() < 1) {
                table = "30";
            } else {
                char first = name.charAt(0);
                if ((first >= 'A') && (first <= 'Z')) {
                    table = "10";
                } else {
                    table = "30";
                }
            }
            return table + name;
        }
    }

    private class GroupNameReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            // The local variable shadows the field, so the match names the field explicitly.
            String groupNumber = intent.getStringExtra("group_number");
            if (StringUtils.isEqual(groupNumber, GroupMembersFragment.this.groupNumber)) {
                // The name field changes at once; the title update is posted and checks isAdded
                // again when it runs.
                groupName = intent.getStringExtra("group_name");
                switchButton.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            updateTitle(groupName);
                        }
                    }
                });
            }
        }
    }

    private class PersonChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            // Any person change reloads all members from refresh time 0, and counts too when the
            // header rules allow.
            requestMembers(0);

            if (shouldQueryCount) {
                requestMemberCount();
            }

            String action = intent.getAction();
            if ("com.cmcc.smartschool.action.ADD_PERSON".equals(action)) {
                hasAddedPerson = true;
            }
        }
    }

    private class ExitGroupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            // Only a flag is set here; onResume closes the page the next time it resumes.
            String groupNumber = intent.getStringExtra("group_number");
            if (StringUtils.isEqual(groupNumber, GroupMembersFragment.this.groupNumber)) {
                needRefresh = true;
            }
        }
    }

    public static class GridOtherItemFactory extends IconItemViewFactory {

        @Override
        protected int getIconRes(int position) {
            // Only positions 0 and 1 (add and delete, matching types 0 and 1 in onGridItemClick)
            // have icons; any other position throws.
            switch (position) {
                case 0:
                    return R.drawable.ic_grid_add;
                case 1:
                    return R.drawable.ic_grid_del_normal;
            }
            throw new IllegalArgumentException();
        }

        @Override
        protected int getLayoutRes(int position) {
            return R.layout.grid_item_del;
        }

        @Override
        protected int getAltIconRes() {
            return 0;
        }
    }

    /**
     * action is a drawable resource id drawn as the cell icon. kind and option choose what
     * onGridItemClick does.
     */
    protected class GridItemData {
        private int action;
        private String title;
        private int option;
        private int kind;

        public int getAction() {
            return action;
        }

        public int getOption() {
            return option;
        }

        public String getTitle() {
            return title;
        }

        public int getKind() {
            return kind;
        }
    }

    /**
     * 提交要删除的成员id
     */
    private void submitRemoveMembers(long[] idArray) {
        // Request id 268 routes the reply to the removal case of dispatchResponse, which also
        // dismisses this loading dialog.
        groupRequestManager.quitGroups(idArray, groupNumber,
                268, new WeakRefResponseListener(this));
        showLoadingById(R.string.submitting_data, false);
    }

    private MGReceiver gridReceiver;

    /**
     * 请求群组成员
     *
     * @param refreshTime 请求的记录中起始的更新时间
     */
    protected void requestMembers(long refreshTime) {
        String userId = getCurrentUserId();

        // In teacher mode, users of type 2 are requested instead, and the refresh time is not
        // used.
        String type = "5".equals(groupType) ? "school_members" : "group_members";
        if (showTeacher) {
            getRequestManager().requestUserListByType(groupNumber,
                    Integer.valueOf("2").intValue(), getCurrentUserId(),
                    new WeakRefResponseListener(this));
            return;
        }
        groupRequestManager.getMembers(userId, groupType, groupNumber, type, true, refreshTime,
                new WeakRefResponseListener(this));
    }

    private void updateCounts(MemberCountResp xc) {
        MemberCountResp.Counts c = xc.getCounts();
        if (c != null) {
            // A missing count is treated as 0.
            unActiveCount = ((c.getUnActiveCount() == null) ? 0 : c.getUnActiveCount());

            // With unactive members the add row takes the notify background, because the unsigned
            // row below it stays visible; otherwise the unsigned row is hidden and the add row has
            // no divider.
            if (unActiveCount > 0) {
                if ((unSignCountView != null) && (unActiveCount > 0)) {
                    unSignCountView.setText(getString(
                            R.string.group_un_active_count_fmt, unActiveCount));
                }
                if (addMembersRow != null) {
                    UIAction.setItemBackground(addMembersRow, R.drawable.bg_notify_list_item);
                }
            } else {
                if (unSignRow != null) {
                    unSignRow.setVisibility(View.GONE);
                }
                if (addMembersRow != null) {
                    UIAction.setItemBackground(addMembersRow, R.drawable.bg_pref_item_divider_none);
                }
            }
        }

        // The rest fills the summary row and needs its views, which are null-checked only through
        // countTextView.
        if (countTextView == null) {
            return;
        }

        if (c == null) {
            countTipRow.setVisibility(View.GONE);
            countTextView.setText("");
            return;
        }

        Integer teacherCount = c.getTeacherCount();
        Integer unActive = c.getUnActiveCount();

        StringBuilder builder = new StringBuilder();

        // Type "2" joins the nonzero teacher, student and parent fragments, then drops the last
        // character of the result. Example: 3 teachers, 0 students and 5 parents gives two
        // fragments with the final character of the parent fragment removed.
        if ("2".equals(groupType)) {
            Integer parentCount = c.getParentCount();
            Integer studentCount = c.getStudentCount();
            if ((teacherCount != null) && (teacherCount > 0)) {
                builder.append(getString(R.string.group_teacher_count_fmt, teacherCount));
            }
            if ((studentCount != null) && (studentCount > 0)) {
                builder.append(getString(R.string.group_student_count_fmt, studentCount));
            }
            if ((parentCount != null) && (parentCount > 0)) {
                builder.append(getString(R.string.group_parent_count_fmt, parentCount));
            }

            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        } else {
            // Other types show the teacher count as the total person count.
            if ((teacherCount != null) && (teacherCount > 0)) {
                builder.append(getString(R.string.group_person_count_fmt, teacherCount));
            }
        }

        // With unactive members the text is left-aligned beside the unactive text, and the row
        // opens the unsigned-members page.
        if ((unActive != null) && (unActive > 0)) {
            unActiveTextView.setText(getString(R.string.group_un_active_count_fmt, unActive));
            countTextView.setGravity(Gravity.LEFT);
            countTipRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(NormalActivity.createUnSignMembersIntent(
                            getActivity(), groupNumber, groupName, groupType));
                }
            });

            arrowImage.setVisibility(View.VISIBLE);
        } else {
            // Without unactive members the count text fills the row width and is centred.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1f;

            unActiveTextView.setText("");
            unActiveTextView.setVisibility(View.GONE);
            countTextView.setLayoutParams(params);
            countTextView.setGravity(Gravity.CENTER);

            countTipRow.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
        }

        // The final visibility overrides the branch above: the row shows when there is summary
        // text or a nonzero unactive count.
        if ((builder.length() > 0) || ((unActive != null) && (unActive != 0))) {
            countTipRow.setVisibility(View.VISIBLE);
            countTextView.setText(builder.toString());
        } else {
            countTipRow.setVisibility(View.GONE);
        }
    }

    protected void requestMemberCount() {
        // Uses the same "Member_Count" label as the cache key read in onActivityCreated.
        groupRequestManager.getGroupMemberCount(getCurrentUserId(),
                groupNumber, "Member_Count", true, new WeakRefResponseListener(this));
    }

    protected void refreshListVisibility() {
        // The lookup is repeated on each call until it returns non-null.
        if (accessType == null) {
            String userId = getCurrentUserId();
            accessType = ContentHelper.GroupMember.getAccessType(getActivity(), groupNumber, userId, userId);
        }
        if (accessType != null) {
            // Admins (access "1") get grid flags 3, but only when the grid is visible at the time
            // of this call.
            if ((gridView != null) && (gridView.getVisibility() == View.VISIBLE) && "1".equals(accessType))  {
                gridView.setFlags(3);
            }
            // In the TO_B version the add row is hidden for everyone but admins.
            if ((addMembersRow != null) && (AppConfig.VERSION == Versions.TO_B)) {
                if (!"1".equals(accessType)) {
                    addMembersRow.setVisibility(View.GONE);
                }
            }
        }

        if (listView != null) {
            listView.getVisibility();
        }
    }

    @Override
    public void onGridMeasured(MembersGridView parent) {
        // Runs once, after the grid has at least one cell; the listener is removed first so a
        // later re-measure does not repeat this.
        if ((gridAdapter != null) && (parent.getCount() >= 1)) {
            parent.setOnMeasureListener(null);
            int c = 0;
            // getNumColumns is only available from HONEYCOMB on; the view's own getNumOfColumns is
            // tried next, then 4 columns are forced on the grid.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                c = parent.getNumColumns();
            }
            if (c < 1) {
                c = parent.getNumOfColumns();
            }
            if (c < 1) {
                c = 4;
                gridView.setNumColumns(c);
            }
            // With the column count known, the adapter pads extra cells to whole rows, and refresh
            // redraws with the new count.
            gridAdapter.setColumns(c);
            gridView.refresh();
        }
    }
}

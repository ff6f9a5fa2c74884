/*
 * Shows a group's contact list inside a RelativeLayout: either the members of one group, with
 * action rows above and below them, or, for school-type groups, a flattened tree of sub-groups and
 * classes. Binding starts with bindGroup or bindMembers, which store the group fields, draw any
 * cached GroupManager reply at once, and then ask the server for fresh data. Replies reach
 * onResponse, are posted to the handler, and run through dispatchResponse, which switches on the
 * request id. Local broadcast receivers, registered in setAdapterAndRefrsh, reload the members or
 * mark the group as exited, and onResumeRefresh acts on those flags. onFinishInflate must have run
 * before any bind call, because it looks up listView and the two indexer views, and
 * releaseReceivers unregisters the receivers and empties the lists.
 */
package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseViewInfoFragment;
import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.architecture.comm.CommonInfoFragment;
import cn.soldalix.architecture.comm.OrgArchListDetailFragment;
import cn.soldalix.architecture.comm.SchoolBelongIntents;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MemberCountResp;
import cn.soldalix.groups.logic.transport.data.UnActiveResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.ui.fragment.GroupMembersFragment;
import cn.soldalix.groups.ui.fragment.UnAuthListFragment;
import cn.soldalix.groups.ui.userselect.intent.UserSelectIntents;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.IndexerHelper;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.SectionUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import school.org.manage.adapter.SchoolGroupAdapter;
import school.org.manage.fragment.SchoolUnAuthFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own list click listener, its own row click listener, its own network response
 * listener and its own handler callback, so every event funnels back into methods of this one
 * instance.
 */
public class ContactListView extends RelativeLayout implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		Response.ResponseListener, Handler.Callback {
	/**
	 * The raw member list last passed to setMembers. A later call with a different list clears
	 * this one, and releaseReceivers clears it too. startAddMembers reads its user ids to
	 * preselect the people who are already in the group.
	 */
	public List<GroupRelationInfo> members;
	/**
	 * Handler(Callback) binds to the looper of the thread that builds the view, so
	 * dispatchResponse runs on that thread even when onResponse is called from elsewhere.
	 */
	private Handler handler = new Handler(this);
	/** 缓存获取成员列表数据的接口 */
	private GroupManager requestManager;
	/**
	 * 添加成员项
	 */
	protected View addMembersView;
	/**
	 * 未签到标记项
	 */
	protected View unSignView;
	/**
	 * Written by applyCounts and set to 0 when the server leaves the count out.
	 */
	protected int unActiveCount;
	/**
	 * The section title placed above the un-sign row by showGroup; applyCounts writes the count of
	 * inactive members into it.
	 */
	protected TextView sectionTitleView;
	private ListView listView;
	/**
	 * Letter indexer for the first-page layout; setMembers keeps at most one of the two indexers
	 * visible.
	 */
	private SectionIndexerView sectionIndexer;
	/**
	 * Indexer with two entries used by the non-first-page layout, which has a teacher header and a
	 * student header.
	 */
	private SectionIndexerView teacherStudentIndexer;
	/**
	 * Shared by both indexer views when onFinishInflate sets them up, and replaced by each
	 * setMembers call that builds a new index.
	 */
	private IndexerHelper indexerHelper;
	/**
	 * Created once by prepareFooter, and attached to the list by the first addToFooter call made
	 * while the list has no footer.
	 */
	private LinearLayout footerLayout;
	private GroupMembersFragment.MemberListAdapter memAdapter;
	private String roleKey;
	private String groupName;
	private String userId;
	private String groupNumber;
	/**
	 * Local record for the school group, loaded by loadSchoolData; setSchoolData draws nothing
	 * while it is null.
	 */
	private ContentHelper.ContentRecord cachedGroup;
	private SchoolGroupAdapter schoolGroupAdapter;
	private String parentId;
	private String parentName;
	private String groupType;
	/**
	 * Set when the add-members screen returns with code 4097, so that onResumeRefresh does not
	 * close the page for a person this page added itself.
	 */
	private boolean membersChanged;
	private Uri groupUri;
	private BaseResponseFragment fragment;
	private LinearLayout headerLayout;
	private RefreshReceiver refreshReceiver;
	/**
	 * Set by ExitReceiver when an exit broadcast names this group; onResumeRefresh then closes the
	 * fragment.
	 */
	private boolean groupExited;
	private ExitReceiver exitReceiver;
	/**
	 * Set by RefreshReceiver on the ADD_PERSON action.
	 */
	private boolean personAdded;
	/**
	 * The user's role in this group, filled in by refreshRole; the value "1" unlocks the add and
	 * remove rows in showGroup.
	 */
	private String userRole;
	/**
	 * Decided by showGroup, and controls whether member counts are fetched from the server after
	 * rendering and after refresh broadcasts.
	 */
	private boolean needRefresh;
	/**
	 * True when the cached record's grade name is exactly "100000"; it switches the school view to
	 * its top-level rows and changes where the un-auth row leads.
	 */
	private boolean isSchoolMode;
	//学校id
	private String schoolId;
	/**
	 * Inflated at most once, the first time page type 0 is shown.
	 */
	private View emptyView;

	public ContactListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public ContactListView(Context context) {
		super(context);
	}

	public ContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Chooses the class indexer drawable for types 2, 12, 13, 14, 6 and 5, and the default one
	 * otherwise. For example, "13" gives section_indexer_class, while null or "1" gives
	 * section_indexer. It is read only from onFinishInflate, so the drawable reflects groupType as
	 * it stands at that moment.
	 */
	protected int getSectionIndexResourceId() {
		return "2".equals(groupType)
				|| "12".equals(groupType)
				|| "13".equals(groupType)
				|| "14".equals(groupType)
				|| "6".equals(groupType)
				|| "5".equals(groupType)
				? R.drawable.section_indexer_class : R.drawable.section_indexer;
	}

	/**
	 * Looks up the list and wires both indexer views to the same helper and the same list, so
	 * whichever indexer setMembers later shows scrolls this list.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		// Keeps a helper that already exists, so a second inflate pass does not drop an index that
		// setMembers built.
		if (indexerHelper == null) {
			indexerHelper = new IndexerHelper(false);
		}

		sectionIndexer = UIAction.setupSectionIndexer(this, R.id.section_indexer, getSectionIndexResourceId(), SectionIndexerView.sectionLetters, indexerHelper, listView);
		teacherStudentIndexer = UIAction.setupSectionIndexer(this, R.id.teacher_student_indexer, R.drawable.tearcher_student, SectionIndexerView.specialSymbols, indexerHelper, listView);
	}

	/**
	 * Only onResponse posts messages to this private handler, so every message carries a Response.
	 * Returning true marks the message as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		dispatchResponse((Response) msg.obj);
		return true;
	}

	/**
	 * Rows built by addMenuItem and addRankItem register this listener. Views with id item are
	 * routed by their tag in onItemAction, and the text view opens the search screen in mode 0 for
	 * this group.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.item:
				onItemAction(v);
				break;
			case R.id.text:
				Context context = getContext();
				BaseListFragment2.HonorRecordArgs args1 = new BaseListFragment2.HonorRecordArgs(roleKey, groupNumber, groupType, groupName);
				args1.setMode(0);
				args1.setTitle(groupName);
				context.startActivity(SearchMessage.buildIntent(context, args1));
				break;
		}
	}

	/**
	 * Uses the AdapterView argument to read the item, and this.listView.getAdapter() to read it
	 * again in openListItem. Once header or footer views exist, getAdapter returns the wrapping
	 * adapter, so one position indexes both the same way. Items that are neither GroupInfo nor
	 * GroupRelationInfo, such as the header strings, are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		ListAdapter adapter = this.listView.getAdapter();

		Object item = listView.getItemAtPosition(position);
		if (item instanceof GroupInfo) {
			openListItem(position, adapter);

		} else if (item instanceof GroupRelationInfo) {
			GroupRelationInfo info = (GroupRelationInfo) listView.getItemAtPosition(position);
			if (info != null) {
				if (fragment != null) {
					Context context = getContext();
					fragment.startActivity(NormalActivity.buildMemberDetailIntent(context, info.getUserId(), groupNumber, info.getName(), false));
				}
			}
		}
	}

	/**
	 * Drops the reply when the fragment is no longer attached. Otherwise it is posted so that it
	 * is processed on the handler's thread.
	 */
	@Override
	public void onResponse(Response response) {
		if (!fragment.isAdded()) {
			return;
		}
		Handler handler = this.handler;
		if (handler != null) {
			handler.obtainMessage(0, response).sendToTarget();
		}
	}

	/**
	 * Handles taps on the school tree. "graduate" and "un_auth" open fixed screens, and an empty
	 * type does nothing. Any other type first tries the organisation detail screen, then the local
	 * group record, and falls back to a server lookup whose reply, request id 307, is opened in
	 * dispatchResponse. That last path returns before the shared startActivity at the end, because
	 * it starts its own activity or none.
	 */
	private void openListItem(int position, ListAdapter adapter) {
		GroupInfo item = (GroupInfo) adapter.getItem(position);
		String type = item.getType();
		if (StringUtils.isEmpty(type)) {
			return;
		}
		Intent intent;
		if ("graduate".equals(type)) {
			// 查看毕业班
			String schoolId = AppSession.getSchoolId();
			// With no school id in the session, the tap does nothing.
			if (StringUtils.isEmpty(schoolId)) {
				return;
			}
			intent = NormalActivity.buildGraduateIntent(getContext(), this.schoolId);
		} else if ("un_auth".equals(type)) {
			// 班级申请
			intent = UnAuthListFragment.buildUnAuthIntent(getContext(), schoolId);
		} else {
			if (openOrgIfNeeded(item)) {
				//如果跳转已经处理，则返回
				return;
			}
			final String groupId = item.getGroupId();
			ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getContext(),
					ContentUris2.AppType.type, groupId, userId);
			if (record != null) {
				intent = NormalActivity.buildGroupIntent(getContext(),
						record.getGroupId(), record.getGroupName(),
						record.getName(), record.getGroupType());
				if (!StringUtils.isEmpty(record.getAvatar())) {
					intent.putExtra("group_avatar", record.getAvatar());
				}
				intent.putExtra("parent_id", record.getParentId());
				intent.putExtra("from_view_id", record.getFromViewId());
				intent.putExtra("grade_name", record.getGradeName());
				fragment.startActivity(intent);
			} else {
				// The loading message is dismissed by the 307 case in dispatchResponse.
				if (fragment != null) {
					fragment.showLoadingMessage(R.string.please_wait);
				}
				new GroupManager(getContext()).requestGroupByIdWithType(userId, groupId, 307, new WeakRefResponseListener(this));
			}
			return;
		}
		fragment.startActivity(intent);
	}

	/**
	 * Routes only nodes with rootType 3 and a childCount above 0. collectGroups gives rootType 3
	 * to every child node, so a child with childCount 2 opens the organisation detail screen with
	 * the node as JSON, while one with childCount 0 or null returns false and opens as a group.
	 */
	private boolean openOrgIfNeeded(GroupInfo info) {
		Integer rootType = info.rootType;
		Integer childCount = info.childCount;
		// 有下级机构的子节点进入机构详情
		if (rootType != null && rootType.intValue() == 3 && childCount != null && childCount.intValue() > 0) {
			getContext().startActivity(OrgArchListDetailFragment.buildIntent(getContext(), JsonUtils.getInstance().toJson(info)));
			return true;
		}
		return false;
	}

	/**
	 * First updates the inactive-member marker. For example, a count of 4 writes the formatted
	 * count into the section title and gives the add row the notify background, while 0 hides the
	 * un-sign row and gives the add row the background without a divider. For group type "2" it
	 * then rewrites the header strings in the adapter's list in place, with the teacher count at
	 * index 0 and the student count at teacherLength + 1.
	 */
	private void applyCounts(MemberCountResp resp) {
		MemberCountResp.CountData countData = resp.getData();
		if (countData != null) {
			unActiveCount = countData.getUnActiveCount() == null ? 0 : countData.getUnActiveCount();
			if (unActiveCount > 0) {
				if (sectionTitleView != null && unActiveCount > 0) {
					sectionTitleView.setText(getContext().getString(R.string.group_un_active_count_fmt, unActiveCount));
				}
				if (addMembersView != null) {
					UIAction.setItemBackground(addMembersView, R.drawable.bg_notify_list_item);
				}
			} else {
				if (unSignView != null) {
					unSignView.setVisibility(View.GONE);
				}
				if (addMembersView != null) {
					UIAction.setItemBackground(addMembersView, R.drawable.bg_pref_item_divider_none);
				}
			}

			Integer teacherCount = countData.getTeacherCount();
			// Shadows the field with the raw, possibly null, server value.
			Integer unActiveCount = countData.getUnActiveCount();
			StringBuilder roleStrings = new StringBuilder();
			if ("2".equals(groupType)) {
				int teacherLength = Utility.countTeachers(memAdapter.getItems());
				if (memAdapter != null && Utility.isNotEmpty((Collection<?>) memAdapter.getItems())) {
					List objectList = memAdapter.getItems();

					if (objectList.get(0) instanceof String) {
						objectList.set(0, getContext().getString(R.string.group_teacher_count_hint, teacherCount));
					}
					//学生
					Integer studentCount = countData.getStudentCount();
					// setMembers puts the teacher header at 0 and the student header right after
					// the teacher rows. With 3 teachers the student header is at index 4, so the
					// instanceof String check guards against writing over a member.
					if (studentCount != null && studentCount > 0 && objectList.size() > teacherLength + 1 && objectList.get(teacherLength + 1) instanceof String) {
						objectList.set(teacherLength + 1, getContext().getString(R.string.group_student_count_hint, studentCount));
					}
				} else {
					if (teacherCount != null && teacherCount > 0) {
						roleStrings.append(getContext().getString(R.string.group_person_count_fmt, teacherCount));
					}
					if (roleStrings.length() > 0
							&& unActiveCount != null && unActiveCount != 0) {
						if (memAdapter != null && Utility.isNotEmpty((Collection<?>) memAdapter.getItems())) {
							List objectList = memAdapter.getItems();
							if (objectList.get(0) instanceof String) {
								objectList.set(0, roleStrings.toString());
							}
						}
					}
				}
				// Needed because the list was changed in place and the adapter is not otherwise
				// told.
				memAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Created lazily with select mode off, so that taps open groups instead of picking them.
	 */
	private SchoolGroupAdapter getSchoolGroupAdapter() {
		if (schoolGroupAdapter == null) {
			schoolGroupAdapter = new SchoolGroupAdapter(getContext());
			schoolGroupAdapter.setSelectMode(false);
		}

		return schoolGroupAdapter;
	}

	private GroupMembersFragment.MemberListAdapter getMemAdapter() {
		if (memAdapter == null) {
			memAdapter = new GroupMembersFragment.MemberListAdapter(getContext());
		}
		return memAdapter;
	}

	/**
	 * A visible footer is detached from the list and emptied, so a rebind does not stack its rows
	 * twice. addToFooter attaches it again when the first new row arrives.
	 */
	private void prepareFooter() {
		if (ViewUtil.isVisible(footerLayout)) {
			listView.removeFooterView(footerLayout);
			footerLayout.removeAllViews();
		}

		if (footerLayout == null) {
			footerLayout = new LinearLayout(getContext());
			footerLayout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			footerLayout.setOrientation(LinearLayout.VERTICAL);
		}
	}

	/**
	 * Removes the header and adds it back empty whenever the list already has any header, so each
	 * call starts with no header rows. The header is added with null data and isSelectable false,
	 * so taps on its rows go only to their own click listeners and not to onItemClick.
	 */
	private void prepareHeader() {
		if (headerLayout == null) {
			headerLayout = new LinearLayout(getContext());
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			headerLayout.setLayoutParams(lp);
			headerLayout.setOrientation(LinearLayout.VERTICAL);
		}
		if (listView.getHeaderViewsCount() > 0) {
			listView.removeHeaderView(headerLayout);
			headerLayout.removeAllViews();
		}
		listView.addHeaderView(headerLayout, null, false);
	}

	/**
	 * Each call creates new receivers and keeps only the latest references, which releaseReceivers
	 * unregisters.
	 */
	private void registerReceivers() {
		exitReceiver = new ExitReceiver();
		GroupManager.registerLocalReceiver(getContext(), exitReceiver, getExitIntentFilter());

		refreshReceiver = new RefreshReceiver();
		GroupManager.registerLocalReceiver(getContext(), refreshReceiver, getRefreshMembersIntentFilter());
	}

	/**
	 * Called with (groupNumber, userId, parentId), so the record query gets the URI, the group
	 * number and the user id in the same order as the non-school path in bindGroup. A cached reply
	 * is drawn at once, and the fresh reply is drawn again through setSchoolData when case 314 in
	 * dispatchResponse receives it.
	 */
	private void loadSchoolData(String type, String id, String parentId) {
		cachedGroup = ContentHelper.ContentRecord.query(getContext(), groupUri, type, id);
		schoolId = parentId;
		//获取缓存中的数据
		String key = GroupManager.buildGroupFileKey(this.userId, "school_basic_info", null, this.schoolId);
		GroupResp resp = Utility.readCache(getContext(), this.userId, key, GroupResp.class);
		// Only replies with code 1 are drawn, the same success test used for every reply in this
		// view.
		if (resp != null && resp.getCode() == 1) {
			setSchoolData(resp);
		}
		if (requestManager == null) {
			requestManager = new GroupManager(getContext());
		}
		// The letter indexer is hidden because the school tree is not sorted by letter.
		ViewUtil.setVisible(sectionIndexer, false);
		requestManager.getSchoolBasicInfo(this.userId, "school_basic_info", this.schoolId, true, new WeakRefResponseListener(this));
	}

	/**
	 * Builds the tree list and the admin rows. The list holds the tree nodes, each followed by its
	 * children, then, when there are classes, one blank GroupInfo and the classes. For example,
	 * tree [A with B and C] plus classes [X, Y] gives [A, B, C, blank, X, Y]. It also sets the
	 * current user's school id to the cached parent id in school mode and clears it otherwise.
	 */
	private void setSchoolData(GroupResp resp) {
		if (cachedGroup == null) {
			return;
		}

		String gradeName = cachedGroup.getGradeName();
		isSchoolMode = (!StringUtils.isEmpty(gradeName) && String.valueOf(100000).equals(gradeName));
		SchoolGroupAdapter adapter = getSchoolGroupAdapter();
		//判断顶级机构
		UserInfo.getCurrent().setSchoolId(isSchoolMode ? cachedGroup.getParentId() : null);
		int graduatedCount = NumberUtils.toInt(resp.getGraduatedCount());
		List<GroupInfo> treeGroups = resp.treeGroups;
		List<GroupInfo> groups = resp.getGroups();
		List<GroupInfo> classes = resp.getClasses();
		//组装数据
		List<GroupInfo> datas = new ArrayList<GroupInfo>();
		collectGroups(isSchoolMode, treeGroups, groups, datas);
		if ((graduatedCount > 0 || Utility.isNotEmpty((Collection<?>) classes)) && (classes != null && !classes.isEmpty())) {
			datas.add(new GroupInfo());
			datas.addAll(classes);
		}

		final String cachedGroupType = cachedGroup.getGroupType();
		boolean isAdmin = fragment != null && !StringUtils.isEmpty(groupNumber) && ContentHelper.GroupMember.isAdminOf(fragment.getActivity(), groupNumber, UserInfo.getCurrent().getUserId(), UserInfo.getCurrent().getUserId());
		if ("5".equals(cachedGroupType) && isAdmin) {
			UserInfo.getCurrent().refresh();
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// This method runs once for the cached reply and again for the server reply, so the header
		// and footer are emptied before their rows are added again.
		if (isAdmin) {
			prepareFooter();
			prepareHeader();
			clearHeader();
			addMenuItem(inflater, R.drawable.ico_group_create, R.string.main_left_menu_act_add_group, "tag_add_cls_group");
			addMenuItem(inflater, R.drawable.ico_group_apply, R.string.group_auth, "type_un_auth_list");
			addSectionItem(true);
			if (isSchoolMode) {
				addSectionItem(false);
				addRankItem(inflater, R.drawable.ic_grid_del_normal, R.string.remove_belong, "remove_belong");
			}
		}
		//关联院校、课程、毕业班
		if (isAdmin && CardTypeUtil.isSchoolType(groupType) && !isSchoolMode) {
			addSectionItem(false);
			addRankItem(inflater, R.drawable.ic_tab_association, R.string.association, "association");
			addRankItem(inflater, R.drawable.ic_tab_course, R.string.course_title, "course");
			addRankItem(inflater, R.drawable.graduate_class, R.string.graduate_class_title, "graduate");
		}
		listView.setAdapter(adapter);
		adapter.setItems(datas);
	}

	/**
	 * Inflated against the footer only for layout params, not attached to it, with the arrow
	 * hidden. The tag string decides what onItemAction does when the row is tapped.
	 */
	protected View addRankItem(LayoutInflater inflater,
							   int iconResId,
							   int title, String tag) {
		View item = inflater.inflate(R.layout.praxis_rank_item,
				footerLayout, false);
		item.setBackgroundResource(R.drawable.bg_notify_list_item);

		((ImageView) item.findViewById(R.id.icon)).setImageResource(iconResId);
		((TextView) item.findViewById(R.id.key)).setText(title);
		item.findViewById(R.id.arrow).setVisibility(View.GONE);

		item.setTag(R.id.tag_obj, tag);
		item.setOnClickListener(this);

		addToFooter(item);

		return item;
	}

	/**
	 * Adds a section divider row to the header or the footer. A header divider is silently dropped
	 * when headerLayout has not been prepared yet.
	 */
	public View addSectionItem(boolean header) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.list_section_item, header ? headerLayout : footerLayout, false);
		if (header) {
			addToHeader(view);
		} else {
			addToFooter(view);
		}

		return view;
	}

	/**
	 * Flattens two levels in order, each top node followed by its children. Tree [A(B, C), D]
	 * gives [A, B, C, D], with B and C given rootType 3 so that openOrgIfNeeded can route them.
	 */
	private void collectGroups(boolean isSchoolMode, List<GroupInfo> treeGroups, List<GroupInfo> groups,
			 List<GroupInfo> result) {
		if (Utility.isNotEmpty((Collection<?>) treeGroups)) {
			for (GroupInfo info : treeGroups) {
				List<GroupInfo> infos = info.getGroups();
				result.add(info);
				if (Utility.isNotEmpty((Collection<?>) infos)) {
					for (GroupInfo groupInfo : infos) {
						groupInfo.rootType = 3;
						result.add(groupInfo);
					}
				}
			}
		}
	}

	/**
	 * Changes the list in place and returns it. At most one entry is removed per call: the last
	 * one, in list order, whose id appears in removedIds. With ids [5] and members with ids 3, 5,
	 * 7, only the member with id 5 goes. When removedIds is null, nothing is removed.
	 */
	protected List<GroupRelationInfo> removeCurrentMember(
			List<GroupRelationInfo> members) {
		if (members != null && !members.isEmpty()) {
			GroupRelationInfo current = null;
			for (GroupRelationInfo member : members) {
				if (removedIds != null && member.getId() != null && removedIds.contains(member.getId())) {
					current = member;
				}
			}
			if (current != null) {
				members.remove(current);
			}
		}
		return members;
	}

	/**
	 * Does nothing unless the fragment is still attached, so it must be called before the fragment
	 * detaches. Besides unregistering both receivers, it empties the member list, the display list
	 * and the removed ids.
	 */
	public void releaseReceivers() {
		if (fragment == null || !fragment.isAdded()) {
			return;
		}
		if (refreshReceiver != null) {
			GroupManager.unregisterLocalReceiver(getContext(), refreshReceiver);
			refreshReceiver = null;
		}
		if (exitReceiver != null) {
			GroupManager.unregisterLocalReceiver(getContext(), exitReceiver);
			exitReceiver = null;
		}
		if (members != null) {
			members.clear();
		}
		if (displayList != null) {
			displayList.clear();
		}
		if (removedIds != null) {
			removedIds.clear();
		}
	}

	/**
	 * Dispatches on the tag string set by addMenuItem or addRankItem. A tag that matches no branch
	 * does nothing.
	 */
	private void onItemAction(View v) {
		String tag = (String) v.getTag(R.id.tag_obj);
		if ("add_members".equals(tag)) {
			startAddMembers();
		} else if ("class_group_info".equals(tag)) {
			// 查看班级信息
			fragment.startActivity(NormalActivity.buildClassInfoIntent(getContext(), groupNumber, roleKey, groupName));
		} else if ("client_contact".equals(tag)) {
			// 客户联系人
			fragment.startActivity(NormalActivity.buildClientContactIntent(getContext(), roleKey, groupNumber, groupName));
		} else if ("remove_members".equals(tag)) {
			// The current user is left out of the remove picker.
			ArrayList<String> selected = new ArrayList<String>();
			selected.add(userId);
			fragment.startActivity(NormalActivity.buildRemoveMembersIntent(getContext(), roleKey, groupNumber, groupName, true, groupType, selected));
		} else if ("un_sign_members".equals(tag)) {
			fragment.startActivity(NormalActivity.buildUnSignMembersIntent(getContext(), groupNumber, groupName, groupType));
		} else if ("tag_add_cls_group".equals(tag)) {
			// 创建班级
			fragment.startActivity(NormalActivity.buildAddClassGroupIntent(getContext()));
		} else if ("type_un_auth_list".equals(tag)) {
			//校级授权
			if (isSchoolMode) {
				fragment.startActivity(SchoolUnAuthFragment.buildIntent(getContext(), schoolId));
				return;
			}
			fragment.startActivity(UnAuthListFragment.buildUnAuthIntent(getContext(), schoolId));
		} else if ("tag_seat".equals(tag)) {
			//座位表
			UserSelectOption.Builder builder = UserSelectOption.Builder.create()
					.setup(groupNumber, groupType, groupName, roleKey, getContext().getResources().getString(R.string.seat_table), groupName);
			// The picker opens with the group's current members preselected.
			builder.enableSearch().enableOrg().enableGroup().enableOther(false).enableSeat(false).setSelected(true, ContentHelper.GroupMember.createSelector(getContext(), groupNumber, userId, userId));
			getContext().startActivity(UserSelectIntents.buildIntent(getContext(), builder.build()));
		} else if ("tag_stu_no".equals(tag)) {
			//学号
			UserSelectOption.Builder builder = UserSelectOption.Builder.create()
					.setup(groupNumber, groupType, groupName, roleKey, getContext().getResources().getString(R.string.student_number), groupName);
			builder.enableSearch().enableOrg().enableGroup().enableOther(false).enableStudentNo(false).setSelected(true, ContentHelper.GroupMember.createSelector(getContext(), groupNumber, userId, userId));
			getContext().startActivity(UserSelectIntents.buildIntent(getContext(), builder.build()));
		} else if ("graduate".equals(tag)) {
			//毕业班
			String schoolId = AppSession.getSchoolId();
			if (StringUtils.isEmpty(schoolId)) {
				return;
			}
			fragment.startActivity(NormalActivity.buildGraduateIntent(getContext(), this.schoolId));
		} else if ("association".equals(tag)) {
			//关联院校
			Intent infoIntent;
			// The grade name comes from the cached school record and is null when none was loaded.
			// The association and course branches differ only in the category_type extra.
			ContentHelper.ContentRecord cacheGroup = cachedGroup;
			String gradeName = cacheGroup != null ? cacheGroup.getGradeName() : null;
			infoIntent = BaseViewInfoFragment.buildViewIntent(getContext(), schoolId, groupNumber,
					gradeName, groupType, CommonInfoFragment.class);
			infoIntent.putExtra("category_type", "2");
			fragment.startActivity(infoIntent);
		} else if ("course".equals(tag)) {
			//课程
			Intent infoIntent;
			ContentHelper.ContentRecord cacheGroup = cachedGroup;
			String gradeName = cacheGroup != null ? cacheGroup.getGradeName() : null;
			infoIntent = BaseViewInfoFragment.buildViewIntent(getContext(), schoolId, groupNumber,
					gradeName, groupType, CommonInfoFragment.class);
			infoIntent.putExtra("category_type", "23");
			fragment.startActivity(infoIntent);
		} else if ("remove_belong".equals(tag)) {
			//退出关联
			fragment.startActivityForResultWithCallback(SchoolBelongIntents.buildIntent(getContext(), groupNumber, schoolId), 4105, new BaseResponseFragment.ActivityResultCallback() {
				@Override
				public void onResult(int requestCode, int resultCode, Intent data) {
					requestManager.getSchoolBasicInfo(userId, "school_basic_info", schoolId, true, new WeakRefResponseListener(ContactListView.this));
				}
			});
		}
	}

	/**
	 * Installs the member adapter, shows the cached member reply, and then asks for changes since
	 * the cached ts. With no cache, ts is 0, so the whole list is requested. When the cache key is
	 * empty, nothing is read or requested, but the receivers are still registered.
	 */
	private void setAdapterAndRefrsh(String userId) {
		getMemAdapter();
		listView.setAdapter(memAdapter);

		String fileKey = getCacheFileName();
		if (!StringUtils.isEmpty(fileKey)) {
			GroupResp resp = Utility.readCache(getContext(), userId, fileKey, GroupResp.class);
			Long ts = null;
			if (resp != null) {
				ts = resp.getTs();
				setMembers(resp);
			}
			loadMembers(ts == null ? 0 : ts);
		}

		registerReceivers();
	}

	/**
	 * Uses the same command name as getCacheFileName, so the request and the cached file both
	 * refer to the same member data.
	 */
	protected void loadMembers(long ts) {
		String userId = this.userId;
		String commandName = "5".equals(groupType) ? "school_members" : "group_members";
		if (requestManager == null) {
			requestManager = new GroupManager(getContext());
		}
		requestManager.loadGroupMembers(userId, groupType, groupNumber, commandName, true, ts, new WeakRefResponseListener(this));
	}

	/**
	 * Only OK results that carry data are handled. 4097 is the general add flow from
	 * startAddMembers and also sets membersChanged; 4098, the client add flow, only reloads. Both
	 * request the full list with ts 0, using the manager created by loadMembers.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
			case 4097:
				membersChanged = true;
				// fallthrough
			case 4098:
				String groupCmd = "5".equals(groupType) ? "school_members" : "group_members";
				requestManager.loadGroupMembers(userId, groupType, groupNumber, groupCmd, true, 0L, new WeakRefResponseListener(this));
				break;
		}
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		listView.setOnScrollListener(listener);
	}

	/**
	 * Rows are dropped when the header has not been prepared. Each row gets the header's own
	 * layout params.
	 */
	public void addToHeader(View view) {
		if (headerLayout != null) {
			view.setLayoutParams(headerLayout.getLayoutParams());
			headerLayout.addView(view);
		}
	}

	/**
	 * Attaches footerLayout only while the list has no footer at all, so it is added once per
	 * prepareFooter cycle.
	 */
	private void addToFooter(View v) {
		if (footerLayout != null) {
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerLayout);
			}
			footerLayout.addView(v);
		}
	}

	/**
	 * Like addRankItem, but the row goes into the header and keeps its arrow visible. It is
	 * inflated against listView only for layout params.
	 */
	protected View addMenuItem(LayoutInflater inflater, int iconResId, int title, String tag) {
		View item = inflater.inflate(R.layout.praxis_rank_item, listView, false);
		item.setBackgroundResource(R.drawable.bg_notify_list_item);

		((ImageView) item.findViewById(R.id.icon)).setImageResource(iconResId);
		((TextView) item.findViewById(R.id.key)).setText(title);

		item.setTag(R.id.tag_obj, tag);
		item.setOnClickListener(this);

		addToHeader(item);

		return item;
	}

	/**
	 * Copies the relations into a new list, so that the later clear of old members and the removal
	 * in removeCurrentMember change this view's copy and not the reply's own list. A failed or
	 * empty reply leaves the current list in place.
	 */
	protected void setMembers(GroupResp resp) {
		if (resp != null && resp.getCode() == 1) {
			final List<GroupRelationInfo> infoList = resp.getRelations();
			if (infoList != null && !infoList.isEmpty()) {
				final ArrayList<GroupRelationInfo> list = new ArrayList<GroupRelationInfo>();
				list.addAll(infoList);
				setMembers(list);
			}
		}
	}

	/**
	 * 设置群组成员
	 *
	 * @param members 成员数据源
	 */
	protected void setMembers(List<GroupRelationInfo> members) {
		// Builds the displayed list. On the first page (pageType 1) members are sorted by pinyin
		// key, with teachers first for class types, head teachers are moved to the front for class
		// types, and a letter index is built. On any other page the sorted list gets a teacher
		// header string and a student header string, and a two-entry index.
		members = removeCurrentMember(members);
		List c = null;
		IndexerHelper ih = null;
		if (isFirstPage()) {
			if (members != null && !members.isEmpty()) {
				// Raw list because on other pages it also holds the header strings.
				c = new ArrayList(members.size());
				c.addAll(members);

				SortKeyProvider sp = new SortKeyProvider();
				Comparator<GroupRelationInfo> comparator = new MemberComparator(sp);
				// Setting the flag after building the comparator still works, because the
				// comparator reads keys through this same provider instance.
				sp.setTeacherFirst(CardTypeUtil.isClassType(groupType));
				Collections.sort(c, comparator);

				if (CardTypeUtil.isClassType(groupType)) {
					c = partitionMembers(c);
				}

				// SectionKeyProvider maps "01" keys to "*", letter keys to their first letter and
				// the rest to "#". TeacherSectionNameProvider shows "*" as the localised teacher
				// label.
				ih = SectionUtils.buildIndexer(c, sp, new SectionKeyProvider(), new TeacherSectionNameProvider(), false);

				sectionIndexer.setVisibility(View.VISIBLE);
				teacherStudentIndexer.setVisibility(GONE);
			}
		} else if (isFirstPage()) {
			c = members;
		} else {
			if (Utility.isNotEmpty((Collection<?>) members)) {
				int size = members.size();
				List<GroupRelationInfo> infoList = new ArrayList<GroupRelationInfo>(size);
				infoList.addAll(members);

				SortKeyProvider sp = new SortKeyProvider();
				MemberComparator comparator = new MemberComparator(sp);
				// On this path the comparator's own flag orders teachers first, and the key
				// provider keeps teacherFirst false, so teacher keys stay pinyin-based.
				comparator.setTeacherFirst(true);
				Collections.sort(infoList, comparator);

				c = partitionMembers(infoList);

				List list = Utility.extractStudents(c);
				int length = Utility.countTeachers(c);

				// Inserting at 0 shifts every entry by one, so the student header goes at length +
				// 1, right after `length` teacher rows, and `list` follows from length + 2. With
				// length 2, the teacher header is at 0, the teachers at 1 and 2, and the student
				// header at 3.
				c.add(0, MGApp.getApp().getString(R.string.group_members_teacher));
				// When there are no students the student header and its section are left out.
				boolean hasStudents = !Utility.isEmpty((Collection<?>) list);
				if (hasStudents) {
					c.add(length + 1, MGApp.getApp().getString(R.string.user_base_info_student));
					c.addAll(length + 2, list);
				}

				sectionIndexer.setVisibility(GONE);
				teacherStudentIndexer.setVisibility(View.VISIBLE);

				ih = new IndexerHelper(false);
				ih.addSection("!", 0);
				if (hasStudents) {
					// The section positions match those header indices, for example "!" at 0 and
					// "~" at 3, and applyCounts rewrites the headers at the same positions.
					ih.addSection("~", length + 1);
				}
			}
		}
		// The old lists are cleared only when they are different objects. setPageType and the 268
		// case pass the current members back in, and these must not be emptied.
		List<GroupRelationInfo> oldMembers = this.members;
		if (oldMembers != null && oldMembers != members) {
			oldMembers.clear();
		}
		List oldDisplayList = this.displayList;
		if (oldDisplayList != null && oldDisplayList != c) {
			oldDisplayList.clear();
		}
		this.members = members;
		this.displayList = c;
		if (memAdapter != null) {
			memAdapter.setItems(c);
			memAdapter.notifyDataSetChanged();
		}
		// The new index goes to whichever indexer is visible. When no index was built, for example
		// with an empty list, both indexers are hidden.
		if (ih != null) {
			indexerHelper = ih;
			if (sectionIndexer != null && sectionIndexer.getVisibility() == VISIBLE) {
				sectionIndexer.setSectionIndexer(ih);
			} else if (teacherStudentIndexer != null && teacherStudentIndexer.getVisibility() == VISIBLE) {
				teacherStudentIndexer.setSectionIndexer(ih);
			}
		} else {
			if (sectionIndexer != null) {
				sectionIndexer.setVisibility(GONE);
			}
			if (teacherStudentIndexer != null) {
				teacherStudentIndexer.setVisibility(GONE);
			}
		}
	}

	/**
	 * Splits the list stably: members whose head-teacher flag equals the YES flag as a string come
	 * first, in their sorted order, then everyone else. The returned list is teacherList itself.
	 */
	protected List partitionMembers(List<GroupRelationInfo> infoList) {
		final List teacherList = new ArrayList();
		final List studentList = new ArrayList();
		final String string = String.valueOf(Constants.AnswerFlags.YES);
		for (GroupRelationInfo info : infoList) {
			if (StringUtils.isEqualValue(string, info.getIsHeadteacher())) {
				teacherList.add(info);
				continue;
			}
			studentList.add(info);
		}
		if (!studentList.isEmpty()) {
			teacherList.addAll(studentList);
		}
		return teacherList;
	}

	/**
	 * Ignores replies that arrive after the fragment is gone, then switches on the request id of
	 * the reply.
	 */
	protected void dispatchResponse(Response response) {
		if (fragment == null) {
			return;
		}
		if (!fragment.isAdded()) {
			return;
		}
		Request request = response.getRequestInfo();
		switch (request.getRequestId()) {
			// A successful reply is announced with a GET_MEMBERS broadcast carrying the group
			// number. handleResponse then draws it or shows the error.
			case 261: {
				BaseResp result = (GroupResp) response.getData();
				if (result != null && result.getCode() == 1) {
					Intent intent = new Intent("com.cmcc.smartschool.action.GET_MEMBERS");
					intent.putExtra("group_number", groupNumber);
					GroupManager.sendLocalBroadcast(getContext(), intent);
				}
				handleResponse(response);
				break;
			}
			case 268: {
				fragment.dismissLoadingDialog();
				BaseResp result = (GroupResp) response.getData();
				if (result != null && result.getCode() == 1) {
					// The ids come from the request's own parameters and not from the reply.
					// Duplicates are skipped, so each id is stored only once.
					long gids[] = ((GroupManager.GroupIdsParams) request.getData()).getGroupIds();
					if (removedIds == null) {
						removedIds = new ArrayList<Long>();
					}
					for (long gid : gids) {
						if (!removedIds.contains(gid)) {
							removedIds.add(gid);
						}
					}

					// 刷新界面
					setMembers(members);
					String userId = this.userId;
					String commandName = "5".equals(groupType) ? "school_members" : "group_members";
					requestManager.loadGroupMembers(userId, groupType, groupNumber, commandName, true, 0L, new WeakRefResponseListener(this));
					break;
				}
				UIAction.showResponseError(fragment, getContext(), response, 0);
				break;
			}
			case 286: {
				MemberCountResp resp = (MemberCountResp) response.getData();
				if (resp != null && resp.getCode() == 1) {
					applyCounts(resp);
				}
				break;
			}
			// Reply to the lookup sent by openListItem when no local record exists. group_online
			// is set only on this path, unlike the local-record path.
			case 307: {
				// 通过Id查询并跳转
				if (fragment != null) {
					fragment.dismissLoadingDialog();
				}
				GroupResp gResp = (GroupResp) response.getData();
				if (gResp == null || gResp.getCode() != 1) {
					return;
				}
				GroupInfo ginfo = gResp.getGroup();
				Intent groupIntent = NormalActivity.buildGroupIntent(getContext(),
						String.valueOf(ginfo.getId()), ginfo.getGroupId(), ginfo.getName(),
						ginfo.getType());
				if (!StringUtils.isEmpty(ginfo.getLogo())) {
					groupIntent.putExtra("group_avatar", ginfo.getLogo());
				}
				groupIntent.putExtra("from_view_id", ginfo.getViewType());
				groupIntent.putExtra("parent_id", String.valueOf(ginfo.getParentId()));
				groupIntent.putExtra("grade_name", ginfo.getOrgType());
				groupIntent.putExtra("group_online", true);
				getContext().startActivity(groupIntent);
				break;
			}
			case 314: {
				GroupResp schoolResp = (GroupResp) response.getData();
				if (schoolResp != null && schoolResp.getCode() == 1) {
					setSchoolData(schoolResp);
				}
				break;
			}
			// Opens the web report for this user and member. A success without a member id does
			// nothing.
			case 1045: {
				UnActiveResp unActiveResp = (UnActiveResp) response.getData();
				if (unActiveResp != null && unActiveResp.getCode() == 1) {
					Long mid = unActiveResp.getMemberId();
					if (mid == null) {
						break;
					}
					String url = WebUrls.format("/rest/group/report/unActive?userId=%1$s&mid=%2$s",
							userId, String.valueOf(mid));
					fragment.startActivity(ViewWebPage.buildIntent(getContext(), null, url));
					break;
				}
				UIAction.showResponseError(fragment, getContext(), response, 0);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * A success replaces the member list. Any other reply, including a null body, shows the error.
	 */
	protected void handleResponse(Response response) {
		GroupResp r = (GroupResp) response.getData();
		if (r != null && r.getCode() == 1) {
			setMembers(r);
		} else {
			UIAction.showResponseError(fragment, getContext(), response, 0);
		}
	}

	/**
	 * An exit is checked first. Otherwise a person added by a broadcast closes the page only when
	 * the add did not come from this page's own flow.
	 */
	public void onResumeRefresh() {
		if (fragment == null || !fragment.isAdded()) {
			return;
		}
		if (groupExited) {
			fragment.closeSelf();
		} else if (personAdded && !membersChanged) {
			// 有人员加入且不是本页添加成员时关闭页面
			fragment.closeSelf();
		}
	}

	/**
	 * pageType starts at 1, so the first-page layout is the default.
	 */
	protected boolean isFirstPage() {
		return pageType == 1;
	}

	/**
	 * Relies on requestManager having been created earlier, by loadMembers or loadSchoolData.
	 */
	protected void requestMemberCount() {
		requestManager.getGroupMemberCount(userId, groupNumber, "Member_Count", true, new WeakRefResponseListener(this));
	}

	protected String getCacheFileName() {
		return GroupManager.buildGroupFileKey(userId, "5".equals(groupType) ? "school_members" : "group_members", groupNumber, (String) null);
	}

	/**
	 * Decides needRefresh and builds the header and footer rows from the local record. When the
	 * state is not "g", role "1" turns refresh on for every type, and other roles turn it on
	 * except for types 2 and 18; in both cases the lite setting can keep it off.
	 */
	protected void showGroup(ContentHelper.ContentRecord group) {
		if (group == null) {
			return;
		}
		if (!"g".equals(group.getState())) {
			if ("1".equals(userRole)) {
				needRefresh = !CardTypeUtil.isLiteEnabled();
			} else {
				if (!"2".equals(groupType) && !"18".equals(groupType)) {
					// 班级和系的 固定成员不需要刷新
					needRefresh = !CardTypeUtil.isLiteEnabled();
				}
			}
		}

		// 添加成员菜单
		prepareHeader();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// && binds tighter than ||, so role "1" or a super user always gets the add row, even for
		// type 18. The mode-1 check, by contrast, also requires a type other than 18.
		if ("1".equals(userRole) || UserInfo.getCurrent().superUser || (1 == group.getMode() && !"g".equals(group.getState()))
				&& !"18".equals(groupType)) {
			int titleId = "16".equals(groupType)
					? R.string.group_members_add_client_members
					: R.string.group_members_add_members;
			addMembersView = addMenuItem(inflater, R.drawable.ic_group_members_list_add, titleId, "add_members");
		}

		if ("16".equals(groupType)) {
			// 查看客户联系人
			addMenuItem(inflater, R.drawable.ico_group, R.string.crm_client_info_contacts, "client_contact");
		}
		if ("2".equals(groupType) || "1".equals(groupType)) {
			// 查看学校和班级信息
			addMenuItem(inflater, R.drawable.ic_group_members_list_information, R.string.group_heaher_view, "class_group_info");
		}
		//班级、座位
		if (CardTypeUtil.isClassType(groupType)) {
			View item;
			addMenuItem(inflater, R.drawable.ico_stu_no, R.string.student_number, "tag_stu_no");
			item = addMenuItem(inflater, R.drawable.ico_seat, R.string.seat, "tag_seat");
			UIAction.setItemBackground(item, R.drawable.bg_pref_item_divider_none);

		}

		// 未签到项：班级和系的固定成员不添加，管理员除外
		if (!"g".equals(group.getState()) && ("1".equals(userRole) || !"2".equals(groupType) && !"18".equals(groupType))) {
			// The section divider is inflated against the list but put in the footer. Its title
			// view is kept so that applyCounts can write the inactive count into it.
			View view = inflater.inflate(R.layout.list_section_item, listView, false);
			addToFooter(view);
			unSignView = addRankItem(inflater, R.drawable.ico_notsignin, R.string.group_un_sign_members, "un_sign_members");
			sectionTitleView = (TextView) view.findViewById(R.id.section_title);
		}
		if ("1".equals(userRole) || UserInfo.getCurrent().superUser) {
			int titleId = "16".equals(groupType)
					? R.string.group_members_remove_client_members
					: R.string.group_members_remove_members;
			addRankItem(inflater, R.drawable.ic_grid_del, titleId, "remove_members");
		}
		// 将最后一项的分割线，使用无分割线背景，让最后一项的无分割线
		if (ViewUtil.isVisible(headerLayout) && headerLayout.getChildCount() > 0) {
			View child = headerLayout.getChildAt(headerLayout.getChildCount() - 1);
			if (child != null) {
				UIAction.setItemBackground(child, R.drawable.bg_pref_item_divider_none);
			}
		}
	}

	private void clearHeader() {
		if (ViewUtil.isVisible(headerLayout)) {
			headerLayout.removeAllViews();
		}
	}

	/**
	 * Type 16 with a parent id uses the client add flow and code 4098. Everything else needs
	 * roleKey, returns when it is null, and uses code 4097. Current member user ids are passed as
	 * the preselection, or null when the list is empty; onActivityResult handles both codes.
	 */
	protected void startAddMembers() {
		Intent intent;
		int requestCode;
		if ("16".equals(groupType) && !StringUtils.isEmpty(parentId)) {
			// 客服群
			List<GroupRelationInfo> infoList = members;
			ArrayList<String> selected = null;
			if (infoList != null && !infoList.isEmpty()) {
				selected = new ArrayList<String>();
				for (GroupRelationInfo info : infoList) {
					selected.add(info.getUserId());
				}
			}
			// 添加客服成员——客服和群成员
			intent = NormalActivity.buildAddClientMembersIntent(getContext(),
					parentId, parentName, null, selected, groupNumber);
			requestCode = 4098;

		} else {
			if (roleKey == null) {
				return;
			}
			// 添加成员
			List<GroupRelationInfo> infoList = members;
			ArrayList<String> selected = null;
			if (infoList != null && !infoList.isEmpty()) {
				selected = new ArrayList<String>();
				for (GroupRelationInfo info : infoList) {
					selected.add(info.getUserId());
				}
			}
			intent = NormalActivity.buildAddMembersIntent(getContext()
					, roleKey, groupNumber, groupName, groupType, selected);
			requestCode = 4097;
		}
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Only records the exit, and only when the broadcast's group number matches this view's.
	 * onResumeRefresh closes the page later.
	 */
	private class ExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!fragment.isAdded()) {
				return;
			}
			String groupId = intent.getStringExtra("group_number");
			if (StringUtils.isEqual(groupId, groupNumber)) {
				groupExited = true;
			}
		}
	}

	/**
	 * Any of the four refresh actions requests the full member list with ts 0, and member counts
	 * as well when needRefresh is set.
	 */
	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!fragment.isAdded()) {
				return;
			}
			loadMembers(0L);
			// 添加或删除成员后需要刷新成员数
			if (needRefresh) {
				requestMemberCount();
			}
			if ("com.cmcc.smartschool.action.ADD_PERSON".equals(intent.getAction())) {
				personAdded = true;
			}
		}
	}

	/**
	 * Keys sort teachers, then letters, then everything else. A teacher with teacherFirst set
	 * gives "01"; pinyin "zhang" gives "10ZHANG"; "1abc" gives "301ABC"; a null or empty pinyin
	 * gives "30". All teachers share "01", and Collections.sort is stable, so teachers keep their
	 * earlier relative order.
	 */
	public static class SortKeyProvider implements SectionUtils.SortKeyProvider<GroupRelationInfo> {
		private boolean teacherFirst;

		@Override
		public String sortKey(GroupRelationInfo data) {
			if (data == null) {
				return "30";
			}
			String pinyin = data.getPinyin();
			if (pinyin != null) {
				pinyin = pinyin.toUpperCase();
			}

			if (teacherFirst && "2".equals(data.getUserType())) {
				// 老师排在前面
				return "01";
			}

			if (pinyin == null) {
				return "30";
			}

			if (pinyin.length() < 1) {
				return "30";
			}

			final char ch = pinyin.charAt(0);
			// 26个字母的拼音前
			if (ch >= 'A' && ch <= 'Z') {
				return "10" + pinyin;
			}

			// 未知的在后面
			return "30" + pinyin;
		}

		public void setTeacherFirst(boolean teacherFirst) {
			this.teacherFirst = teacherFirst;
		}
	}

	/**
	 * Turns a sort key into a section letter: "01..." gives "*", and "10ZHANG" gives "Z", the
	 * character after the "10" prefix. Anything else, null included, gives "#".
	 */
	public class SectionKeyProvider implements SectionUtils.SectionKeyProvider<GroupRelationInfo> {

		@Override
		public String sectionKey(GroupRelationInfo data, String key) {
			if (key != null && key.startsWith("01")) {
				return "*";
			}

			if (key != null && key.startsWith("10")) {
				// 26个字母的拼音前
				return String.valueOf(key.charAt(2));
			}

			return "#";
		}
	}

	public class TeacherSectionNameProvider implements SectionUtils.SectionNameProvider<GroupRelationInfo> {

		@Override
		public String sectionName(GroupRelationInfo data, String key, String sectionKey) {
			if ("*".equals(sectionKey)) {
				return getContext().getString(R.string.list_section_teacher);
			}

			return sectionKey;
		}
	}

	/**
	 * Compares by numeric student number. Long.parseLong throws NumberFormatException for a null
	 * or non-numeric number.
	 */
	public static class GroupIdComparator implements Comparator<GroupRelationInfo> {

		@Override
		public int compare(GroupRelationInfo object1, GroupRelationInfo object2) {
			long no1 = Long.parseLong(object1.getStudentNo()),
					no2 = Long.parseLong(object2.getStudentNo());
			return no1 > no2 ? 1 : (no1 < no2 ? -1 : 0);
		}
	}

	/**
	 * Null entries sort last. With teacherFirst set, user type "2" comes before every other type,
	 * and ties fall back to the provider's sort keys.
	 */
	public static class MemberComparator implements Comparator<GroupRelationInfo> {

		private SortKeyProvider keyProvider;
		private boolean teacherFirst;

		public MemberComparator(SortKeyProvider sp) {
			this.keyProvider = sp;
		}

		@Override
		public int compare(GroupRelationInfo object1, GroupRelationInfo object2) {
			if (object1 == null) {
				return 1;
			}
			if (object2 == null) {
				return -1;
			}

			if (teacherFirst) {
				String userType1 = object1.getUserType(), userType2 = object2.getUserType();
				if ("2".equals(userType1) && !"2".equals(userType2)) {
					return -1;
				}

				if (!"2".equals(userType1) && "2".equals(userType2)) {
					return 1;
				}
			}

			String key1 = keyProvider.sortKey(object1), key2 = keyProvider.sortKey(object2);
			return key1.compareTo(key2);
		}

		public void setTeacherFirst(boolean teacherFirst) {
			this.teacherFirst = teacherFirst;
		}
	}

	/**
	 * Draws the current members again in the new layout. The same list object is passed, so it is
	 * not cleared.
	 */
	public void setPageType(int type) {
		pageType = type;
		if (Utility.isNotEmpty((Collection<?>) members)) {
			setMembers(members);
		}
	}

	/**
	 * Rebinds only when the group number changes; a repeat call with the same number changes
	 * nothing, not even the fragment. On the non-school path cacheGroup is dereferenced only when
	 * the session is not a school one and the record exists.
	 */
	public void bindGroup(BaseResponseFragment fragment, String roleKey, String groupType, String groupName, String groupNumber, String userId, Uri groupUri, String parentId) {
		if (!StringUtils.isEqual(this.groupNumber, groupNumber)) {
			this.fragment = fragment;
			this.roleKey = roleKey;
			this.groupName = groupName;
			this.groupType = groupType;
			this.groupNumber = groupNumber;
			this.userId = userId;
			this.groupUri = groupUri;
			if (CardTypeUtil.isSchoolType(groupType)) {
				loadSchoolData(groupNumber, userId, parentId);
			} else {
				ContentHelper.ContentRecord cacheGroup = ContentHelper.ContentRecord.query(getContext(), this.groupUri, this.groupNumber, this.userId);
				// With a school session or no cached record page type 1 is used; showGroup then
				// returns early if the cached record is null.
				showGroupPage(cacheGroup, AppSession.isSchool() || cacheGroup == null ? 1 : cacheGroup.getListMode());
			}
		}
	}

	/**
	 * Unlike bindGroup, rebinds on every call. refreshRole runs before showGroup so that userRole
	 * is set when the rows are chosen.
	 */
	public void bindMembers(BaseResponseFragment fragment, String roleKey, String groupType, String groupName, String groupNumber, String userId, View footerView, Uri groupUri) {
		this.fragment = fragment;
		this.roleKey = roleKey;
		this.groupName = groupName;
		this.groupType = groupType;
		this.groupNumber = groupNumber;
		this.userId = userId;
		this.groupUri = groupUri;
		// The page's header (the group's cover, name and number) heads the member list.
		if (footerView != null && footerView.getParent() instanceof ViewGroup) {
			((ViewGroup) footerView.getParent()).removeView(footerView);
			// Made visible and given list layout params, because it comes from another container
			// and now sits at the top of the list.
			footerView.setVisibility(VISIBLE);
			footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			listView.addHeaderView(footerView, null, false);
		}
		refreshRole();
		ContentHelper.ContentRecord cacheGroup = ContentHelper.ContentRecord.query(fragment.getContext(), groupUri, groupNumber, userId);
		if (cacheGroup != null) {
			prepareFooter();
			showGroup(cacheGroup);
		}
		setAdapterAndRefrsh(userId);
	}

	/**
	 * On a TO_B build a known role other than "1" hides the add row. When the role is null, or on
	 * a first bind where addMembersView is still null, nothing is hidden here.
	 */
	protected void refreshRole() {
		// 刷新成员的群内角色
		String userId = this.userId;
		userRole = ContentHelper.GroupMember.queryUserRole(getContext(), groupNumber, userId, userId);
		// 非管理员看不到成员添加项
		if (userRole != null) {
			if (addMembersView != null
					&& AppConfig.type == Versions.TO_B
					&& !"1".equals(userRole)) {
				addMembersView.setVisibility(GONE);
			}
		}
	}

	/**
	 * Page type 0 shows only the empty view and an empty adapter and makes no request. Any other
	 * type runs the full setup in order. showGroup must come before the cached counts and the
	 * needRefresh check, because it creates the rows applyCounts updates and decides needRefresh.
	 */
	public void showGroupPage(ContentHelper.ContentRecord group, int pageType) {
		if (pageType == 0) {
			if (emptyView == null) {
				// Inflated with the application context and added to this layout once; later calls
				// reuse it.
				emptyView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.list_empty_view, listView, false);
				addView(emptyView);

				UIAction.bindEmptyView(listView, ContactListView.this);
				UIAction.setEmptyText(emptyView, R.string.contact_fmt);
			}
			getMemAdapter();
			listView.setAdapter(memAdapter);
			memAdapter.setItems((List) null);
			memAdapter.notifyDataSetChanged();
		} else {
			if (ViewUtil.isVisible(emptyView)) {
				ViewUtil.hide(emptyView);
			}
			prepareFooter();
			ViewUtil.setVisible(sectionIndexer, true);
			refreshRole();
			setAdapterAndRefrsh(userId);
			showGroup(group);
			String key = GroupManager.buildGroupFileKey(userId, "Member_Count", groupNumber, (String) null);
			MemberCountResp resp = Utility.readCache(getContext(), userId, key, MemberCountResp.class);
			if (resp != null && resp.getCode() == 1) {
				applyCounts(resp);
			}
			if (needRefresh) {
				requestMemberCount();
			}
		}
	}

	/**
	 * Both exit actions go to ExitReceiver, which checks the group number itself.
	 */
	protected IntentFilter getExitIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cmcc.smartschool.action.EXIT_GROUP");
		intentFilter.addAction("com.cmcc.smartschool.action.EXIT_CLIENT");
		return intentFilter;
	}

	/**
	 * Each of these actions makes RefreshReceiver reload the members.
	 */
	protected IntentFilter getRefreshMembersIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		String[] actions = {"com.cmcc.smartschool.action.ADD_PERSON", "com.cmcc.smartschool.action.DELETE_PERSON",
				"com.cmcc.smartschool.action.EDIT_PERSON_INFO", "com.cmcc.smartschool.action.MODIFY_MOBILE"};
		for (String action : actions) {
			intentFilter.addAction(action);
		}
		return intentFilter;
	}

	/**
	 * Ids collected from successful 268 replies and used by removeCurrentMember. Created lazily
	 * and cleared by releaseReceivers.
	 */
	private ArrayList<Long> removedIds;

	/**
	 * Public, but setPageType is the way to change it and draw the list again at once.
	 */
	public int pageType = 1;

	/**
	 * The list given to the member adapter. On non-first pages it also holds the two header
	 * strings.
	 */
	private List displayList;

}

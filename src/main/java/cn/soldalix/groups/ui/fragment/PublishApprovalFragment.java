/*
 * Runs a publish-and-edit form on top of PublishMessageFragment. Beyond the parent's text input,
 * it adds a category row, a required "to" member list and a second member list; types "1001",
 * "1050" and "1235" show that second list, and type "1039" adds an end-time picker. Pickers are
 * started from onClick with fixed request codes. Their results come back through onActivityResult
 * and are saved per user, group, message type and category in UserPreferences, which restoreDraft
 * reads back once a category is known; server queries fill the lists when nothing is saved. A
 * non-empty msg_id switches to edit mode, where onActivityCreated loads the stored record and
 * submit/sendMessage bypass the parent, while buildMessage validates the form and turns the
 * selections into receivers and an "end" time.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalRequester;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationList;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 审批/作业 发布页面
 *
 */
@FragmentName("PublishApprovalFragment")
public class PublishApprovalFragment extends PublishMessageFragment implements PickerBase.PickerListener {

	protected TextView typeKeyView;
	protected TextView typeValueView;
	protected View personView;
	protected View relationItemView;
	private TextView ccKeyView;

	/**
	 * Selected category as a string; empty means none is chosen yet, which blocks both member
	 * pickers, requestApprovalMembers and buildMessage. It is also part of every UserPreferences
	 * member key, so changing it switches which saved lists apply.
	 */
	protected String categoryId;
	protected String categoryName;
	/**
	 * Set only from a request-code 16384 result; while non-null, hasContent reports content and
	 * buildMessage adds it as an extra "to" receiver.
	 */
	private GroupRelationInfo ccRelationInfo;
	protected TextView toMembersView;
	protected TextView ccMembersView;
	/**
	 * Null or empty means no "to" recipient, which makes focusAndShowInput return true and stops
	 * buildMessage.
	 */
	protected List<GroupRelationInfo> toMembers;
	/**
	 * Second member list; buildMessage adds these as "executor" receivers only while selectAll is
	 * false.
	 */
	protected List<GroupRelationInfo> ccMembers;

	/**
	 * Starts true, but restoreDraft, saveDraft and the 16385 result overwrite it; while true the
	 * second list shows the "all" string and its members are not sent as receivers.
	 */
	private boolean selectAll = true;

	/**
	 * Non-empty only when the arguments carry msg_id; it selects edit mode in getTitle, submit,
	 * sendMessage, buildMessage and onActivityCreated.
	 */
	private String msgId;
	/**
	 * Id of the stored "end" time entry found in edit mode, copied into the MsgTime so the
	 * existing entry is referenced.
	 */
	private String timeId;
	private DateHourPicker datePicker;
	private TextView timeValueView;
	/**
	 * Normalized end time from the picker; required before buildMessage succeeds for type "1039".
	 */
	private Date taskTime;
	/**
	 * Stored "to" relation records from edit mode; buildMessage uses them to swap receiver ids for
	 * record ids by matching user id.
	 */
	private List<ContentHelper.ApprovalMemberRecord> toMemberRecords;
	/**
	 * Record loaded in edit mode; buildMessage copies its create time into the rebuilt message.
	 */
	private ContentHelper.ChannelRecord draft;
	/**
	 * From the from_where argument (default 1); 3 makes onActivityCreated read from
	 * GroupMembersUri, and the value is passed to MessageService.sendMessage in edit mode.
	 */
	private int fromWhere;

	/**
	 * Turns the first ApprovalPerson of a cached or server response into GroupRelationInfo entries
	 * and applies them to one list. Every null or empty step returns early and leaves the current
	 * selection alone. Example: scopeType "1" with three toUsers gives toMembers of size 3, the
	 * view shows the members format with 3, and the list is saved under "to" with selectAll false.
	 */
	private void loadSelectedMembers(ApprovalResp resp, String scopeType) {
		List<ApprovalResp.ApprovalPerson> list = resp.getPersons();
		if (list == null || list.isEmpty()) {
			return;
		}

		ApprovalResp.ApprovalPerson item = list.get(0);
		if (item == null) {
			return;
		}

		List<ApprovalMetaData> mems;
		// Scope "1" reads toUsers and every other value reads executorUsers, but only "1" and "2"
		// are applied below, so any other scope is converted and dropped.
		if ("1".equals(scopeType)) {
			mems = item.getToUsers();
		} else {
			mems = item.getExecutorUsers();
		}

		if (mems == null || mems.isEmpty()) {
			return;
		}

		List<GroupRelationInfo> resultList = new ArrayList<>();
		GroupRelationInfo ms;
		for (ApprovalMetaData data : mems) {
			ms = new GroupRelationInfo();
			ms.setAvatar(data.getAvatar());
			ms.setUserId(String.valueOf(data.getUserId()));
			ms.setName(data.getName());
			resultList.add(ms);
		}

		if (resultList.isEmpty()) {
			return;
		}

		if ("1".equals(scopeType)) {
			toMembers = resultList;
			int size = toMembers.size();
			if (size == 1) {
				toMembersView.setText(toMembers.get(0).getName());
			} else {
				toMembersView.setText(getString(R.string.publish_notice_members_fmt, size));
			}

			GroupRelationList relationList = new GroupRelationList();
			relationList.setSelectAll(false);
			relationList.setMembers(toMembers);
			UserPreferences.saveMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), "to", categoryId, relationList);
		}

		if ("2".equals(scopeType)) {
			ccMembers = resultList;
			if (ccMembers.size() == 1) {
				ccMembersView.setText(ccMembers.get(0).getName());
			} else {
				ccMembersView.setText(getString(R.string.publish_notice_members_fmt, ccMembers.size()));
			}

			GroupRelationList relationList = new GroupRelationList();
			// Unlike the "to" list, which is always saved with selectAll false, this list keeps
			// the current flag; when the flag is true, buildMessage still ignores the members.
			relationList.setSelectAll(selectAll);
			relationList.setMembers(ccMembers);
			// Type "1001" keeps this list under the "executor" key and all other types keep it as
			// default members; restoreDraft and onActivityResult use the same split.
			if ("1001".equals(getMessageType())) {
				UserPreferences.saveMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), "executor", categoryId, relationList);
			} else {
				UserPreferences.saveDefaultMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), categoryId, relationList);
			}
		}
	}

	/**
	 * Loads the saved lists for the current categoryId into the fields and views. When nothing is
	 * saved, it may ask the server through requestApprovalMembers, whose cached or network result
	 * reaches loadSelectedMembers. A missing "to" list triggers a query for types "1001" and
	 * "1039", while a saved but empty one triggers it only for "1001".
	 */
	private void restoreDraft() {
		GroupRelationList toRelationList = UserPreferences.loadMembers(getActivity(),
				getUserId(), getGroupNumber(), getMessageType(), "to", categoryId);
		if (toRelationList == null) {
			toMembersView.setText("");
			toMembers = null;
			if ("1001".equals(getMessageType())
					|| "1039".equals(getMessageType())) {
				requestApprovalMembers("1");
			}
		} else {
			toMembers = toRelationList.getMembers();
			if (toMembers == null || toMembers.isEmpty()) {
				toMembersView.setText("");
				if ("1001".equals(getMessageType())) {
					requestApprovalMembers("1");
				}
			} else {
				int size = toMembers.size();
				if (size == 1) {
					toMembersView.setText(toMembers.get(0).getName());
				} else {
					toMembersView.setText(getString(R.string.publish_notice_members_fmt, size));
				}
			}
		}

		GroupRelationList relationList;
		if ("1001".equals(getMessageType())) {
			relationList = UserPreferences.loadMembers(getActivity(), getUserId(), getGroupNumber(),
					getMessageType(), "executor", categoryId);
		} else {
			relationList = UserPreferences.loadDefaultMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), categoryId);
		}

		// With no saved second list, the fields are cleared, selectAll becomes false, and the hint
		// depends on type; only "1001" then queries scope "2".
		if (relationList == null) {
			ccMembers = null;
			selectAll = false;
			if ("1039".equals(getMessageType())) {
				ccMembersView.setHint(R.string.publish_work_members_to_title);
			} else {
				if ("1001".equals(getMessageType())
						|| "1050".equals(getMessageType())
						|| "1235".equals(getMessageType()))
				{
					ccMembersView.setHint(getString(R.string.hint_optional));
				} else {
					ccMembersView.setHint(R.string.publish_approval_members_to_title);
				}
			}
			if ("1001".equals(getMessageType())) {
				requestApprovalMembers("2");
			}
			return;
		}

		// When the saved flag says all, ccMembers is not reassigned and keeps its earlier value;
		// buildMessage skips it anyway because selectAll is true.
		selectAll = relationList.isSelectAll();
		if (selectAll) {
			ccMembersView.setHint(R.string.publish_notice_members_all);
		} else {
			ccMembers = relationList.getMembers();
			if (ccMembers != null && !ccMembers.isEmpty()) {
				if (ccMembers.size() == 1) {
					ccMembersView.setText(ccMembers.get(0).getName());
				} else {
					ccMembersView.setText(getString(R.string.publish_notice_members_fmt, ccMembers.size()));
				}
			} else {
				// A saved but empty list puts these same strings in as text rather than as hint.
				if ("1039".equals(getMessageType())) {
					ccMembersView.setText(R.string.publish_work_members_to_title);
				} else {
					if ("1001".equals(getMessageType())
							|| "1050".equals(getMessageType())
							|| "1235".equals(getMessageType()))
					{
						ccMembersView.setText(getString(R.string.hint_optional));
					} else {
						ccMembersView.setText(R.string.publish_approval_members_to_title);
					}
				}
				if ("1001".equals(getMessageType())) {
					requestApprovalMembers("2");
				}
			}
		}
	}

	/**
	 * Reads only the default-members store, never the "executor" key, and applies its flag or
	 * member count to the second view. It writes nothing back, and with nothing stored it changes
	 * nothing. A non-empty list always gets the count format here, even for a single member.
	 */
	private void saveDraft() {
		GroupRelationList ccRelationList = UserPreferences.loadDefaultMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), categoryId);
		if (ccRelationList == null) {
			return;
		}

		selectAll = ccRelationList.isSelectAll();
		if (selectAll) {
			ccMembersView.setText(R.string.publish_notice_members_all);
		} else {
			ccMembers = ccRelationList.getMembers();
			if (ccMembers != null && !ccMembers.isEmpty()) {
				ccMembersView.setText(getString(R.string.publish_notice_members_fmt, ccMembers.size()));
			}
		}
	}

	/**
	 * Reloads only the "to" list for the current category. A saved empty list sets toMembers
	 * without clearing the view text, so onActivityResult follows this with restoreDraft, which
	 * handles that case.
	 */
	private void refreshToMembers() {
		GroupRelationList toRelationList = UserPreferences.loadMembers(getActivity(),
				getUserId(), getGroupNumber(), getMessageType(), "to", categoryId);
		if (toRelationList == null) {
			return;
		}

		toMembers = toRelationList.getMembers();
		if (toMembers != null && !toMembers.isEmpty()) {
			int size = toMembers.size();
			if (size == 1) {
				toMembersView.setText(toMembers.get(0).getName());
			} else {
				toMembersView.setText(getString(R.string.publish_notice_members_fmt, size));
			}
		}
	}

	/**
	 * Does nothing without a category. A successful cached response (code 1) is applied at once. A
	 * network request is then sent in every case, and its reply is handled in dispatchResponse
	 * under request id 9730. The cache key combines the user id, the groupNumber field, the
	 * category and the scope.
	 */
	private void requestApprovalMembers(String scopeType) {
		if (StringUtils.isEmpty(categoryId)) {
			return;
		}

		String reqKey = ApprovalRequester.buildCacheKey(getUserId(),
				groupNumber, categoryId, scopeType);
		ApprovalResp approvalResp = Utility.loadCache(getActivity(), getUserId(), reqKey, ApprovalResp.class);
		if (approvalResp != null && approvalResp.getCode() == 1) {
			loadSelectedMembers(approvalResp, scopeType);
		}

		beforeRequest();
		WeakRefResponseListener l = new WeakRefResponseListener(this);
		// Type "1001" uses queryApprovalMembers and every other type uses queryMembers; both pass
		// the same arguments.
		if ("1001".equals(getMessageType())) {
			ApprovalRequester ar = new ApprovalRequester(getActivity().getApplicationContext());
			ar.queryApprovalMembers(getUserId(), categoryId, groupNumber, scopeType, true, l);
		} else {
			ApprovalRequester ar = new ApprovalRequester(getActivity().getApplicationContext());
			ar.queryMembers(getUserId(), categoryId, groupNumber, scopeType, true, l);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.publish_approval;
	}

	/**
	 * Editing a "1039" message gets the edit title first; "1235" and "1050" share one title, and
	 * any other type falls back to categoryName, which stays null until a category is loaded or
	 * picked.
	 */
	@Override
	protected String getTitle() {
		if (!StringUtils.isEmpty(msgId) && "1039".equals(getMessageType())) {
			return getString(R.string.edit_work_title);
		}

		if ("1001".equals(getMessageType())) {
			return getString(R.string.publish_approval_title);
		} else if ("1039".equals(getMessageType())) {
			return getString(R.string.publish_work_title);
		} else if ("1235".equals(getMessageType())) {
            return getString(R.string.publish_teacher_leave_title);
        }else if ("1050".equals(getMessageType())) {
            return getString(R.string.publish_teacher_leave_title);
        }

		return categoryName;
	}

	/**
	 * Any member selection, end time or relation info counts as content; the parent's check runs
	 * only when all of them are empty.
	 */
	@Override
	protected boolean hasContent() {
		if ((toMembers == null || toMembers.isEmpty()) && (ccMembers == null || ccMembers.isEmpty())
				&& taskTime == null && ccRelationInfo == null) {
			return super.hasContent();
		}
		return true;
	}

	@Override
	protected boolean hasChapterInfo() {
		return !StringUtils.isEmpty(msgId);
	}

	/**
	 * New messages go entirely through the parent's submit. Edit mode builds the message itself,
	 * fills recipient info, and keeps it as pendingMessage for sendMessage or the media upload.
	 */
	@Override
	protected void submit() {
		if (StringUtils.isEmpty(msgId)) {
			super.submit();
			return;
		}

		Message message = buildMessage(true);
		if (message == null) {
			return;
		}

		hideKeyboard();
		message.setGroupNumber(this.groupNumber);
		Utility.prepareMessage(message);

		applyRecipientInfo(message);

		List<Media> medias = message.getMedias();
		// At this point msgId is non-empty, so hasChapterInfo is always true here.
		if (hasChapterInfo()) {
			showLoadingById(R.string.submitting_data, false);
			beforeRequest();
			pendingMessage = message;
			// Without media the edited message is sent at once; otherwise uploadMedia runs first.
			if (medias == null || medias.isEmpty()) {
				sendMessage();
			} else {
				uploadMedia();
			}
		}
	}

	/**
	 * In edit mode the pendingMessage stored by submit is sent through MessageService to the
	 * group's message URI, together with fromWhere; new messages use the parent's send.
	 */
	@Override
	protected void sendMessage() {
		WeakRefResponseListener l = new WeakRefResponseListener(this);
		if (StringUtils.isEmpty(msgId)) {
			super.sendMessage();
		} else {
			MessageService.getInstance(getActivity()).sendMessage(pendingMessage, getUserId(), fromWhere, l, MessageService.getMessageUri(groupNumber));
		}
	}

	/**
	 * Each picker row starts an activity with the request code that onActivityResult handles:
	 * 16387 for the category, 16386 for the "to" list and 16385 for the second list. The time row
	 * only shows the in-page picker, and all other views go to the parent.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		ArrayList<String> scopeIds;
		int reqCode;
		int id = v.getId();

		if (id == R.id.approval_type_view) {
			intent = NormalActivity.createCategoryIntent(getActivity(), categoryId, categoryName,
					getMessageType(), getGroupId(), getGroupNumber(), getGroupName());
			reqCode = 16387;
		} else if (id == R.id.approval_person_view) {
			// Without a category the member picker does not open; the toast names the type label
			// from exitDeleteMode.
			if (StringUtils.isEmpty(categoryId)) {
				showToastText(getString(R.string.please_select_fmt_toast,
						exitDeleteMode()));
				return;
			}

			// Passes the current selection as preselected ids, with duplicates removed and first
			// order kept; for example, users [u1, u2, u1] become [u1, u2]. With nothing selected,
			// null is passed.
			scopeIds = null;
			if (toMembers != null && !toMembers.isEmpty()) {
				ArrayList<String> selectedMembers = new ArrayList<>();
				for (GroupRelationInfo info : toMembers) {
					String userIdTemp = info.getUserId();
					if (!selectedMembers.contains(userIdTemp)) {
						selectedMembers.add(userIdTemp);
					}
				}
				scopeIds = selectedMembers;
			}
			intent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), true,
					scopeIds, null);
			// The "to" picker uses select mode 1, hides select-all, and for every type except
			// "1039" is capped at 5 with a limit tip.
			GroupMembers.setSelectMode(intent, 1);
			if (!"1039".equals(getMessageType())) {
				GroupMembers.setMaxCount(intent, 5, R.string.publish_approval_person_limit_tip);
			}
			GroupMembers.setShowSelectAll(intent, false);
			reqCode = 16386;
		} else if (id == R.id.approval_relation_item) {
			if (StringUtils.isEmpty(categoryId)) {
				showToastText(getString(R.string.please_select_fmt_toast,
						exitDeleteMode()));
				return;
			}

			scopeIds = null;
			if (ccMembers != null && !ccMembers.isEmpty()) {
				ArrayList<String> selectedMembers = new ArrayList<>();
				for (GroupRelationInfo info : ccMembers) {
					String userIdTemp = info.getUserId();
					if (!selectedMembers.contains(userIdTemp)) {
						selectedMembers.add(userIdTemp);
					}
				}
				scopeIds = selectedMembers;
			}
			intent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), true,
					scopeIds, null);
			// Only non-"1001" types pass the select-all state and use select mode 2; "1001" uses
			// mode 1 with a cap of 5. An empty result is allowed for every type.
			if (!"1001".equals(getMessageType())) {
				GroupMembers.setSelectAll(intent, selectAll);
			}
			GroupMembers.setAllowEmpty(intent, true);
			if ("1001".equals(getMessageType())) {
				GroupMembers.setSelectMode(intent, 1);
				GroupMembers.setMaxCount(intent, 5, R.string.publish_approval_executor_limit_tip);
			} else {
				GroupMembers.setSelectMode(intent, 2);
			}
			reqCode = 16385;
		} else if (id == R.id.approval_time_view) {
			if (datePicker != null) {
				datePicker.setTitleText(getString(R.string.publish_task_time));
				datePicker.show();
			}
			return;
		} else {
			super.onClick(v);
			return;
		}
		startActivityForResult(intent, reqCode);
	}

	/**
	 * Arguments are read before the views exist; msgId is set only when msg_id is present, and
	 * from_where defaults to 1.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			categoryId = args.getString("category_id");
			categoryName = args.getString("category_name");
			if (args.containsKey("msg_id")) {
				msgId = args.getString("msg_id");
			}
			fromWhere = args.getInt("from_where", 1);
		}
	}

	/**
	 * Wires the category, "to" and second-list rows. The second row starts hidden and is made
	 * visible only for "1001", "1235" and "1050", with key text and hints chosen by type. The time
	 * row is set up only for "1039", and only if the layout has it.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View typeView = view.findViewById(R.id.approval_type_view);
		typeView.setOnClickListener(this);
		typeKeyView = (TextView) typeView.findViewById(R.id.key);
		typeValueView = (TextView) typeView.findViewById(R.id.value);
		typeValueView.setHint(R.string.hint_should);
		typeKeyView.setText(exitDeleteMode());

		personView = view.findViewById(R.id.approval_person_view);
		personView.setOnClickListener(this);
		TextView toTipView = (TextView) personView.findViewById(R.id.key);
		if ("1039".equals(getMessageType())) {
			toTipView.setText(getString(R.string.work_to_title));
		} else {
			toTipView.setText(R.string.publish_approval_person);
		}
		toMembersView = (TextView) personView.findViewById(R.id.value);
		toMembersView.setHint(R.string.hint_should);

		relationItemView = view.findViewById(R.id.approval_relation_item);
		relationItemView.setOnClickListener(this);
		ccKeyView = (TextView) relationItemView.findViewById(R.id.key);
		ccKeyView.setText(R.string.approval_cc_title);
		ccMembersView = (TextView) relationItemView.findViewById(R.id.value);
		relationItemView.setVisibility(View.GONE);
		if ("1001".equals(getMessageType())
				|| "1050".equals(getMessageType())
				|| "1235".equals(getMessageType())) {
			ccKeyView.setHint(R.string.hint_optional);
		} else {
			ccKeyView.setHint(R.string.hint_should);
		}

		if ("1039".equals(getMessageType())) {
			ccMembersView.setHint(R.string.publish_work_members_to_title);
		} else {
			if ("1001".equals(getMessageType())) {
				relationItemView.setVisibility(View.VISIBLE);
				ccKeyView.setText(R.string.approval_executor_title);
			} else if ("1235".equals(getMessageType())) {
				relationItemView.setVisibility(View.VISIBLE);
				ccKeyView.setText(R.string.put_on_record_person_tittle);
			}else if ("1050".equals(getMessageType())) {
				relationItemView.setVisibility(View.VISIBLE);
				ccKeyView.setText(R.string.put_on_record_person_tittle);
			} else {
				ccMembersView.setHint(R.string.publish_approval_members_to_title);
			}
		}
		relationItemView.setOnClickListener(this);

		View timeView = view.findViewById(R.id.approval_time_view);
		// When the layout has no time row, the method returns here and datePicker and
		// timeValueView stay null; onClick and onCancel check datePicker for null.
		if (timeView == null) {
			return;
		}

		if ("1039".equals(getMessageType())) {
			timeView.setVisibility(View.VISIBLE);
			timeView.setOnClickListener(this);
			((TextView) timeView.findViewById(R.id.key)).setText(R.string.publish_task_time);
			// The picker starts at the current date, with hour selection off and
			// setSelectFutureEnabled(false); onConfirm then checks the chosen date.
			datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
			datePicker.setPickerEventListener(this);
			datePicker.setSelectFutureEnabled(false);
			datePicker.setHourEnabled(false);
			datePicker.setDate(new Date());
			timeValueView = (TextView) timeView.findViewById(R.id.value);
			timeValueView.setHint(R.string.hint_should);
		} else {
			View hiddenTimeView = view.findViewById(R.id.approval_time_view);
			if (hiddenTimeView != null) {
				hiddenTimeView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected int getEmptyErrorResId() {
		if ("1039".equals(getMessageType())) {
			return R.string.work_content_empty_toast;
		} else if ("1001".equals(getMessageType())) {
			return R.string.approval_content_empty_toast;
		}
		return super.getEmptyErrorResId();
	}

	@Override
	protected int getHintResId() {
		if ("1039".equals(getMessageType())) {
			return R.string.work_content_hint;
		} else if ("1001".equals(getMessageType())) {
			return R.string.approval_content_hint;
		}
		return super.getHintResId();
	}

	/**
	 * Results arriving after the fragment is detached are dropped, and non-OK results go to the
	 * parent untouched.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}

		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		Type type;
		switch (requestCode) {
			case 16384: {
				if (data == null) {
					return;
				}
				String text = data.getStringExtra("text");
				if (StringUtils.isEmpty(text)) {
					return;
				}
				// Parses a single relation from the text extra, shows its name in the "to" members
				// view and saves it for the current category; nothing changes if the JSON does not
				// parse.
				ccRelationInfo = GroupRelationInfo.fromJson(text);
				if (ccRelationInfo == null) {
					return;
				}
				toMembersView.setText(StringUtils.emptyIfNull(ccRelationInfo.getName()));
				UserPreferences.saveRelationInfo(getActivity(), getUserId(), getGroupNumber(), getMessageType(), categoryId, ccRelationInfo);
				return;
			}

			case 16387: {
				if (data == null) {
					typeValueView.setText("");
					return;
				}
				String nV = data.getStringExtra("text");
				if (StringUtils.isEmpty(nV)) {
					typeValueView.setText("");
					return;
				}

                CategoryResp.Category category = CategoryResp.Category.fromJson(nV);
				if (category == null) {
					typeValueView.setText("");
					return;
				}
				// A missing id or the same category ends here without touching the member lists.
				// Example: categoryId "12" and a result with id 12 give String.valueOf(12) equal
				// to "12", so the method returns.
				if (category.getId() == null || StringUtils.equals(String.valueOf(category.getId()), categoryId)) {
					return;
				}
				categoryId = String.valueOf(category.getId());

				categoryName = category.getName();
				typeValueView.setText(StringUtils.emptyIfNull(categoryName));

				// The order matters: the new category is saved first, so that later loads pick it
				// up, then both lists are reloaded for the new key before the parent also receives
				// the result.
				UserPreferences.saveCategory(getActivity(), getUserId(), getGroupNumber(), getMessageType(), category);
				refreshToMembers();
				saveDraft();

				restoreDraft();
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}

			case 16386:
				// An empty or missing result clears the "to" list and saves an empty list with
				// selectAll false, so a later restoreDraft finds a saved, empty list.
				if (data == null) {
					toMembersView.setText("");
					toMembers = null;

					GroupRelationList relationList = new GroupRelationList();
					relationList.setSelectAll(false);
					UserPreferences.saveMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), "to", categoryId, relationList);
					return;
				}

				String nu = data.getStringExtra("text");
				if (StringUtils.isEmpty(nu)) {
					toMembersView.setText("");
					toMembers = null;

					GroupRelationList relationList = new GroupRelationList();
					relationList.setSelectAll(false);
					UserPreferences.saveMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), "to", categoryId, relationList);
					return;
				}

				type = new TypeToken<ArrayList<GroupRelationInfo>>() {
				}.getType();

				List<GroupRelationInfo> mems = null;
				// A JSON parse error is only logged; toMembers then becomes null but is still
				// saved, and the view is cleared below.
				try {
					mems = JsonUtils.getGson().fromJson(nu, type);
				} catch (Exception e) {
					LogUtils.error("PublishApprovalFragment", " fromJson error", e);
				}
				toMembers = mems;

				GroupRelationList relationList = new GroupRelationList();
				relationList.setSelectAll(false);
				relationList.setMembers(toMembers);
				UserPreferences.saveMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), "to", categoryId, relationList);

				if (toMembers != null && !toMembers.isEmpty()) {
					int size = toMembers.size();
					if (size == 1) {
						toMembersView.setText(toMembers.get(0).getName());
					} else {
						toMembersView.setText(getString(R.string.publish_notice_members_fmt, size));
					}
				} else {
					toMembersView.setText("");
				}
				break;
			case 16385:
				// No data means the second list is cleared, selectAll is set to false and an empty
				// list is stored under the same key split as loadSelectedMembers.
				if (data == null) {
					ccMembers = null;
					if ("1039".equals(getMessageType())) {
						ccMembersView.setHint(R.string.publish_work_members_to_title);
					} else {
						if ("1001".equals(getMessageType())
								|| "1050".equals(getMessageType())
								|| "1235".equals(getMessageType())) {
							ccMembersView.setHint(getString(R.string.hint_optional));
						} else {
							ccMembersView.setHint(R.string.publish_approval_members_to_title);
						}
					}
					ccMembersView.setText("");
					selectAll = false;

					relationList = new GroupRelationList();
					relationList.setSelectAll(false);
					if ("1001".equals(getMessageType())) {
						UserPreferences.saveMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), "executor", categoryId, relationList);
					} else {
						UserPreferences.saveDefaultMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), categoryId, relationList);
					}

					return;
				}

				String ccMembersJson = data.getStringExtra("text");
				if (StringUtils.isEmpty(ccMembersJson)) {
					ccMembers = null;
					if ("1039".equals(getMessageType())) {
						ccMembersView.setHint(R.string.publish_work_members_to_title);
					} else {
						if ("1001".equals(getMessageType())
								|| "1050".equals(getMessageType())
								|| "1235".equals(getMessageType())) {
							ccMembersView.setHint(getString(R.string.hint_optional));
						} else {
							ccMembersView.setHint(R.string.publish_approval_members_to_title);
						}
					}
					ccMembersView.setText("");
					selectAll = false;

					relationList = new GroupRelationList();
					relationList.setSelectAll(false);
					if ("1001".equals(getMessageType())) {
						UserPreferences.saveMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), "executor", categoryId, relationList);
					} else {
						UserPreferences.saveDefaultMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), categoryId, relationList);
					}
					return;
				}

				// Select-all wins over the member list. Example: select_all true with 4 members
				// shows the "all" text and saves only the flag, so buildMessage adds no executors.
				// An empty list always forces selectAll back to false.
				selectAll = data.getBooleanExtra("select_all", false);
				type = new TypeToken<ArrayList<GroupRelationInfo>>() {
				}.getType();

				mems = null;
				try {
					mems = JsonUtils.getGson().fromJson(ccMembersJson, type);
				} catch (Exception e) {
					LogUtils.error("PublishApprovalFragment", "at fromJson error", e);
				}

				ccMembers = mems;
				if (selectAll || ccMembers == null || ccMembers.isEmpty()) {
					if (ccMembers == null || ccMembers.isEmpty()) {
						if ("1039".equals(getMessageType())) {
							ccMembersView.setHint(R.string.publish_work_members_to_title);
							ccMembersView.setText("");
						} else {
							if ("1001".equals(getMessageType())
									|| "1050".equals(getMessageType())
									|| "1235".equals(getMessageType())) {
								ccMembersView.setText("");
								ccMembersView.setHint(R.string.hint_optional);
							} else {
								ccMembersView.setHint(R.string.publish_approval_members_to_title);
								ccMembersView.setText("");
							}
						}
						selectAll = false;
					} else {
						ccMembersView.setText(R.string.publish_notice_members_all);
						selectAll = true;
					}

					relationList = new GroupRelationList();
					relationList.setSelectAll(selectAll);
					if ("1001".equals(getMessageType())) {
						UserPreferences.saveMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), "executor", categoryId, relationList);
					} else {
						UserPreferences.saveDefaultMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), categoryId, relationList);
					}

					return;
				}

				// A non-all selection always shows the count format, even for one member, and is
				// saved with its members.
				ccMembersView.setText(getString(R.string.publish_notice_members_fmt, ccMembers.size()));

				relationList = new GroupRelationList();
				relationList.setSelectAll(false);
				relationList.setMembers(ccMembers);
				if ("1001".equals(getMessageType())) {
					UserPreferences.saveMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), "executor", categoryId, relationList);
				} else {
					UserPreferences.saveDefaultMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), categoryId, relationList);
					UserPreferences.saveDefaultMembers(getActivity(), getUserId(), getGroupNumber(), getMessageType(), categoryId, relationList);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Normalizes the picked date and keeps the picker open with a toast when the result is before
	 * now; only a date at or after now is stored and shown.
	 */
	@Override
	public void onConfirm() {
		Date d = datePicker.getDate();
		if (d == null) {
			return;
		}

		Date date = DateUtils.normalize(d);
		if (date.before(new Date())) {
			showToast(R.string.publish_task_start_before_now_toast);
			return;
		}

		datePicker.hide();
		taskTime = date;
		timeValueView.setText(DateUtils.formatDisplayTime(getActivity(), taskTime));
	}

	@Override
	public void onCancel() {
		if (datePicker != null) {
			datePicker.hide();
		}
	}

	/**
	 * Closes this date picker whenever the parent reports another picker being shown.
	 */
	@Override
	public void onPickerShow(int which) {
		super.onPickerShow(which);
		if (datePicker != null) {
			datePicker.dismiss();
		}
	}

	/**
	 * Returns the type label used as the category row key and in "please select" toasts; "1235"
	 * and "1050" share one label, and other types fall back to the approval label.
	 */
	protected String exitDeleteMode() {
		if ("1001".equals(getMessageType())) {
			return getString(R.string.approval_type_title);
		} else if ("1039".equals(getMessageType())) {
			return getString(R.string.work_type_title);
		} else if("1235".equals(getMessageType())) {
            return getString(R.string.teacher_leave_type_title);
        } else if("1050".equals(getMessageType())) {
            return getString(R.string.teacher_leave_type_title);
        }
		return getString(R.string.approval_type_title);
	}

	/**
	 * Ignores replies once detached. Request 9730 takes its scope type from the original request
	 * data, so each reply updates the list it was asked for. A failed code or an empty scope is
	 * dropped without any message.
	 */
	@Override
	protected void dispatchResponse(Response response) {
		if (!isAdded()) {
			return;
		}

		Request request = response.getRequestInfo();
		switch (request.getRequestId()) {
			// approval member query
			case 9730: {
				ApprovalResp approvalResp = (ApprovalResp) response.getData();
				if (approvalResp != null && approvalResp.getCode() == 1) {
					ApprovalRequester.ApprovalRequestData reqData =
							(ApprovalRequester.ApprovalRequestData) request.getData();
					String type = reqData.getScopeType();
					if (StringUtils.isEmpty(type)) {
						return;
					}
					loadSelectedMembers(approvalResp, type);
				}
			} break;
			default:
				super.dispatchResponse(response);
				break;
		}
	}

	/**
	 * Returns true when there is no "to" recipient, which buildMessage treats as a validation
	 * failure.
	 */
	protected boolean focusAndShowInput() {
		if (toMembers == null || toMembers.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Validates in order: category, then "to" members, then the end time for "1039"; each failure
	 * shows a toast and returns null before the parent builds the base message.
	 */
	@Override
	protected Message buildMessage(boolean isReply) {
		if (StringUtils.isEmpty(categoryId)) {
			showToastText(getString(R.string.please_select_fmt_toast, exitDeleteMode()));
			return null;
		}

		if (focusAndShowInput()) {
			showToast("1039".equals(getMessageType())
					? R.string.please_select_work_to
					: R.string.please_selected_approval_person);
			return null;
		}

		if ("1039".equals(getMessageType()) && taskTime == null) {
			showToastText(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_task_time));
			return null;
		}

		Message message = super.buildMessage(isReply);
		if (message == null) {
			return null;
		}

		if (!StringUtils.isEmpty(msgId)) {
			message.setMsgId(Long.parseLong(msgId));
			if (draft != null) {
				message.setCreateTime(String.valueOf(draft.getCreateTime()));
			}
		}

		message.setCategory(categoryId);
		message.setCategoryName(categoryName);
		// categoryId must be numeric here, because Long.parseLong throws NumberFormatException
		// otherwise; the same holds for msgId and timeId when set.
		message.setCategoryId(Long.parseLong(categoryId));

		List<MessageReceiver> receivers = message.getReceivers();
		if (receivers == null) {
			receivers = new ArrayList<MessageReceiver>();
		}

		MessageReceiver receiver = new MessageReceiver();
		// Relation info, when present, is added as a "to" receiver of type "1". The list is
		// attached here and again at the end, so a receivers list created in this method reaches
		// the message either way.
		if (ccRelationInfo != null) {
			receiver.setId(ccRelationInfo.getId());
			receiver.setName(ccRelationInfo.getName());
			receiver.setType("1");
			receiver.setAccountType(ccRelationInfo.getAccountType());
			receiver.setRole("to");
			receiver.setRelationId(ccRelationInfo.getRelationId());
			receivers.add(receiver);

			message.setReceivers(receivers);
		}

		MessageReceiver r;
		if (toMembers != null && !toMembers.isEmpty()) {
			for (GroupRelationInfo info : toMembers) {
				r = new MessageReceiver();
				receivers.add(r);

				r.setType("1");
				r.setAccountType(info.getAccountType());
				r.setName(info.getName());
				r.setId(info.getId());
				r.setRole("to");
				r.setRelationId(info.getRelationId());

				// In edit mode a stored record with the same user id replaces the receiver id, and
				// the last match wins. Example: a member with userId "u7" and a record for u7 with
				// id "345" gets receiver id 345.
				if (toMemberRecords != null && !toMemberRecords.isEmpty()) {
					for (ContentHelper.ApprovalMemberRecord record : toMemberRecords) {
						if (StringUtils.equals(record.getUserId(), info.getUserId())) {
							r.setId(Long.parseLong(record.getId()));
						}
					}
				}
			}
		}

		// When all members are selected or the list is empty, no executor receivers are added.
		// Otherwise each member becomes an "executor" receiver whose relation id comes from
		// getMemberId, unlike "to" receivers, which use getRelationId.
		if (selectAll || ccMembers == null || ccMembers.isEmpty()) {
		} else {
			for (GroupRelationInfo info : ccMembers) {
				r = new MessageReceiver();
				receivers.add(r);

				r.setType("1");
				r.setAccountType(info.getAccountType());
				r.setName(info.getName());
				r.setId(info.getId());
				r.setRole("executor");
				r.setRelationId(info.getMemberId());
			}
		}

		// Exactly one MsgTime of type "end" is sent; it reuses timeId and msgId when they are
		// known.
		if (taskTime != null) {
			List<MsgTime> msgTimeList = new ArrayList<>();
			MsgTime msgTime = new MsgTime();
			if (!StringUtils.isEmpty(timeId)) {
				msgTime.setId(Long.parseLong(timeId));
			}
			if (!StringUtils.isEmpty(msgId)) {
				msgTime.setMsgId(Long.parseLong(msgId));
			}
			msgTime.setType("end");
			msgTime.setTime(DateUtils.formatTime(getActivity(), DateUtils.normalize(taskTime)));
			msgTimeList.add(msgTime);
			message.setTimes(msgTimeList);
		}

		message.setReceivers(receivers);
		return message;
	}

	/**
	 * In edit mode this loads the stored record from the group message URI, or from
	 * GroupMembersUri when fromWhere is 3, and restores the category, the "to" members, the text
	 * and, for "1039", the end time. It then returns without restoreDraft. With no msgId, or no
	 * record found, it falls back to the last saved category.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (!StringUtils.isEmpty(msgId)) {
			Uri groupUri = MessageService.getMessageUri(getGroupNumber());
			if (fromWhere == 3) {
				groupUri = ContentUris2.GroupMembersUri.CONTENT_URI;
			}
			ContentHelper.ChannelRecord record = ContentHelper.ChannelRecord.load(getActivity(), groupUri, msgId, getUserId());
			if (record != null) {
				draft = record;
				categoryId = draft.getCategoryId();
				categoryName = draft.getCategoryName();
				typeValueView.setText(StringUtils.emptyIfNull(categoryName));

				List<ContentHelper.ApprovalMemberRecord> members =
						ContentHelper.ApprovalMemberRecord.query(MessageService.getMessageRelationsUri(getGroupNumber()), getActivity(), msgId, getUserId(), "to");

				if (members != null) {
					// toMembers is replaced whenever records exist, so when every record has
					// status "d" it ends up empty and the view is cleared.
					toMembers = new ArrayList<>();
					toMemberRecords = members;
					for (ContentHelper.ApprovalMemberRecord r : members) {
						// skip members marked as deleted
						if ("d".equals(r.getStatus())) {
							continue;
						}
						GroupRelationInfo g = new GroupRelationInfo();
						toMembers.add(g);
						g.setUserId(r.getUserId());
						g.setName(r.getName());
						g.setAvatar(r.getAvatar());
					}
				}

				if (toMembers != null && !toMembers.isEmpty()) {
					int size = toMembers.size();
					if (size == 1) {
						GroupRelationInfo info = toMembers.get(0);
						toMembersView.setText(info == null ? "" : StringUtils.emptyIfNull(info.getName()));
					} else {
						toMembersView.setText(getString(R.string.publish_notice_members_fmt, size));
					}
				} else {
					toMembersView.setText("");
				}
                getInputEdit().setText(draft.getContent());
                // Puts the cursor at the end of the restored text.
                getInputEdit().setSelection(getInputEdit().getText().length());

				if ("1039".equals(getMessageType())) {
					List<ContentHelper.ContentEntry> entryList =
							ContentHelper.ContentEntry.query(getActivity(), getUserId(), msgId);
					if (entryList != null) {
						// Only non-deleted "end" entries with a parsable value are applied, and
						// when several qualify the last one wins.
						for (ContentHelper.ContentEntry entry : entryList) {
							if ("end".equals(entry.getType())) {
								if ("d".equals(entry.getStatus())) {
									continue;
								}

								String ed = entry.getValue();
								if (StringUtils.isEmpty(ed)) {
									continue;
								}

								Date d = DateUtils.parseTime(getActivity(), ed);
								if (d == null) {
									continue;
								}

								timeId = entry.getId();
								taskTime = d;
								datePicker.setDate(d);
								timeValueView.setText(DateUtils.formatDisplayTime(getActivity(), taskTime));
							}
						}
					}
				}
				return;
			}
		}

		// A new message starts from the category last saved for this user, group and type; without
		// one, the form stays empty until a category is picked.
		CategoryResp.Category category = UserPreferences.loadCategory(getActivity(), getUserId(), getGroupNumber(), getMessageType());
		if (category == null) {
			return;
		}

		categoryId = String.valueOf(category.getId());
		categoryName = StringUtils.emptyIfNull(category.getName());
		typeValueView.setText(StringUtils.emptyIfNull(categoryName));
		restoreDraft();
	}
}

/*
 * Backs a screen for composing a notice, with a title, an optional set of recipients picked in a
 * member-selection activity and optional start and end times chosen through one shared date-hour
 * picker, on top of the template fragment's publishing flow. onViewCreated finds and wires the
 * views. onActivityCreated sets the time rows' visibility from a cached input-status object and
 * then requests a fresh one, whose response is routed through dispatchResponse. Clicking a time
 * row records which end is being edited in selectingStart, and onConfirm checks the picked date
 * against the other end before storing it. buildMessage reads all of this state to fill the
 * outgoing message.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.InputStatusManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.InputStatusInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.PublishTemplateFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("PublishNoticeFragment")
public class PublishNoticeFragment extends PublishTemplateFragment
		implements PickerBase.PickerListener {

	private EditText titleEdit;

	private TextView membersText;
	/**
	 * When true no receiver list is attached to the message; onActivityResult resets it to true
	 * whenever the picker returns no usable selection.
	 */
	private boolean selectAll = true;
	/**
	 * Stays null until the member picker returns a parsable list; onClick passes its ids back so
	 * earlier choices appear preselected.
	 */
	private List<GroupRelationInfo> selectedMembers;

	private DateHourPicker datePicker;

	private Date startTime;
	private TextView startTimeText;
	private View startTimeItem;

	private Date endTime;
	private TextView endTimeText;
	private View endTimeItem;
	/**
	 * Set by onClick before the picker opens, so onConfirm knows whether the picked date becomes
	 * startTime or endTime.
	 */
	private boolean selectingStart;

	/**
	 * Acts only on code 1, so any other status leaves the rows as they are; a null or non-positive
	 * time flag hides both rows, e.g. flag 0 gives GONE for start and end.
	 */
	private void updateTimeVisibility(InputStatusInfo inputStatusInfo) {
		if (inputStatusInfo != null) {
			if (inputStatusInfo.getCode() == 1) {
				Integer integer = inputStatusInfo.getTimeFlag();
				boolean timeVisible = (integer != null && integer > 0);
				startTimeItem.setVisibility(timeVisible ? View.VISIBLE : View.GONE);
				endTimeItem.setVisibility(timeVisible ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.publish_notice;
	}

	@Override
    protected int getDraftFlags() {
		return 2;
	}

	@Override
	protected int getTitleResId() {
		return R.string.publish_notice_title;
	}

	@Override
	public void onConfirm() {
		// A null date leaves the picker open and changes nothing.
		Date date = datePicker.getDate();
		if (date == null) {
			return;
		}

		if (selectingStart) {
			// A start later than an already chosen end is rejected; a start equal to the end
			// passes this test.
			if (endTime != null && endTime.before(date)) {
				showShortToastResAlt(R.string.meeting_start_before_end_toast);
				return;
			}
			// Only the start is checked against the current time; the end is checked only against
			// the start.
			Date now = new Date();
			if (date.before(now)) {
				showShortToastResAlt(R.string.meeting_start_before_now_toast);
				return;
			}

			// Hiding happens after validation, so a rejected date keeps the picker open for
			// correction.
			datePicker.hide();

			startTime = date;
			startTimeText.setText(DateUtils.formatDisplayTime(getActivity(), startTime.getTime()));
		} else {
			if (startTime != null) {
				long endLong = date.getTime();
				long startLong = startTime.getTime();
				// Equal times are rejected too, e.g. start 09:00 and end 09:00 shows the toast.
				if (date.before(startTime) || endLong == startLong) {
					showShortToastResAlt(R.string.meeting_end_before_start_toast);
					return;
				}
			}

			datePicker.hide();

			endTime = date;
			endTimeText.setText(DateUtils.formatDisplayTime(getActivity(), endTime.getTime()));
		}
	}

	@Override
    public void onPickerShow(int pickerId) {
		super.onPickerShow(pickerId);
		datePicker.reset();
	}

	@Override
	protected void restoreFromMessage(Message message) {
		super.restoreFromMessage(message);
		String title = message.getTitle();
		if (title != null) {
			titleEdit.setText(title);
		}
	}

	@Override
    protected void dispatchResponse(Response response) {
		// Responses with this request id carry the input status and are not passed to the base
		// class.
		if (response.getRequestInfo().getRequestId() == 5634) {
			updateTimeVisibility((InputStatusInfo) response.getData());
		} else {
			super.dispatchResponse(response);
		}
	}

	@Override
	protected int getHintResId() {
		return R.string.notic_hint;
	}

	@Override
	protected void onMessageReady(@NonNull Message message) {
		// Unlike restoreFromMessage, a null title clears the field here instead of keeping its
		// text.
		String title = message.getTitle();
		titleEdit.setText(StringUtils.emptyIfNull(title));
	}

	@Override
    protected Message buildMessage(boolean check) {
		// The views exist only after onViewCreated; null tells callers nothing could be built.
		if (titleEdit == null) {
			return null;
		}
		String title = titleEdit.getText().toString().trim();
		// With check false an empty title is still accepted and sent.
		if (check) {
			if (StringUtils.isEmpty(title)) {
				showShortToastResAlt(R.string.publish_notice_err_empty_title);
				return null;
			}
		}
		// Start and end time must be set together while the time rows are shown
		if (startTime != null && endTime == null && startTimeItem.getVisibility() == View.VISIBLE) {
			showShortToastResAlt(R.string.meeting_end_time_toast);
			return null;
		} else if (endTime != null && startTime == null && endTimeItem.getVisibility() == View.VISIBLE) {
			showShortToastResAlt(R.string.meeting_start_time_toast);
			return null;
		}
		// The base message is built only after the local checks pass, so these toasts come before
		// any the base class shows.
		Message message = super.buildMessage(check);
		if (message == null) {
			return null;
		}

		message.setTitle(title);

		// When selectAll is false, onActivityResult has left selectedMembers non-null and
		// non-empty, so the loop always adds at least one receiver.
		if (!selectAll) {
			List<MessageReceiver> users = new ArrayList<MessageReceiver>();
			for (GroupRelationInfo info : selectedMembers) {
				MessageReceiver user = new MessageReceiver();
				users.add(user);
				user.setUserId(info.getUserIdAsLong());
				user.setName(info.getName());
				user.setAvatar(info.getAvatar());
				user.setType("cc");
				user.setUserType(info.getUserType());
			}
			message.setReceivers(users);
			message.setReceiverType("1");
		}

		// Times whose rows are hidden are left out even if they were picked earlier.
		if (startTime != null && startTimeItem.getVisibility() == View.VISIBLE) {
			List<MsgTime> msgTimes = new ArrayList<MsgTime>();
			message.setTimes(msgTimes);

			MsgTime startTmObj = new MsgTime();
			startTmObj.setType("start");
			startTmObj.setTime(DateUtils.formatTime(getActivity(), startTime));
			msgTimes.add(startTmObj);
		}

		if (endTime != null && endTimeItem.getVisibility() == View.VISIBLE) {
			// Reuses the list created for the start time, so a message with both times lists start
			// before end.
			List<MsgTime> msgTimes = message.getTimes();
			if (msgTimes == null) {
				msgTimes = new ArrayList<MsgTime>();
				message.setTimes(msgTimes);
			}
			message.setTimes(msgTimes);

			MsgTime time = new MsgTime();
			time.setType("end");
			time.setTime(DateUtils.formatTime(getActivity(), endTime));
			msgTimes.add(time);
		}

		return message;
	}

	@Override
    protected void submitTemplate(int type) {
		if (titleEdit == null) {
			return;
		}
		// The title is required here whatever check flag buildMessage would get.
		if (StringUtils.isEmpty(titleEdit.getText().toString().trim())) {
			showShortToastResAlt(R.string.publish_notice_err_empty_title);
			return;
		}
		super.submitTemplate(type);
	}

	@Override
	protected boolean isResponseCheckEnabled() {
		return true;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();

		// The cached status sets the rows at once; the fresh request later updates them through
		// dispatchResponse, and its listener holds this fragment only weakly.
		InputStatusInfo status = Utility.loadCachedObject(getActivity(), getCurrentUserId(),
				InputStatusManager.getCacheKey(groupNumber), InputStatusInfo.class);
		updateTimeVisibility(status);
		new InputStatusManager(getActivity().getApplicationContext()).requestInputStatus(groupNumber,
				getCurrentUserId(), new WeakRefResponseListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
		// A result that arrives after the fragment is detached is dropped, since the views and
		// getString need an attached fragment.
		if (!isAdded()) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			// Request code 1 matches the member picker started in onClick.
			if (requestCode == 1) {
				if (data != null) {
					String text = data.getStringExtra("text");
					if (!StringUtils.isEmpty(text)) {
						selectAll = data.getBooleanExtra("select_all", false);
						List<GroupRelationInfo> temp = null;
						Type type = new
								TypeToken<ArrayList<GroupRelationInfo>>() {
								}.getType();
						// A parse failure is logged and leaves temp null, which falls through to
						// the all-members branch below.
						try {
							temp = JsonUtils.getGson().fromJson(text, type);
						} catch (Exception e) {
							LogUtils.error("PublishNoticeFragment", "at fromJson error", e);
						}
						selectedMembers = temp;
						// E.g. three members with select_all false show the count format with 3;
						// an empty or null list shows all members and forces selectAll back to
						// true.
						if (!selectAll && selectedMembers != null && !selectedMembers.isEmpty()) {
							membersText.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));
						} else {
							membersText.setText(R.string.publish_notice_members_all);
							selectAll = true;
						}
						return;
					}
				}
				// An OK result without a text extra clears any earlier selection.
				selectedMembers = null;
				membersText.setText(R.string.publish_notice_members_all);
				selectAll = true;
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCancel() {

		if (datePicker != null) {
			datePicker.hide();
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.item) {
			ArrayList<String> contactIds = null;
			// A user id that appears twice in the selection is passed only once.
			if (selectedMembers != null && !selectedMembers.isEmpty()) {
				contactIds = new ArrayList<String>();
				for (GroupRelationInfo info : selectedMembers) {
					String userId = info.getUserId();
					if (!contactIds.contains(userId)) {
						contactIds.add(userId);
					}
				}
			}
			Intent intent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), true, contactIds, null);
			GroupMembers.setSelectMode(intent, 6);
			GroupMembers.setSelectAll(intent, selectAll);
			startActivityForResult(intent, 1);
		} else if (id == R.id.start_time) {
			selectingStart = true;
			// The start defaults to now; the end defaults to the chosen end, then the start, and
			// otherwise passes null to the picker.
			Date initDate = startTime == null ? new Date() : startTime;
			datePicker.setTitleText(getString(R.string.publish_school_notice_start_time));
			datePicker.setDate(initDate);
			datePicker.show();
		} else if (id == R.id.end_time) {
			selectingStart = false;
			Date initDate = endTime;
			if (initDate == null) {
				initDate = startTime;
			}
			datePicker.setTitleText(getString(R.string.publish_school_notice_end_time));
			datePicker.setDate(initDate);
			datePicker.show();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LinearLayout container = (LinearLayout) view.findViewById(R.id.content);
		addSignatureItem(container, 1);

		final View titleLine =  view.findViewById(R.id.input_line);
		UIAction.setBackground(titleLine, R.drawable.bg_input_line_divider);

		titleEdit = (EditText) view.findViewById(R.id.notice_title);
		titleEdit.setHint(R.string.questionnaire_title);

		final View noticeObj = view.findViewById(R.id.notice_obj);
		membersText = (TextView) noticeObj.findViewById(R.id.value);
		TextView text = (TextView) noticeObj.findViewById(R.id.key);
		text.setText(R.string.publish_notice_members);
		membersText.setText(R.string.publish_notice_members_all);
		noticeObj.setOnClickListener(this);
		noticeObj.setVisibility(View.GONE);

		startTimeText = UIAction.setupItem(view, R.id.start_time, R.string.publish_school_notice_start_time, this, R.string.v_screen_time_hint);
		endTimeText = UIAction.setupItem(view, R.id.end_time, R.string.publish_school_notice_end_time, this, R.string.v_screen_time_hint);
		// The enclosing rows, not the text views, are what updateTimeVisibility hides and
		// buildMessage checks.
		startTimeItem = UIAction.findParentById(startTimeText, R.id.item);
		endTimeItem = UIAction.findParentById(endTimeText, R.id.item);

		datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
		datePicker.setPickerEventListener(this);
		// The picker includes the hour, so start and end can differ within the same day.
		datePicker.setHourEnabled(true);
	}
}

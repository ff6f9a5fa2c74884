/*
 * Builds the form for publishing a marquee text and turns its input into a Message. onViewCreated
 * hides the parent's attachment buttons and wires the audience, start-time and end-time rows.
 * onClick opens either the audience selection screen or the shared DateHourPicker, and the picker
 * reports back through onConfirm, which uses isSelectingStartTime to decide whether startTime or
 * endTime receives the picked date. The audience result is parsed into three GroupSelectResult
 * fields, and buildMessage later turns these into receivers and a range text, together with the
 * required sign and the optional times. onActivityCreated loads group info, and handleResponse
 * shows or hides the title confirm button depending on the returned code.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.architecture.publish_to_vscreen.SelectPublishToVscreenFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelectResult;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentListFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 发布跑马灯
 */
@FragmentName("PublishMarqueeMessageFragment")
public class PublishMarqueeMessageFragment extends PublishMessageFragment implements PickerBase.PickerListener {

    private String title;
    private TextView startTimeText;
    private TextView endTimeText;
    private EditText signInput;
    private DateHourPicker datePicker;
    /**
     * Set by onClick just before the picker is shown, so that onConfirm knows which bound the
     * picked date belongs to.
     */
    private boolean isSelectingStartTime;
    /**
     * Both stay null until picked; once startTime is set, buildMessage also requires endTime.
     */
    private Date startTime;
    private Date endTime;

    private TextView membersText;

    /**
     * Selections returned by the audience screen. Each stays null until that screen returns, or
     * when its result lacks the matching extra; a null selection counts as the whole range.
     */
    private GroupSelectResult classSelection;
    private GroupSelectResult groupSelection;
    private GroupSelectResult placeSelection;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments may be absent, in which case title stays null and getTitle returns an empty
        // string instead.
        if (args != null) {
            title = args.getString("title");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only text input is used here, so the parent layout's image, face, mention, tag, record,
        // file and apps buttons are hidden.
        view.findViewById(R.id.pick_image).setVisibility(View.GONE);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);

        // The sign field sits inside the sign row, so it is looked up within that row.
        signInput = (EditText) view.findViewById(R.id.sign).findViewById(R.id.sign_value);

        View membersItem = view.findViewById(R.id.members);
        UIAction.setItemTitle(membersItem, R.string.publish_marquee_message_to);
        membersText = (TextView) membersItem.findViewById(R.id.value);
        // Starts with the all-range text, and onClick's callback switches back to it whenever the
        // selection count drops to 0.
        membersText.setText(R.string.publish_vscreen_rang_all);

        View startTimeItem = view.findViewById(R.id.start_time_item);
        UIAction.setItemTitle(startTimeItem, R.string.meeting_start_time);
        UIAction.setItemHint(startTimeItem, R.string.v_screen_time_hint);
        startTimeText = (TextView) startTimeItem.findViewById(R.id.value);
        startTimeItem.setOnClickListener(this);

        View endTimeItem = view.findViewById(R.id.end_time_item);
        UIAction.setItemTitle(endTimeItem, R.string.meeting_end_time);
        UIAction.setItemHint(endTimeItem, R.string.v_screen_time_hint);
        endTimeText = (TextView) endTimeItem.findViewById(R.id.value);
        endTimeItem.setOnClickListener(this);
        datePicker = (DateHourPicker)view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // Future dates must be selectable, because onConfirm refuses any start time earlier than
        // now.
        datePicker.setSelectFutureEnabled(true);

        String type = this.getGroupType();
        if ("5".equals(type)) {
            view.findViewById(R.id.footer).setVisibility(View.GONE);
        }
        // For group types "1" and "2" the audience row is hidden, and buildMessage also skips
        // receivers for those types. For any other type, the row opens the selection screen
        // through onClick.
        if ("1".equals(type) || "2".equals(type)) {
            view.findViewById(R.id.members).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.members).setOnClickListener(this);
        }
        EditText inputEdit = this.getInputEdit();
        inputEdit.setHint(R.string.publish_marquee_message_hint_content);
        // Caps the message body at 200 through Utility.LengthFilter.
        inputEdit.setFilters(new InputFilter[]{new Utility.LengthFilter(getActivity(), 200)});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_marquee_message;
    }

    @Override
    protected String getTitle() {
        return StringUtils.emptyIfNull(title);
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.members: {
                // Passes the ids of the current class, group and place selections so the selection
                // screen can start from them. A selection that is null or has empty data is sent
                // as null; the request code is 1.
                startActivityForResultWithCallback(SelectPublishToVscreenFragment.createIntent(getActivity(),
                        messageType, getGroupId(),
                        classSelection != null && Utility.isNotEmpty((Collection<?>) classSelection.data) ?
                                Utility.getGroupIds(classSelection.data) : null,
                        groupSelection != null && Utility.isNotEmpty((Collection<?>) groupSelection.data) ?
                                Utility.getGroupIds(groupSelection.data) : null,
                        placeSelection != null && Utility.isNotEmpty((Collection<?>) placeSelection.data) ?
                                Utility.getGroupIds(placeSelection.data) : null
                ), 1, new ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        Gson gson = JsonUtils.getGson();
                        classSelection = parseSelection(data, gson, "class_is_open_anonymous");
                        groupSelection = parseSelection(data, gson, "end_class_initiative ");
                        placeSelection = parseSelection(data, gson, "in_class_select_stu_push ");

                        // Sums entries across the three selections. For example, 2 classes, 0
                        // groups and 3 places show 5 through select_obj_fmt, while a total of 0
                        // restores the all-range text.
                        int count = 0;
                        count = countTargets(classSelection, count);
                        count = countTargets(groupSelection, count);
                        count = countTargets(placeSelection, count);
                        if (count == 0) {
                            membersText.setText(R.string.publish_vscreen_rang_all);
                        } else {
                            membersText.setText(getString(R.string.select_obj_fmt, count));
                        }
                    }
                });
                break;
            }
            case R.id.start_time_item: {
                isSelectingStartTime = true;
                datePicker.setTitleText(getString(R.string.meeting_start_time));
                // The picker opens at the current time when no start has been chosen yet,
                // otherwise at the previous start.
                if (startTime == null) {
                    datePicker.setDate(new Date());
                } else {
                    datePicker.setDate(startTime);
                }
                datePicker.show();
                break;
            }
            case R.id.end_time_item: {
                isSelectingStartTime = false;
                // An end time cannot be picked before a start time exists; the toast is shown and
                // the picker stays hidden.
                if (startTime == null) {
                    showShortToastResAlt(R.string.meeting_start_time_toast);
                    return;
                }
                // The end picker opens at the previous end time, or at the start time when no end
                // has been chosen yet.
                Date date = endTime;
                if (date == null) {
                    date = startTime;
                }
                datePicker.setTitleText(getString(R.string.meeting_end_time));
                datePicker.setDate(date);
                datePicker.show();
                break;
            }
            default:
                // Clicks on any other view, including the title buttons, are left to the parent
                // fragment.
                super.onClick(v);
                return;
        }
    }

    /**
     * Adds the selection's size to the running count and returns it; a null selection or one with
     * empty data leaves the count unchanged.
     */
    private int countTargets(GroupSelectResult selection, int count) {
        if (selection != null && Utility.isNotEmpty(selection.data)) {
            count += selection.data.size();
        }
        return count;
    }

    /**
     * Decodes the JSON string extra stored under name into a GroupSelectResult, or returns null
     * when that extra is absent. data is dereferenced directly, so it must be non-null.
     */
    private GroupSelectResult parseSelection(Intent data, Gson gson, String name) {
        if (data.hasExtra(name)) {
            return gson.fromJson(data.getStringExtra(name), GroupSelectResult.class);
        }
        return null;
    }

    @Override
    public void onConfirm() {
        // A null date from the picker is ignored, and the picker stays open.
        Date time = datePicker.getDate();
        if (time == null) {
            return;
        }
        if (isSelectingStartTime) {
            // A start after the chosen end is refused, and so is a start earlier than now. On any
            // refusal the picker stays open so another date can be picked. A start equal to the
            // end passes here but is refused later by buildMessage.
            if(endTime != null && endTime.before(time)) {
                showShortToastResAlt(R.string.meeting_start_before_end_toast);
                return;
            }
            if (new Date().after(time)) {
                showShortToastResAlt(R.string.meeting_start_before_now_toast);
                return;
            }
            datePicker.hide();
            startTime = time;
            startTimeText.setText(DateUtils.formatDisplayTime(getActivity(), startTime.getTime()));
            // Once a start exists, the end row's hint changes to prompt for the end time.
            endTimeText.setHint(R.string.hint_should);

        } else {
            // Only an end strictly before the start is refused here; an equal end is accepted now
            // and rejected in buildMessage.
            if (startTime != null && time.before(startTime)) {
                showShortToastResAlt(R.string.meeting_end_before_start_toast);
                return;
            }
            datePicker.hide();
            endTime = time;
            endTimeText.setText(DateUtils.formatDisplayTime(getActivity(), endTime.getTime()));
        }
    }

    @Override
    public void onCancel() {
        // The picker may not exist yet if cancel arrives before the view is created.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onPickerShow(int sel) {
        super.onPickerShow(sel);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    protected void handleResponse(Response r) {
        int id = r.getRequestInfo().getRequestId();
        if (id == 5635) {
            Object response = r.getData();
            if (response == null) {
                return;
            }

            BaseResp resp = (BaseResp) response;
            if (resp.getCode() == 1) {
                UIAction.showTitleRightButton(getView(), R.drawable.ic_ok, PublishMarqueeMessageFragment.this);
            } else if (resp.getCode() == 16) {
                ViewUtil.hideViews(getView(), new int[]{R.id.title_right_img_btn});
            }
        } else {
            super.handleResponse(r);
        }
    }

    @Override
    protected Message buildMessage(boolean checkEmpty) {
        Date startTime = this.startTime;
        if (startTime != null) {
            if (endTime != null) {
                // Equal times, for example both 10:00, are refused here even though onConfirm
                // allowed them. A start time without an end time is refused as well. When no start
                // time is set, no time check runs and no times are attached.
                if (startTime.equals(endTime) || endTime.before(startTime)) {
                    showShortToastResAlt(R.string.meeting_end_before_start_toast);
                    return null;
                }
            } else {
                showShortToastResAlt(R.string.meeting_end_time_toast);
                return null;
            }
        }
        String sign = signInput.getText().toString().trim();
        if (StringUtils.isEmpty(sign)) {
            showShortToastResAlt(R.string.publish_marquee_message_err_empty_sign);
            return null;
        }

        // A null from the parent's own checks is passed straight through, after the local checks
        // have already passed.
        final Message message = super.buildMessage(checkEmpty);
        if (message == null) {
            return null;
        }
        MessageContent mc = new MessageContent();
        mc.setSign(sign);
        // The JSON is written now with the sign only, and rewritten below once the range text is
        // known.
        message.setMsgJson(mc.toJson());
        message.setMsgType("4");

        String type = getGroupType();

        // Range text and receivers only apply outside group types "1" and "2".
        if (!"1".equals(type) && !"2".equals(type)) {
            String content;
            // A selection that is null or flagged selectAll counts as the full range. Only when
            // all three qualify does the message stay public with the all-range text.
            if ((placeSelection == null || placeSelection.selectAll) &&
                    (groupSelection == null || groupSelection.selectAll) &&
                    (classSelection == null || classSelection.selectAll)) {
                content = getString(R.string.publish_v_screen_rang_fmt,
                        getString(R.string.publish_vscreen_rang_all));
            } else {
                // Otherwise the message is marked private and receivers are listed places first,
                // then classes, then groups. Their names are joined to form the range text.
                message.setIsPrivate("1");

                List<MessageReceiver> to = FragmentListFactory.newArrayList();
                if (placeSelection != null) {
                    to.addAll(toMemberList(placeSelection.data, "place"));
                }

                if (classSelection != null) {
                    to.addAll(toMemberList(classSelection.data, "class"));
                }

                if (groupSelection != null) {
                    to.addAll(toMemberList(groupSelection.data, "group"));
                }

                message.setToUsers(to);
                content = getString(R.string.publish_v_screen_rang_fmt, joinMemberNames(to));
            }
            mc.setRangeText(content);
            message.setMsgJson(mc.toJson());
        }

        // endTime is non-null here, because the check at the top returns early when a start has no
        // end.
        if (startTime != null) {
            ArrayList<MsgTime> times = new ArrayList<MsgTime>();

            MsgTime msgTime = new MsgTime();
            msgTime.setType("start");
            msgTime.setTime(DateUtils.formatTime(getActivity(), startTime));
            times.add(msgTime);

            msgTime = new MsgTime();
            msgTime.setType("end");
            msgTime.setTime(DateUtils.formatTime(getActivity(), endTime));
            times.add(msgTime);

            message.setTimes(times);

        }
        return message;
    }

    /**
     * Maps each entry to a receiver of type "cc", with function ("place", "class" or "group") as
     * its category. Null or empty data yields an empty list.
     */
    private List<MessageReceiver> toMemberList(List<GroupInfo> data, String function) {
        List<MessageReceiver> to = FragmentListFactory.newArrayList();
        if (Utility.isNotEmpty(data)) {
            MessageReceiver m;
            for (GroupBaseInfo g : data) {
                m = new MessageReceiver();
                to.add(m);
                m.setId(g.getId());
                m.setName(g.getName());
                m.setType("cc");
                m.setCategory(function);
            }
        }
        return to;
    }

    /**
     * Joins receiver names with "、" and drops the trailing separator. For example, names A and B
     * give "A、B". A null or empty list gives an empty string.
     */
    private String joinMemberNames(List<MessageReceiver> members) {
        StringBuilder sb = new StringBuilder();
        if (Utility.isNotEmpty((Collection<?>) members)) {
            for (MessageReceiver name : members) {
                sb.append(name.getName()).append("、");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            if (sb.length() == 0) {
                sb.append("");
            }
        }
        return sb.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Requests group info once the activity exists. The reply arrives through the listener
        // from createResponseListener, after ensureHandler has run.
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        GroupManager logic = new GroupManager(getAppContext());
        logic.loadGroupInfo(groupNumber, getCurrentUserId(), createResponseListener());
    }
}

/*
 * Lets the user compose a video-meeting message: a meeting name, a start time chosen with the
 * DateHourPicker in the layout, and attendees chosen on the GroupMembers screen. onViewCreated
 * binds the text fields and the picker, and onClick, onConfirm, onCancel and buildMessage all use
 * them, so it has to run first. The picker callbacks write startTime and its label, and the
 * member-picker result (request code 1) writes members and selectAll. buildMessage reads name,
 * members and startTime and returns null as soon as any check fails.
 */
package cn.soldalix.architecture.video_meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements PickerBase.PickerListener so that the embedded date picker reports confirm and cancel
 * back to this fragment.
 */
@FragmentName("PublishVideoMeetingFragment")
public class PublishVideoMeetingFragment extends PublishMessageFragment implements PickerBase.PickerListener {

    private EditText nameEdit;


    private TextView startTimeText;
    private TextView personText;


    /**
     * Null until the user confirms a date in the picker; buildMessage passes it to
     * validateNotEmpty before using it.
     */
    private Date startTime;


    /**
     * Parsed from the "text" extra of the member-picker result; it is set to null when that result
     * has no Intent or an empty "text" extra.
     */
    private List<GroupRelationInfo> members;
    private DateHourPicker datePicker;
    /**
     * Becomes true when the member result has no data, an empty "text" extra, the select_all flag,
     * or a list that parses to null or empty.
     */
    private boolean selectAll; // 是否选的全部

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId() {
        return R.layout.publish_video_meeting_fragment;
    }



    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTitleResId() {
        return R.string.publish_video_meeting;
    }

    @Override
    public void onConfirm() {
        // Only a non-null date replaces startTime and its label, so confirming with no date keeps
        // the previous choice; the picker hides either way.
        Date date = datePicker.getDate();
        if (date != null) {
            startTime = date;
            startTimeText.setText(DateUtils.formatDateTime(getActivity(), startTime.getTime()));
        }
        datePicker.hide();
    }



    @Override
    public void onPickerShow(int panel) {
        // Whenever the base class shows one of its panels, the date picker is dismissed. The null
        // check covers calls made before onViewCreated has bound the picker.
        super.onPickerShow(panel);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    /**
     * 构造发送的消息
     */
    @Override
    protected Message buildMessage(boolean isShow) {
        // The base class builds the common message; a null from it aborts the whole build.
        Message message = super.buildMessage(isShow);
        String name = nameEdit.getText().toString();

        // The checks short-circuit in order: name, then members, then start time. Only the first
        // failing check runs, and the method returns null.
        if (message == null || validateNotEmpty(name, 0, R.string.meeting_name)
                || validateNotEmpty(members, 1, R.string.video_meeting_person)
                || validateNotEmpty(startTime, 1, R.string.meeting_start_time)
        ) {
            return null;
        } else {
            message.setTitle(name);
            // The message is always sent with isPrivate "1" and with the attendees as receivers
            // built from members with the "cc" argument.
            message.setIsPrivate("1");
            message.setToUsers(MessageReceiver.fromRelations(members, "cc"));
            // The message carries exactly one MsgTime, of type "start", holding the start time
            // formatted by DateUtils.formatTime.
            ArrayList<MsgTime> timeList = new ArrayList<MsgTime>();
            MsgTime msgTime = new MsgTime();
            msgTime.setType("start");
            msgTime.setSetTime(DateUtils.formatTime(getActivity(), startTime));
            timeList.add(msgTime);
            message.setTimes(timeList);
            return message;
        }
    }

    /**
     * Activity 返回结果时调用
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go to the base class unchanged, so a cancelled member pick leaves members
        // and the label as they were.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1: {
                // With no result Intent, the attendee label shows "all members" and members is
                // cleared.
                if (data == null) {
                    members = null;
                    personText.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }
                // This local shadows the field; the "text" extra holds a JSON list that is parsed
                // into GroupRelationInfo objects below.
                String members = data.getStringExtra("text");

                if (StringUtils.isEmpty(members)) {
                    this.members = null;
                    personText.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }
                selectAll = data.getBooleanExtra("select_all", false);
                this.members = Utility.parseJsonList(members, GroupRelationInfo.class);
                // The select_all flag, or a list that parses to null or empty, also falls back to
                // the "all members" label; in that case the parsed list stays in the field.
                if (selectAll || this.members == null || this.members.isEmpty()) {
                    personText.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }

                if (this.members == null || this.members.isEmpty()) {
                    personText.setText("");
                } else {
                    // Otherwise the label shows the count, e.g. three chosen members format
                    // publish_notice_members_fmt with 3.
                    personText.setText(getString(R.string.publish_notice_members_fmt, this.members.size()));
                }

                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }


    /**
     * 点击事件的处理。当点击View是调用
     *
     * @param view 被点击的View
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.video_meeting_start_time_item:  // 选择开始时间
                datePicker.show();
                break;
            case R.id.video_meeting_person_item: {   // 选择参会人员
                // Collects the user ids already chosen, without duplicates, and passes them to
                // GroupMembers.createIntent; e.g. members with ids A, B, A give [A, B]. The list
                // stays null when nothing has been chosen.
                ArrayList<String> list = null;
                if (members != null && !members.isEmpty()) {
                    list = new ArrayList<String>();
                    for (GroupRelationInfo name : members) {
                        String userId = name.getUserId();
                        if (!list.contains(userId)) {
                            list.add(userId);
                        }
                    }
                }
                Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true, list, null);
                GroupMembers.setType(intent, 6);
                GroupMembers.setMultiChoice(intent, true);
                GroupMembers.setSelectAllEnabled(intent, true);
                // Request code 1 here must match case 1 in onActivityResult, where the chosen
                // members come back.
                startActivityForResult(intent, 1);
                break;
            }
            default:
                super.onClick(view);
        }
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameEdit = (EditText) UIAction.setupEditTextItem(view, R.id.video_meeting_name_item, R.string.meeting_name);


        startTimeText = UIAction.setupTextItem(view, R.id.video_meeting_start_time_item, R.string.meeting_start_time, this, false);



        personText = UIAction.setupTextItem(view, R.id.video_meeting_person_item, R.string.video_meeting_person, this, false);

        // The picker starts at the current time. Registering this fragment as its listener is what
        // routes onConfirm and onCancel here.
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
    }

    /**
     * 获取摘要的提示资源ID
     *
     * @return 摘要的提示资源ID
     */
    @Override
    protected int getHintResId() {
        return R.string.meeting_summary;
    }
}

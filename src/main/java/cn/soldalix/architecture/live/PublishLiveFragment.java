/*
 * Collects a live session's name, start time, place, recipients and optional cover image, and
 * turns them into a Message through the buildMessage override of PublishMessageFragment. Clicking
 * a row opens a picker with request code 1 (members), 2 (groups), 3 (place) or 4 (cover image),
 * and onActivityResult stores each result in the fields that buildMessage reads later. The start
 * time comes from the embedded DateHourPicker through onConfirm. When a cover is chosen but has no
 * uploaded URL yet, buildMessage starts an upload and returns null; onMediaUploaded stores the URL
 * and calls submit() again, and that second pass builds the message.
 */
package cn.soldalix.architecture.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.MediaUploadInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@FragmentName("PublishLiveFragment")
public class PublishLiveFragment extends PublishMessageFragment implements PickerBase.PickerListener, MediaUploader.MediaUploadCallback {

    private EditText nameInput;
    private TextView startTimeView;
    private TextView placeView;
    private TextView personView;
    private DateHourPicker datePicker;

    /**
     * Local path of the chosen cover, set by request code 4; it is also the key used to read the
     * upload result.
     */
    private String coverPath;
    private String schoolId;
    /**
     * Null until a place is chosen; choosing the fixed row in SelectPlaceFragment gives 0.
     */
    private Long placeId;
    private Date startTime;
    /**
     * When true, buildMessage sets no explicit receivers and does not mark the message private.
     */
    private boolean selectAll;

    /**
     * Only one list feeds validation: groupList when groupType is "5", memberList otherwise.
     */
    private List<GroupRelationInfo> memberList;
    private List<GroupInfo> groupList;

    /**
     * Sets the label and the field that buildMessage checks, so the two always change together.
     */
    private void showStartTime(Date date) {
        startTimeView.setText(DateUtils.formatDisplayTime(getActivity(), date.getTime()));
        startTime = date;
    }

    /**
     * The local path is both key and value, so onMediaUploaded can look the result up by coverPath.
     */
    private void uploadFile(String path) {
        HashMap<String, String> filePathMap = new HashMap<>(1);
        filePathMap.put(path, path);
        new MediaUploader(getActivity(), this, filePathMap, this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.publish_live_fragment;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_live_title;
    }

    @Override
    public void onConfirm() {
        // A date earlier than now is rejected and the method returns before hide(), so the picker
        // stays open; a null date closes the picker and keeps the previous start time.
        Date current = new Date();
        Date date = datePicker.getDate();
        if (date != null) {
            if (date.before(current)) {
                showShortToast(getString(R.string.start_time_toast));
                return;
            }
            showStartTime(date);
        }
        datePicker.hide();
    }

    /**
     * Uploaded cover URL; it is reset to null whenever a new image is picked, so the next submit
     * uploads again.
     */
    public String cover;

    @Override
    public void onMediaUploaded(HashMap<String, MediaUploadInfo.MediaUploadResult> result) {
        dismissLoadingDialog();
        cover = result.get(coverPath).getUrl();
        // Runs the publish path again; cover is now non-empty, so buildMessage passes the upload
        // check and builds the message.
        submit();
    }

    @Override
    public void onPickerShow(int status) {
        super.onPickerShow(status);
        if (datePicker != null) {
            // Closes the date picker so it is never open together with another picker.
            datePicker.dismiss();
        }
    }

    @Override
    protected Message buildMessage(boolean set) {
        Message message = super.buildMessage(set);
        // Null from the base class means its own checks failed, so none of the checks below run.
        if (message == null) {
            return null;
        }
        String name = nameInput.getText().toString();
        // Each check returns null on the first empty field, in the order name, place, start time,
        // recipients, so only one field is reported at a time.
        if (validateNotEmpty(name, 0, R.string.live_name_hint)) {
            return null;
        }
        if (validateNotEmpty(placeId, 1, R.string.live_place)) {
            return null;
        }
        if (validateNotEmpty(startTime, 1, R.string.meeting_start_time)) {
            return null;
        }
        // Group-type "5" sends to groups; any other type sends to individual members.
        List<?> list = "5".equals(groupType) ? groupList : memberList;
        if (validateNotEmpty(list, 1, R.string.video_meeting_person)) {
            return null;
        }
        // A cover is picked but not yet uploaded. Start the upload and stop here; onMediaUploaded
        // calls submit() again.
        if (StringUtils.isNotEmpty(coverPath) && StringUtils.isEmpty(cover)) {
            showLoadingMessage(R.string.submitting_data);
            uploadFile(coverPath);
            return null;
        }
        // Receivers come from both lists, each with send type "cc"; with selectAll set, toUsers is
        // left as the base class built it.
        if (!selectAll) {
            List<MessageReceiver> receivers = new ArrayList<>();
            if (memberList != null && !memberList.isEmpty()) {
                for (GroupRelationInfo info : memberList) {
                    MessageReceiver receiver = new MessageReceiver();
                    receivers.add(receiver);
                    receiver.setId(info.getUserIdAsLong());
                    receiver.setName(info.getName());
                    receiver.setAvatar(info.getAvatar());
                    receiver.setSendType("cc");
                    receiver.setType(info.getUserType());
                }
            }

            // 群组类型
            if (groupList != null && !groupList.isEmpty()) {
                for (GroupInfo info : groupList) {
                    String type = info.getType();
                    // Groups of type "3" or "4" are skipped, the same filter onActivityResult uses
                    // when counting groups for the label.
                    if ("3".equals(type) || "4".equals(type)) {
                        continue;
                    }
                    MessageReceiver receiver = new MessageReceiver();
                    receivers.add(receiver);
                    receiver.setId(info.getId());
                    receiver.setName(info.getName());

                    receiver.setSendType("cc");

                    if ("2".equals(info.getType())) { // 班级
                        receiver.setType("class");
                    } else { // 群组
                        receiver.setType("group");
                    }
                }
            }
            message.setToUsers(receivers);
            message.setIsPrivate("1");
        }
        // The payload holds place id, name, start time in server format, and the cover URL, which
        // is null when no cover was picked.
        MessageContent mc = new MessageContent();
        mc.placeId = placeId;
        mc.setName(name);
        mc.startTime = DateUtils.formatServerTime(getActivity(), startTime);
        mc.cover = cover;
        message.setMsgJson(mc.toJson());
        return message;
    }

    @Override
    public void onUploadFailed() {
        // cover stays empty after a failure, so the next submit retries the upload.
        showShortToastResAlt(R.string.action_failed);
        dismissLoadingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK go to the superclass, whatever their request code.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Member picker result; missing data, empty text, an unparsable or empty list, or the
            // select_all flag all mean every member. For example, three parsed members with
            // select_all false show the count 3 through publish_notice_members_fmt.
            case 1: {
                if (data == null) {
                    memberList = null;
                    personView.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    break;
                }

                String m = data.getStringExtra("text");
                if (StringUtils.isEmpty(m)) {
                    memberList = null;
                    personView.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    break;
                }

                selectAll = data.getBooleanExtra("select_all", false);
                memberList = Utility.parseJsonList(m, GroupRelationInfo.class);

                if (selectAll || memberList == null || memberList.isEmpty()) {
                    personView.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    break;
                }

                if (memberList != null && !memberList.isEmpty()) {
                    personView.setText(getString(R.string.publish_notice_members_fmt, memberList.size()));
                } else {
                    personView.setText("");
                }
                break;
            }
            // Group picker result. Empty text keeps the previous selection; an empty parsed list
            // clears the label but leaves groupList unchanged.
            case 2: {
                String m = data.getStringExtra("text");
                if (StringUtils.isEmpty(m)) {
                    return;
                }
                List<GroupInfo> list = Utility.parseJsonList(m, GroupInfo.class);
                if (Utility.isEmpty(list)) {
                    personView.setText("");
                    return;
                }
                groupList = list;

                // groupList is already replaced at this point, even when select_all is set.
                selectAll = data.getBooleanExtra("select_all", false);

                if (selectAll) {
                    personView.setText(R.string.all);
                    return;
                }

                // Counts only groups that buildMessage will send to: groups of types "2", "3" and
                // "1" give a count of 2, and a count of 0 blanks the label.
                int count = 0;
                for (GroupInfo info : list) {
                    String type = info.getType();
                    if ("3".equals(type) || "4".equals(type)) {
                        continue;
                    }
                    count++;
                }

                if (count > 0) {
                    personView.setText(getString(R.string.publish_school_notice_members_fmt, count));
                    return;
                }
                personView.setText("");
                break;
            }
            // Place result from SelectPlaceFragment; a missing id extra reads as 0.
            case 3: {
                if (data != null) {
                    placeId = data.getLongExtra("id", 0);
                    String name = data.getStringExtra("name");
                    placeView.setText(StringUtils.nullToEmpty(name));
                }
                break;
            }
            case 4: {
                if (data == null) {
                    return;
                }
                String[] paths = data.getStringArrayExtra("selected_paths");
                if (paths == null || paths.length < 1) {
                    return;
                }
                // Only the first selected path is used, and cover is cleared so the new image is
                // uploaded on submit.
                coverPath = paths[0];
                cover = null;
                if (StringUtils.isEmpty(coverPath)) {
                    return;
                }
                // Shows a local preview; the upload is delayed until submit.
                ImageLoader.loadLocalImage(getActivity(), coverPath, iconView);
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onClick(View v) {
        int i = v.getId();
        Intent intent;
        if (i == R.id.start_time_item) {
            datePicker.show();
            return;
        } else if (i == R.id.icon_item) {
            intent = SelectImages.newIntent(getActivity());
            SelectImages.setMaxCount(intent, 1);
            SelectImages.setCropEnabled(intent, true);
            startActivityForResult(intent, 4);
            return;
        } else if (i == R.id.live_place_item) {
            intent = SelectPlaceFragment.newIntent(getActivity(), schoolId, groupNumber);
            startActivityForResult(intent, 3);
            return;
        } else if (i == R.id.person_item) {
            // The ids of groups already picked go to the picker without duplicates; the list stays
            // null when nothing was picked, and that null check is also passed as the third
            // argument.
            if ("5".equals(groupType)) {
                ArrayList<Integer> ids = null;
                if (groupList != null) {
                    ids = new ArrayList<Integer>();
                    for (GroupInfo info : groupList) {
                        // Narrows each group id to an int for the picker's list.
                        Integer id = info.getId().intValue();
                        if (ids.contains(id)) {
                            continue;
                        }
                        ids.add(id);
                    }
                }

                intent = NormalActivity.newGroupSelectIntent(getActivity(), groupNumber, ids == null);
                intent.putExtra("is_selected", ids);

                startActivityForResult(intent, 2);
            } else {
                // The user ids of members already picked go to the picker without duplicates; the
                // list is null when none are picked.
                ArrayList<String> ids = null;
                if (memberList != null && !memberList.isEmpty()) {
                    ids = new ArrayList<String>();
                    for (GroupRelationInfo info : memberList) {
                        String id = info.getUserId();
                        if (!ids.contains(id)) {
                            ids.add(id);
                        }
                    }
                }

                intent = GroupMembers.newIntent(getActivity(), groupId, groupNumber, groupName, true, ids, null);
                GroupMembers.setSelectType(intent, 6);
                GroupMembers.setMultiSelect(intent, true);
                GroupMembers.setShowSelectAll(intent, true);
                startActivityForResult(intent, 1);
            }
            return;
        }
        super.onClick(v);
    }

    @Override
    protected int getHintResId() {
        return R.string.home_work_manage_input_tip;
    }

    private ImageView iconView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up by groupNumber before the views exist; it is later passed to
        // SelectPlaceFragment to scope the place list.
        schoolId = ContentHelper.ContentRecord.getSchoolId(getActivity(), groupNumber);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.icon_item).setOnClickListener(this);
        iconView = view.findViewById(R.id.icon);
        nameInput = (EditText) UIAction.initEditItem(view, R.id.live_name_item, R.string.live_name_hint, false);
        startTimeView = UIAction.initClickItem(view, R.id.start_time_item, R.string.meeting_start_time, this, false);
        placeView = UIAction.initClickItem(view, R.id.live_place_item, R.string.live_place, this, false);
        personView = UIAction.initClickItem(view, R.id.person_item, R.string.video_meeting_person, this, false);
        datePicker = view.findViewById(R.id.date_picker);
        // The picker opens at the current time, which onConfirm accepts only if it is still not in
        // the past when confirmed.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
    }
}

/*
 * Drives a form for publishing a sign-up message with a title, start and end times, a visible
 * range, an audit flag, and a list of info items that may carry attached questions. onMessageReady
 * fills the form from an existing Message. Click handlers and onActivityResult collect the user's
 * edits. When the user submits or saves a template, prepareUpload first uploads any local files
 * referenced by question or option media and rewrites their ids in place. The shared submitting
 * flag tells the upload callback whether to resume with the superclass submit or submitTemplate.
 * buildMessage then validates the fields and packs times, receivers and an extras JSON into the
 * Message.
 */
package cn.soldalix.architecture.publishentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MediaUploadInfo;
import cn.soldalix.groups.logic.transport.data.MessageExtra;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishTemplateFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 发布报名
 */
@FragmentName("PublishEnterNewFragment")
public class PublishEnterNewFragment extends PublishTemplateFragment implements PickerBase.PickerListener {

    /** 报名主题 */
    private EditText titleEdit;

    /** 报名结束时间 */
    private TextView endDateText;

    /** 报名信息项 */
    private TextView messageText2;

    /** 截止的时间 */
    private Date endDate;

    /** 是否可见范围所有Members */
    private boolean selectAllMembers = true;
    /** 可见范围成员 */
    private TextView visibleRangeText;
    /** 是否审核 */
    private CheckBox auditCheckBox;
    /** 已选择的 可见人 */
    private List<GroupRelationInfo> selectedMembers;
    /** 已选择的 可见组 */
    private List<GroupInfo> selectedGroups;

    /**
     * Single picker shared by the start and end fields; pickingStartDate, set in onClick before
     * show, decides which field onConfirm updates.
     */
    private DateHourPicker datePicker;

    /**
     * Sign-up info items; an entry with id -1 is a marker meaning the attached questions belong to
     * the message.
     */
    private List<MetaData> metaDatas;
    /**
     * Attached questions whose media and option media may point at local files until uploaded.
     */
    private List<QuestionInfo.Question> questions;
    /**
     * Local files handed to the uploader, keyed and valued by the same path.
     */
    private HashMap<String, String> mediaPaths;
    /**
     * Upload results keyed by local path, used to rewrite each matching Media.
     */
    private HashMap<String, MediaUploadInfo.MediaUploadResult> uploadedFiles;

    /** 开始时间 */
    private TextView startDateText;
    /** 开始时间 */
    private Date startDate;

    /** 是否选择开始时间 */
    private boolean pickingStartDate;

    /**
     * Shorthand for the full overload with isFromSearch false.
     */
    public static Intent newIntent(Context context, String groupName, String groupId, String groupType, String groupNumber) {
        return newIntent(context, groupName, groupId, groupType, groupNumber, false);
    }

    /**
     * Hosts this fragment in NormalActivity with the group details, message type "1055" and the
     * is_from_search flag in the extras.
     */
    public static Intent newIntent(Context context, String groupName, String groupId, String groupType, String groupNumber, boolean isFromSearch) {
        Intent intent = NormalActivity.createIntent(context, PublishEnterNewFragment.class);
        NormalActivity.putGroupInfo(intent, groupName, groupId, groupType, groupNumber);
        intent.putExtra("message_type", "1055");
        intent.putExtra("is_from_search", isFromSearch);
        return intent;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.publish_enter;
    }

    @Override
    protected int getTitleResId() {
        return R.string.new_enroll_title;
    }

    @Override
    protected int getHintResId() {
        return R.string.subscriber_info;
    }

    /**
     * Reports content if the superclass does, or if either the title or the end-time text is
     * non-empty; only when both are empty does this part add nothing.
     */
    @Override
    protected boolean hasContent() {
        return super.hasContent() || !(StringUtils.isEmpty(titleEdit.getText().toString())
                && StringUtils.isEmpty(endDateText.getText().toString()));
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    /**
     * True when the current upload was started by submit and false when started by submitTemplate;
     * the upload callback reads it to pick which superclass method to resume.
     */
    boolean submitting;

    /**
     * When prepareUpload returns true, submission is deferred to the upload callback; otherwise
     * the superclass submits at once.
     */
    @Override
    protected void submit() {
        submitting = true;
        if (!prepareUpload()) {
            super.submit();
        }
    }

    /**
     * 设置关闭日期
     */
    private void setEndDate(Date date) {
        this.endDate = date;
        String d = DateUtils.formatDisplayTime(getActivity(), date.getTime());
        endDateText.setText(d);
    }

    /**
     * A chosen time earlier than now shows a toast and returns before dismiss, so the picker stays
     * open for another try; a null date just closes the picker.
     */
    @Override
    public void onConfirm() {
        Date now = new Date();
        Date date = datePicker.getDate();
        if (date != null) {
            if (date.before(now)) {
                showToast(getString(R.string.end_time_toast));
                return;
            } else {
                if (pickingStartDate) {
                    setStartDate(date);
                } else {
                    setEndDate(date);
                }
            }
        }
        datePicker.dismiss();
    }


    @Override
    public void onCancel() {
        datePicker.dismiss();
    }

    /**
     * Hides the date picker whenever the superclass shows one of its own pickers, so only one
     * picker is visible.
     */
    @Override
    public void onPickerShow(int index) {
        super.onPickerShow(index);
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * 收集需要上传的本地文件
     */
    private void collectExistingFiles(List<Media> medias,HashMap<String, String> files) {
        if (medias == null || medias.isEmpty()) {
            return;
        }
        // 收集附件
        for (Media media : medias) {
            // The media file id is treated as a local path; only values naming an existing file
            // are queued, so other ids are left as they are.
            String path = media.getFileIdValue();
            File file = new File(path);
            if (file.exists()) {
                // The same file referenced by several questions or options is uploaded once, since
                // all references share one path key.
                if(!files.containsKey(path)) {
                    files.put(path,path);
                }
            }
        }
    }

    /**
     * 收集问题及选项中的本地文件, 有则开始上传
     *
     * @return 是否有文件需要上传
     */
    private boolean prepareUpload() {
        // Scans every question's media and each option's media into one deduplicated map.
        HashMap<String, String> files = new HashMap<String, String>();
        if (Utility.isNotEmpty(questions)) {
            // The loading dialog shown here is dismissed by the upload callback on failure, or
            // when questions is null by then.
            showLoadingById(R.string.submitting_data, true);
            for (QuestionInfo.Question question : questions) {
                collectExistingFiles(question.getMedias(), files);
                List<QuestionInfo.Option> options = question.getOptions();
                if (options != null && !options.isEmpty()) {
                    for (QuestionInfo.Option option : options) {
                        collectExistingFiles(option.getMedias(), files);
                    }
                }
            }
        }
        // Returning true tells submit or submitTemplate that the upload callback will carry the
        // submission forward.
        if (Utility.isNotEmptyMap(files)) {
            uploadMediaFiles(files);
            return true;
        }
        return false;
    }

    /**
     * Set once uploaded ids have been written back into the question media.
     */
    boolean mediaUploaded;
    /**
     * Stores the path map and starts MediaUploader; results arrive through the callback below.
     */
    private void uploadMediaFiles(HashMap<String, String> files) {
        this.mediaPaths = files;
        // 上传附件
        new MediaUploader(getActivity(), this, mediaPaths, new MediaUploader.MediaUploadCallback() {
            @Override
            public void onMediaUploaded(HashMap<String, MediaUploadInfo.MediaUploadResult> uploadFiles) {
                uploadedFiles = uploadFiles;
                // With no questions there is nothing to rewrite, so the dialog is closed and
                // submission is not resumed.
                if (questions == null) {
                    dismissLoadingDialog();
                } else {
                    for (QuestionInfo.Question question : questions) {
                        List<Media> medias = question.getMedias();
                        if (medias != null && !medias.isEmpty()) {
                            for (Media media : medias) {
                                // Media are matched by their local path; fileId and remark are
                                // replaced in place, so the questions list serialized later by
                                // buildMessage carries the uploaded ids.
                                String path = media.getFileIdValue();
                                if (uploadedFiles != null && uploadedFiles.containsKey(path)) {
                                    MediaUploadInfo.MediaUploadResult result = uploadedFiles.get(path);
                                    if (result != null) {
                                        media.setFileId(result.getFileId());
                                        media.setRemark(result.getRemark());
                                    }
                                }
                            }
                        }
                        List<QuestionInfo.Option> options = question.getOptions();
                        if (options != null && !options.isEmpty()) {
                            for (QuestionInfo.Option option : options) {
                                // Same rewrite for each option's media, reusing the medias
                                // variable.
                                medias = option.getMedias();
                                if (medias != null && !medias.isEmpty()) {
                                    for (Media media : medias) {
                                        String path = media.getFileIdValue();
                                        if (uploadedFiles != null && uploadedFiles.containsKey(path)) {
                                            MediaUploadInfo.MediaUploadResult result = uploadedFiles.get(path);
                                            if (result != null) {
                                                media.setFileId(result.getFileId());
                                                media.setRemark(result.getRemark());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    mediaUploaded = true;
                    // Resumes whichever action started the upload: submit, or submitTemplate with
                    // the value 2.
                    if (submitting) {
                        PublishEnterNewFragment.super.submit();
                    } else {
                        PublishEnterNewFragment.super.submitTemplate(2);
                    }
                }
            }

            @Override
            public void onUploadFailed() {
                // On failure the dialog closes and nothing is submitted; the local paths stay
                // unchanged, so a later submit uploads them again.
                showShortToastResAlt(R.string.action_failed);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Fills the form from an existing message: title, times, audit flag, info items and questions.
     */
    @Override
    protected void onMessageReady(@NonNull Message message) {
        titleEdit.setText(StringUtils.emptyIfNull(message.getTitle()));
        List<MsgTime> times = message.getTimes();
        if (Utility.isNotEmpty(times)) {
            for (MsgTime msgTime : times) {
                String time = msgTime.getSetTime();
                Date date = DateUtils.parseServerTime(getContext(), time);
                // Only type "end" sets the end date; every other type, including null, goes to the
                // start date.
                if ("end".equals(msgTime.getType())) {
                    setEndDate(date);
                } else {
                    setStartDate(date);
                }
            }
        }
        String msgJson = message.getMsgJson();
        if (StringUtils.isNotEmpty(msgJson)) {
            MessageExtra extra = MessageExtra.fromJson(msgJson);

            String flag = extra.getAuditFlag();
            // Only the flag "1" checks the audit box; any other value, including null, unchecks
            // it.
            if ("1".equals(flag)) {
                auditCheckBox.setChecked(true);
            } else {
                auditCheckBox.setChecked(false);
            }


            MessageExtra.MessageExtraContent content = extra.getContent();
            if (content != null) {
                metaDatas = content.getMetaDatas();
                MessageExtra.MessageExtraContent.ExtraQuestions extraQuestions = content.getExtraQuestions();
                if (extraQuestions != null) {
                    // When questions exist, a marker item with id -1 labelled as the other option
                    // is appended, so the item list and buildMessage can tell that questions are
                    // attached.
                    questions = extraQuestions.questions;
                    if (Utility.isNotEmpty(questions)) {
                        MetaData metaData = new MetaData();
                        metaData.setId(-1L);
                        metaData.setKey(getString(R.string.other_option));
                        if (metaDatas == null) {
                            metaDatas = new ArrayList<MetaData>();
                        }
                        metaDatas.add(metaData);
                    }
                }

                if(metaDatas!=null){
                    // The count includes the marker, e.g. three info items plus questions show 4.
                    messageText2.setText(String.format(getString(R.string.item_count_fmt), "" + metaDatas.size()));
                }else {
                    messageText2.setText(R.string.hint_optional);
                }
            }


        }

    }

    /**
     * Checks run in order: title, end-time text, then info items; the first failure shows its
     * toast and returns null.
     */
    @Override
    protected Message buildMessage(boolean isSubmit) {
        String title = titleEdit.getText().toString().trim();
        int errorId = 0;
        String end = endDateText.getText().toString().trim();

        if (StringUtils.isEmpty(title)) {
            errorId = R.string.publish_school_dll_err_empty_title;
        } else if (StringUtils.isEmpty(end)) {
            errorId = R.string.meeting_end_time_toast;
        }else if (Utility.isEmpty(metaDatas)) {
            errorId = R.string.publish_enter_message_hint;
        }

        if (errorId != 0) {
            showShortToastResAlt(errorId);
            return null;
        }
        // A true result from validateNotEmpty for startDate stops building with null; startDate is
        // set to now in onViewCreated.
        if (validateNotEmpty(startDate, 1, R.string.meeting_start_time)) {
            return null;
        }
        // The superclass build always runs in submit mode here, whatever isSubmit is; a null from
        // it aborts.
        Message message = super.buildMessage(true);
        if (message == null) {
            return null;
        }

        message.setGroupId(groupNumber);
        Utility.initMessage(message);

        applyRecipientInfo(message);

        message.setTitle(title);

        // Exactly two times are sent, end first then start, both in server time format; endDate is
        // non-null here because the end text is only filled through setEndDate.
        List<MsgTime> times = new ArrayList<MsgTime>(2);
        MsgTime MsgTime = new MsgTime();
        MsgTime.setType("end");
        MsgTime.setSetTime(DateUtils.formatServerTime(getActivity(), endDate.getTime()));
        times.add(MsgTime);

        MsgTime = new MsgTime();
        MsgTime.setType("start");
        MsgTime.setSetTime(DateUtils.formatServerTime(getActivity(), startDate.getTime()));
        times.add(MsgTime);

        message.setTimes(times);

        // When the range is limited, each selected member and group becomes a "cc" receiver and
        // the message is marked private with "1"; with all members selected no receivers are set.
        if (!selectAllMembers) {
            List<MessageReceiver> selectedMemberInfos = new ArrayList<MessageReceiver>();
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                for (GroupRelationInfo info : selectedMembers) {
                    MessageReceiver m = new MessageReceiver();
                    selectedMemberInfos.add(m);
                    m.setId(info.getUserIdAsLong());
                    m.setName(info.getName());
                    m.setAvatar(info.getAvatar());
                    m.setType("cc");
                    m.setUserType(info.getUserType());
                }
            }
            if (selectedGroups != null && !selectedGroups.isEmpty()) {
                for (GroupInfo selectedGroup : selectedGroups) {
                    String type = selectedGroup.getType();
                    // Groups of type "3" or "4" are left out; type "2" is sent as "class" and any
                    // other type as "group". onActivityResult counts groups with the same filter.
                    if(!"3".equals(type) && !"4".equals(type)) {
                        MessageReceiver m = new MessageReceiver();
                        selectedMemberInfos.add(m);
                        m.setId(selectedGroup.getId());
                        m.setName(selectedGroup.getName());
                        m.setType("cc");
                        String userType = "2".equals(selectedGroup.getType()) ? "class" : "group";
                        m.setUserType(userType);
                    }
                }
            }
            message.setToUsers(selectedMemberInfos);
            message.setIsPrivate("1");
        }
        MessageExtra extra = new MessageExtra();
        extra.setAuditFlag(auditCheckBox.isChecked() ? "1" : "0");
        MessageExtra.MessageExtraContent content = new MessageExtra.MessageExtraContent();

        // Questions are packed only when the id -1 marker is present and questions is non-empty;
        // the loop stops at the first marker.
        if(Utility.isNotEmpty(metaDatas)){
            // id 为 -1 的项表示附带问题
            for (MetaData md:metaDatas) {
                if(md.getId()==-1) {
                    if(Utility.isNotEmpty(questions)) {
                        MessageExtra.MessageExtraContent.ExtraQuestions extraQuestions = new MessageExtra.MessageExtraContent.ExtraQuestions(questions);
                        content.setExtraQuestions(extraQuestions);
                    }
                    break;
                }
            }
            // The items are stored with the marker still in them, which is how onMessageReady can
            // rebuild the same list on reload.
            content.setMetaDatas(metaDatas);
        }
        extra.setContent(content);
        message.setMsgJson(extra.toJson());

        return message;
    }

    /**
     * 设置开始日期
     */
    private void setStartDate(Date date) {
        // Mirrors setEndDate: the text shows the display format, and the Date is kept for
        // buildMessage to format in server time.
        String d = DateUtils.formatDisplayTime(getActivity(), date.getTime());
        startDateText.setText(d);
        this.startDate = date;
    }

    /**
     * Same deferral as submit, but clears submitting so the upload callback resumes the template
     * path.
     */
    @Override
    protected void submitTemplate(int ttl) {
        submitting = false;
        if (!prepareUpload()) {
            super.submitTemplate(ttl);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both date fields open the same picker; the flag must be set before show so onConfirm
        // writes to the right field.
        if (id == R.id.publish_enter_date) {
            pickingStartDate = false;
            datePicker.show();
        } else if (id == R.id.publish_start_date) {
            pickingStartDate = true;
            datePicker.show();
        }else if (id == R.id.publish_enter_message) {
            // Opens the info-item editor with the current items and questions; its result comes
            // back under request code 4.
            Intent intent = PublishEnterMessageFragment.newIntent(getActivity(),groupNumber,false,metaDatas,questions);
            startActivityForResult(intent, 4);
        }
        else if (id == R.id.publish_enter_visible_range) {
            // Group types "1" and "2" pick individual members (request 1); every other type picks
            // groups (request 3).
            if ("1".equals(groupType) || "2".equals(groupType)) {
                ArrayList<String> selectedIds = null;
                // Preselected user ids are deduplicated; the list stays null when no member has
                // been chosen.
                if (selectedMembers != null && !selectedMembers.isEmpty()) {
                    selectedIds = new ArrayList<String>();
                    for (GroupRelationInfo info : selectedMembers) {
                        String userId = info.getUserId();
                        if (!selectedIds.contains(userId)) {
                            selectedIds.add(userId);
                        }
                    }
                }
                Intent intent = GroupMembers.createSelectIntent(getActivity(), groupId, groupNumber, groupName, true, selectedIds, null);
                GroupMembers.setSelectType(intent, 6);
                GroupMembers.setMultiSelect(intent, true);
                GroupMembers.setSelectAllEnabled(intent, true);
                startActivityForResult(intent, 1);
            } else {
                ArrayList<Integer> selectedIds = null;
                // Group ids are narrowed to int and deduplicated; selectedIds is null only when no
                // group list exists, and that null-ness is passed as the third argument.
                if (selectedGroups != null) {
                    selectedIds = new ArrayList<Integer>();
                    for (GroupInfo info : selectedGroups) {
                        Integer selectedId = info.getId().intValue();
                        if (!selectedIds.contains(selectedId)) {
                            selectedIds.add(selectedId);
                        }
                    }
                }
                Intent intent = NormalActivity.createSelectGroupsIntent(getActivity(), groupNumber, null == selectedIds);
                intent.putExtra("is_selected", selectedIds);
                startActivityForResult(intent, 3);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than OK goes to the superclass unchanged, so earlier selections are
        // kept.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1: {
                // Missing data or empty text resets the range to all members and clears any
                // earlier selection.
                if (data == null) {
                    selectedMembers = null;
                    visibleRangeText.setText(R.string.publish_notice_members_all);
                    selectAllMembers = true;
                    return;
                }
                String member = data.getStringExtra("text");
                if (StringUtils.isEmpty(member)) {
                    selectedMembers = null;
                    visibleRangeText.setText(R.string.publish_notice_members_all);
                    selectAllMembers = true;
                    return;
                }

                // Either the select_all flag or an empty parsed list ends in the all-members label
                // with selectAllMembers true; otherwise the label shows the member count.
                selectAllMembers = data.getBooleanExtra("select_all", false);
                selectedMembers = Utility.parseJsonList(member, GroupRelationInfo.class);
                if (selectAllMembers || selectedMembers == null || selectedMembers.isEmpty()) {
                    visibleRangeText.setText(R.string.publish_notice_members_all);
                    selectAllMembers = true;
                } else if (selectedMembers != null && !selectedMembers.isEmpty()) {
                    visibleRangeText.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));
                }
                break;
            }

            case 2: {
                if (data == null) {
                    return;
                }
                String questionStr = data.getStringExtra("text");
                if (StringUtils.isNotEmpty(questionStr)) {
                    questions = Utility.parseJsonList(questionStr, QuestionInfo.Question.class);
                    String.format(getString(R.string.question_count_fmt), "" + questions.size());
                } else {//没有内容
                    questions.clear();
                    getString(R.string.hint_optional);
                }
                break;
            }

            case 3: {

                String option = data.getStringExtra("text");

                if (StringUtils.isEmpty(option)) {
                    break;
                }

                // An empty parsed group list only clears the label; the earlier selectedGroups and
                // selectAllMembers stay as they were.
                List<GroupInfo> groups = Utility.parseJsonList(option, GroupInfo.class);
                if(Utility.isEmpty(groups)) {
                    visibleRangeText.setText("");
                    break;
                }

                selectedGroups = groups;

                selectAllMembers = data.getBooleanExtra("select_all", false);
                if (selectAllMembers) {
                    visibleRangeText.setText(R.string.all);
                } else {
                    // Counts only groups that buildMessage will send, e.g. three groups with one
                    // of type "3" shows 2; a count of zero clears the label.
                    int count = 0;
                    for (GroupInfo info : selectedGroups) {
                        String type = info.getType();
                        if(!"3".equals(type) && !"4".equals(type)){
                            count++;
                        }
                    }
                    if (count > 0) {
                        visibleRangeText.setText(getString(R.string.publish_school_notice_members_fmt, count));
                    } else {
                        visibleRangeText.setText("");
                    }
                }

                break;
            }
            case 4: {
                // A missing extra leaves the matching list unchanged; the label then shows the
                // item count or the optional hint.
                String messages = data.getStringExtra("bunkey_meta_datas");
                String qts = data.getStringExtra("bunkey_questions");
                if(messages!=null) {
                    metaDatas = Utility.parseJsonList(messages, MetaData.class);
                }
                if(qts!=null) {
                    questions = Utility.parseJsonList(qts,QuestionInfo.Question.class);
                }
                if(metaDatas ==null){
                    messageText2.setText(R.string.hint_optional);
                }else{
                    messageText2.setText(String.format(getString(R.string.item_count_fmt), "" + metaDatas.size()));
                }

                break;
            }

            // Request code 5 is consumed without any action so it never reaches the superclass.
            case 5: {
                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        bundle.getBoolean("is_from_search", false);
    }

    /**
     * Binds the form rows with this fragment as their click listener and sets the defaults: audit
     * on, picker and start date at now, and the range label chosen by group type.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleEdit = (EditText) UIAction.setupEditItem(view, R.id.publish_enter_title, R.string.questionnaire_title, false);
        endDateText = UIAction.setupTextItem(view, R.id.publish_enter_date, R.string.publish_task_time, this, false);
        startDateText = UIAction.setupTextItem(view, R.id.publish_start_date, R.string.meeting_start_time, this, false);
        messageText2 = UIAction.setupTextItem(view, R.id.publish_enter_message, R.string.publish_enter_messages, this, false);
        int id = R.string.all;
        // Member-based groups ("1", "2") start with the all-members label, matching the member
        // picker they open in onClick.
        if ("1".equals(groupType) || "2".equals(groupType)) {
            id = R.string.publish_notice_members_all;
        }
        visibleRangeText = UIAction.setupSelectItem(view, R.id.publish_enter_visible_range, R.string.publish_enter_visible_range, this);
        visibleRangeText.setText(id);
        View auditingView = view.findViewById(R.id.publish_enter_auditing);
        TextView keyView = (TextView) auditingView.findViewById(R.id.key);
        keyView.setText(R.string.are_you_audit);
        auditCheckBox = (CheckBox) auditingView.findViewById(R.id.chk_is_work_on);
        auditCheckBox.setChecked(true);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        // hideAllViews hides the superclass's extra controls; only the image and file buttons are
        // shown again.
        hideAllViews();
        pickImageButton.setVisibility(View.VISIBLE);
        fileButton.setVisibility(View.VISIBLE);
        // Starting at now lets the start-date check in buildMessage pass without user action.
        setStartDate(new Date());
    }
}

/*
 * Lets a user compose a questionnaire: a header with title, explanation, answer end time,
 * anonymity and visibility switches and a range row, a list of the added questions, and a footer
 * of five rows that open question editors. Editors and pickers report back through
 * onActivityResult, which changes the shared questions list and the range fields. buildMessage
 * checks the form, builds a Questionnaire, and gathers local media file paths. If it finds any, it
 * keeps the message in pendingMessage and starts an upload. onMediaUploaded then swaps each local
 * path for the uploaded file id and calls submit() or submitTemplate(2), and a later buildMessage
 * call returns the pending message with fresh JSON.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MediaUploadInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishTemplateFragment;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.ui.view.QuestionnaireOptionView;
import cn.soldalix.groups.ui.view.membergrid.FlaggedMemberProvider;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 发布调查问卷
 */
@FragmentName("PublishQuestionnaireFragment")
public class PublishQuestionnaireFragment extends PublishTemplateFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, ConditionChecker,
        PickerBase.PickerListener, MediaUploader.MediaUploadCallback {

    /**
     * Header title input; buildMessage refuses to build while its trimmed text is empty.
     */
    private EditText titleEdit;

    private EditText contentEdit;

    private ListView listView;

    /**
     * Date and hour picker opened from the end time row; onConfirm accepts only dates that are not
     * before the current time.
     */
    private DateHourPicker datePicker;

    /**
     * Stays null until a picked date is confirmed; it is required only when sending, so drafts can
     * be saved without it.
     */
    private Date endDate;

    /**
     * Drives the questionnaire's anonymous flag; group type "5" forces that flag to YES no matter
     * how this box is set.
     */
    private CheckBox anonymityCheck;
    /**
     * Inverse of the isAnonymous flag: checked writes NO, unchecked writes YES.
     */
    private CheckBox visibleCheck;

    /**
     * Text showing the chosen range; the header sets its default text and onActivityResult
     * rewrites it after each pick.
     */
    private TextView rangeValue;
    private TextView rangeKey;

    /**
     * Groups returned by the class picker (request 2); entries of type "3" or "4" are skipped when
     * counting and when building receivers.
     */
    private List<GroupInfo> selectedGroups;

    /**
     * Members returned by the member picker (request 3); null means no explicit members were
     * chosen.
     */
    private List<GroupRelationInfo> selectedMembers;

    private String groupId;
    private String groupName;
    private String groupNumber;
    private String groupType;

    private TextView endTimeText;

    /**
     * Index into questions of the row last clicked; it stays -1 until a row is clicked, and
     * request 4 uses it to delete or replace that question.
     */
    private int editPosition = -1;
    /**
     * While true the message carries no receiver list; it becomes false only when a picker returns
     * a real selection.
     */
    private boolean selectAll = true;

    /**
     * Map of local file path to itself, handed to MediaUploader.
     */
    private HashMap<String, String> mediaPaths;

    /**
     * Upload results keyed by the local path they replace.
     */
    private HashMap<String, MediaUploadInfo.MediaUploadResult> mediaInfoMap;

    /**
     * Created on the first range click with only the current user's id, then passed to the member
     * picker on every later click.
     */
    private ArrayList<String> memberIds;

    /**
     * Built by buildMessage or parsed from a stored message in onMessageReady; beforeSubmit and
     * the upload callbacks read it.
     */
    private QuestionInfo.Questionnaire questionnaire;

    /**
     * The same list object is given to the adapter and to the questionnaire, so edits made here
     * show in both.
     */
    private List<QuestionInfo.Question> questions;

    private LoadingDialog loadingDialog;

    private QuestionAdapter adapter;

    /**
     * Keeps the sending flag from the last buildMessage, so onMediaUploaded knows whether to
     * submit or to save a template.
     */
    private boolean isSending;

    /**
     * Message held back while media uploads; the next buildMessage call returns it at once and
     * clears it.
     */
    private Message pendingMessage;

    /**
     * Adds each media path that names an existing file, with the path as both key and value. A
     * path seen twice is stored once, so two options sharing one picture lead to a single upload.
     * Media whose value is not an existing file, such as an id that was already uploaded, is
     * skipped.
     */
    private void collectLocalMedia(List<Media> mediaList, HashMap<String, String> mediaPaths) {

        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }

        for (Media m : mediaList) {
            String fileId = m.getFileIdValue();
            File f = new File(fileId);
            if (f.exists() && !mediaPaths.containsKey(fileId)) {
                mediaPaths.put(fileId, fileId);
            }
        }
    }

    /**
     * Stores the map and hands it to a new MediaUploader, with this fragment as context and as
     * callback; results come back through onMediaUploaded or onUploadFailed.
     */
    private void uploadMedia(HashMap<String, String> mediaPaths) {
        this.mediaPaths = mediaPaths;
        // 有媒体则先上传媒体
        new MediaUploader(getActivity(), this, this.mediaPaths, this);
    }

    @Override
    public void onUploadFailed() {
        // Dropping the pending message makes the next build start again from the form and check it
        // again.
        pendingMessage = null;
        showShortToastResAlt(R.string.action_failed);
        dismissLoadingDialog();
    }

    @Override
    public void onMediaUploaded(HashMap<String, MediaUploadInfo.MediaUploadResult> info) {

        mediaInfoMap = info;

        // Without a questionnaire there is nothing to patch, so the loading dialog is closed and
        // no submit happens.
        if (questionnaire == null) {
            dismissLoadingDialog();
            return;
        }

        // Walks each question's own media and then each option's media. Any media whose value
        // matches an uploaded path gets the server file id and remark. Media without a matching
        // upload keeps its value.
        for (QuestionInfo.Question question : questions) {

            List<Media> mediaList = question.getMedias();
            if (mediaList != null && !mediaList.isEmpty()) {
                for (Media m : mediaList) {
                    String fileId = m.getFileIdValue();
                    if (mediaInfoMap != null && mediaInfoMap.containsKey(fileId)) {
                        MediaUploadInfo.MediaUploadResult fi = mediaInfoMap.get(fileId);
                        if (fi != null) {
                            m.setFileId(fi.getFileId());
                            m.setRemark(fi.getRemark());
                        }
                    }
                }
            }

            List<QuestionInfo.Option> optionList = question.getOptions();
            if (optionList == null || optionList.isEmpty()) {
                continue;
            }
            for (QuestionInfo.Option option : optionList) {

                mediaList = option.getMedias();
                if (mediaList == null || mediaList.isEmpty()) {
                    continue;
                }
                for (Media m : mediaList) {
                    String fileId = m.getFileIdValue();
                    if (mediaInfoMap != null && mediaInfoMap.containsKey(fileId)) {
                        MediaUploadInfo.MediaUploadResult fi = mediaInfoMap.get(fileId);
                        if (fi != null) {
                            m.setFileId(fi.getFileId());
                            m.setRemark(fi.getRemark());
                        }
                    }
                }
            }
        }
        // Puts the patched list back on the questionnaire so the next toJson carries server ids
        // instead of local paths.
        questionnaire.setQuestions(questions);

        // Goes on with whichever action started the build; either way, the pending message set in
        // buildMessage is what the next build returns.
        if (isSending) {
            submit();
        } else {
            submitTemplate(2);
        }
    }

    /**
     * Fills the form from a stored message by parsing its JSON, loading the questions into the
     * adapter and copying title and explanation into the header. Anonymity is turned on for group
     * type "5" or when the stored flag is YES. Visibility is checked when isAnonymous is NO, the
     * reverse of how buildMessage writes it.
     */
    @Override
    protected void onMessageReady(@NonNull Message message) {
        String msg = message.getMsgJson();
        if (StringUtils.isNotEmpty(msg)) {
            questionnaire = QuestionInfo.Questionnaire.fromJson(msg);
            if (questionnaire != null) {
                questions = questionnaire.getQuestions();
                if (questions != null) {
                    getQuestionAdapter().setItems(questions);
                    getQuestionAdapter().notifyDataSetChanged();
                }

                titleEdit.setText(StringUtils.emptyIfNull(questionnaire.getTitle()));
                contentEdit.setText(StringUtils.emptyIfNull(questionnaire.getExplain()));
                anonymityCheck.setChecked("5".equals(groupType) || questionnaire.anonymous.equals(Constants.AnswerFlags.YES));
                visibleCheck.setChecked(questionnaire.getIsAnonymous().equals(Constants.AnswerFlags.NO));
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.questionnaire_new_title;
    }

    /**
     * When the form has any content, shows a confirm dialog with this fragment as listener and
     * returns true; otherwise it shows nothing and returns false.
     */
    @Override
    public boolean check() {
        if (hasContent()) {
            loadingDialog = UIAction.createConfirmDialog(getActivity(), this);
            loadingDialog.show();
            return true;
        }
        return false;
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    @Override
    protected int getDraftFlags() {
        return 2;
    }

    /**
     * Counts as content a non-blank title, a non-blank explanation, or at least one question;
     * whitespace alone does not count.
     */
    @Override
    protected boolean hasContent() {
        if (!StringUtils.isEmpty(titleEdit.getText().toString().trim())
                || !StringUtils.isEmpty(contentEdit.getText().toString().trim())) {
            return true;
        }
        if (questions != null && !questions.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Copies title and explanation from the questionnaire onto the message; it depends on
     * buildMessage having set questionnaire first.
     */
    @Override
    protected void beforeSubmit(Message msg) {
        super.beforeSubmit(msg);
        msg.setTitle(questionnaire.getTitle());
        msg.setContent(questionnaire.getExplain());
    }

    @Override
    protected int getScrollViewId() {
        return R.id.list;
    }

    /**
     * Returns null after showing a toast when the title is blank, when there are no questions, or
     * when sending with no end time. It also returns null when an upload has started. The second
     * call after the upload takes the early return below.
     */
    @Override
    protected Message buildMessage(boolean sending) {
        isSending = sending;
        // Runs after media upload: the questionnaire now holds server file ids, so its JSON is
        // written again before the held message is returned.
        if (pendingMessage != null) {
            pendingMessage.setMsgJson(questionnaire.toJson());
            Message message = pendingMessage;
            pendingMessage = null;
            return message;
        }

        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showShortToast(getFormattedString(R.string.hint_input_what,
                    R.string.questionnaire_title));
            return null;
        }

        if (questions == null || questions.isEmpty()) {
            showShortToastResAlt(R.string.questionnaire_question_empty);
            return null;
        }

        // End time is needed only when sending; a saved template may leave it empty.
        if (sending && endDate == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast,
                    R.string.answer_end_time));
            return null;
        }

        QuestionInfo.Questionnaire q = new QuestionInfo.Questionnaire();
        q.setTitle(title);
        if (endDate != null) {
            Date date = endDate;
            q.setExpirationDate(DateUtils.formatRequestDateTime(getActivity(), date.getTime()));
        }
        String content = contentEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(content)) {
            q.setExplain(content);
        }
        // Group type "5" always gets anonymous YES, matching the hidden anonymity row in the
        // header.
        q.setAnonymous(anonymityCheck.isChecked() || "5".equals(groupType)
                ? Constants.AnswerFlags.YES
                : Constants.AnswerFlags.NO);
        // Checked visibility maps to isAnonymous NO; onMessageReady reads it back the same way.
        q.setIsAnonymous(visibleCheck.isChecked() ? Constants.AnswerFlags.NO : Constants.AnswerFlags.YES);
        q.setQuestions(questions);

        this.questionnaire = q;

        // The loading dialog is shown before media is gathered; onUploadFailed or the response
        // handler closes it.
        showLoadingById(R.string.submitting_data, true);

        HashMap<String, String> mediaMap = new HashMap<>();

        // Collects local files from every question and every option into one map, so each distinct
        // file is uploaded once.
        for (QuestionInfo.Question question : questions) {
            collectLocalMedia(question.getMedias(), mediaMap);
            List<QuestionInfo.Option> optionList = question.getOptions();
            if (optionList == null || optionList.isEmpty()) {
                continue;
            }
            for (QuestionInfo.Option option : optionList) {
                collectLocalMedia(option.getMedias(), mediaMap);
            }
        }

        // JSON set here may still hold local paths; if an upload follows, the pending branch above
        // rewrites it.
        Message msg = super.buildMessage(sending);
        msg.setMsgJson(questionnaire.toJson());

        // 可见范围
        if (!selectAll) {
            // Receivers are built only for a partial selection: each chosen member, then each
            // chosen group except types "3" and "4". A group of type "2" is sent as "class" and
            // any other as "group". All are marked "cc", and the message is marked private with
            // "1".
            List<MessageReceiver> receivers = new ArrayList<>();

            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                for (GroupRelationInfo gi : selectedMembers) {
                    MessageReceiver message = new MessageReceiver();
                    receivers.add(message);
                    message.setId(gi.getUserIdAsLong());
                    message.setName(gi.getName());
                    message.setAvatar(gi.getAvatar());
                    message.setSendType("cc");
                    message.setType(gi.getUserType());
                }
            }

            if (selectedGroups != null && !selectedGroups.isEmpty()) {
                for (GroupInfo gi : selectedGroups) {
                    String type = gi.getType();
                    if ("3".equals(type) || "4".equals(type)) {
                        continue;
                    }
                    MessageReceiver message = new MessageReceiver();
                    receivers.add(message);
                    message.setId(gi.getId());
                    message.setName(gi.getName());
                    message.setSendType("cc");
                    message.setType("2".equals(gi.getType()) ? "class" : "group");
                }
            }

            msg.setToUsers(receivers);
            msg.setIsPrivate("1");
        }

        // 有媒体则先上传媒体
        if (!mediaMap.isEmpty()) {
            // Holds the fully built message, receivers included, until upload finishes, and
            // returns null so the caller does not send it yet.
            uploadMedia(mediaMap);
            pendingMessage = msg;
            return null;
        }

        return msg;
    }

    @Override
    protected @Nullable View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_divider, parent, false);
    }

    /**
     * Adds the header and footer before setAdapter, which older ListView versions require. The
     * picker starts at the current time and stays hidden until the end time row is clicked.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.questionnaire_new_title);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);

        UIAction.setSubTitle(this, groupName);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(false);
        datePicker.setHourEnabled(true);

        datePicker.setDate(new Date());

        addHeaderItems();
        addFooterItems();
        listView.setAdapter(getQuestionAdapter());
    }

    /**
     * Builds five rows from the question_type string array, so that array needs at least five
     * entries. Each row's tag 0 to 4 picks the editor in openEntryActivity. All rows share
     * custom_id so onClick sends them there. The footer is added as not selectable.
     */
    protected void addFooterItems() {
        String[] items = getResources().getStringArray(R.array.question_type);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout footer = new LinearLayout(getActivity());
        footer.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 5; i++) {
            View view = inflater.inflate(R.layout.pref_item_a, listView, false);
            view.setTag(i);
            view.setId(R.id.custom_id);
            view.setOnClickListener(this);
            TextView key = (TextView) view.findViewById(R.id.key);
            key.setText(items[i]);
            footer.addView(view);
        }

        listView.addFooterView(footer, listView, false);
    }

    /**
     * Inflates the header and wires its end time, title, explanation, switch and range views.
     * Group type "5" hides the anonymity row, and types "1" and "2" show a members-all label
     * instead of the plain "all" text.
     */
    protected void addHeaderItems() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.questionnaire_header, listView, false);

        view.findViewById(R.id.end_time_item).setOnClickListener(this);
        endTimeText = (TextView) view.findViewById(R.id.end_time_value);

        titleEdit = (EditText) view.findViewById(R.id.questionnaire_title);
        contentEdit = (EditText) view.findViewById(R.id.questionnaire_content);

        anonymityCheck = (CheckBox) view.findViewById(R.id.chk_is_role_on_anonymity);
        if ("5".equals(groupType)) {
            view.findViewById(R.id.anonymity_item).setVisibility(View.GONE);
        }
        // Both switches start checked; a stored message can change them later in onMessageReady.
        anonymityCheck.setChecked(true);
        anonymityCheck.setOnCheckedChangeListener(this);

        visibleCheck = (CheckBox) view.findViewById(R.id.chk_is_role_on_visible);
        visibleCheck.setChecked(true);
        visibleCheck.setOnCheckedChangeListener(this);

        rangeKey = (TextView) view.findViewById(R.id.key);
        rangeKey.setText(R.string.investigate_rang);
        rangeValue = (TextView) view.findViewById(R.id.value);
        if ("1".equals(groupType) || "2".equals(groupType)) {
            rangeValue.setText(R.string.publish_notice_members_all);
        } else {
            rangeValue.setText(R.string.all);
        }
        view.findViewById(R.id.item).setOnClickListener(this);

        UIAction.setItemBackground(view.findViewById(R.id.item), R.drawable.bg_pref_item_divider);

        listView.addHeaderView(view, listView, false);
    }

    /**
     * Ignores responses once the fragment is detached. Only request id 1026 is handled here and
     * the rest go to the superclass. A code other than 1 or missing data goes to the error
     * handler; success returns an empty intent as the result.
     */
    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 1026) {
            super.dispatchResponse(response);
            return;
        }

        dismissLoadingDialog();

        BaseResp r = (MessageListResp) response.getData();
        if ((r == null || r.getCode() != 1)) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }

        Intent intent = new Intent();
        returnResult(intent);
    }

    /**
     * Results that are not OK go to the superclass. Code 1 appends a new question, 2 sets groups,
     * 3 sets members and 4 edits or deletes the clicked question. Only codes 1 and 4 reach the
     * adapter refresh at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        QuestionInfo.Question question = null;
        switch (requestCode) {
            // Makes the list on first use, so the first question can be added when no stored
            // message was loaded.
            case 1: // 新建

                if (data == null) {
                    return;
                }

                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }

                question = QuestionInfo.Question.fromJson(json);
                if (question == null) {
                    return;
                }

                if (questions == null) {
                    questions = new ArrayList<>();
                }
                questions.add(question);
                break;
            // Class picker result. An empty list clears the range text and leaves selectedGroups
            // as it was.
            case 2:  // 班级
                String d =  data.getStringExtra("text");
                if (StringUtils.isEmpty(d)) {
                    return;
                }

                List<GroupInfo> groupInfos = Utility.fromJsonList(d, GroupInfo.class);
                if (Utility.isEmpty(groupInfos)) {
                    rangeValue.setText("");
                    return;
                }

                selectedGroups = groupInfos;
                selectAll = data.getBooleanExtra("select_all", false);
                if (selectAll) {
                    rangeValue.setText(R.string.all);
                    return;
                }

                // Counts groups that are neither type "3" nor type "4"; groups of types "2", "3"
                // and "1" give a count of 2 for the label.
                int totalMemberNumber = 0;
                for (GroupInfo g : selectedGroups) {

                    String type = g.getType();
                    if ("3".equals(type) || "4".equals(type)) {
                        continue;
                    }
                    ++totalMemberNumber;
                }

                if (totalMemberNumber > 0) {
                    rangeValue.setText(getString(R.string.publish_school_notice_members_fmt, totalMemberNumber));
                } else {
                    rangeValue.setText("");
                }

                return;
            // A null result or empty text means no choice was made, so the range goes back to all
            // members.
            case 3: // 分组

                if (data == null) {
                    selectedMembers = null;
                    rangeValue.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }

                String text = data.getStringExtra("text");

                if (StringUtils.isEmpty(text)) {
                    selectedMembers = null;
                    rangeValue.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }

                selectAll = data.getBooleanExtra("select_all", false);
                selectedMembers = Utility.fromJsonList(text, GroupRelationInfo.class);

                // A select-all answer, or a list that fails to parse or is empty, also resets to
                // all.
                if (selectAll || selectedMembers == null || selectedMembers.isEmpty()) {
                    rangeValue.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }

                // Shows how many members were picked, for example 3 chosen members fill the format
                // with 3.
                if (selectedMembers == null || selectedMembers.isEmpty()) {
                    rangeValue.setText("");
                } else {
                    rangeValue.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));
                }

                return;
            // Editor result for the row at editPosition. An IS_DELETED flag removes that question
            // and refreshes at once; otherwise the parsed question replaces it in the same place.
            case 4: // 编辑

                if (data == null) {
                    return;
                }

                boolean ss = data.getBooleanExtra("IS_DELETED", false);
                if (ss) {
                    questions.remove(editPosition);
                    getQuestionAdapter().notifyDataSetChanged();
                    return;
                }

                String questionJson = data.getStringExtra("text");
                if (StringUtils.isEmpty(questionJson)) {
                    return;
                }

                question = QuestionInfo.Question.fromJson(questionJson);
                if (question == null) {
                    return;
                }

                questions.remove(editPosition);
                questions.add(editPosition, question);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }

        // Refresh shared by adding and editing, so the list shows the changed questions.
        getQuestionAdapter().setItems(questions);
        getQuestionAdapter().notifyDataSetChanged();
    }

    /**
     * Rejects a picked time before now with a toast and leaves the picker open. On success it
     * stores the date, hides the picker and shows the formatted time.
     */
    @Override
    public void onConfirm() {
        if (datePicker == null) {
            return;
        }
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        if (date.before(new Date())) {
            showShortToastResAlt(R.string.answer_end_time_toast);
            return;
        }
        endDate = date;
        datePicker.hide();
        endTimeText.setText(DateUtils.formatDateTime(getActivity(), endDate.getTime()));
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * Forwards to the superclass and then dismisses the date picker.
     */
    @Override
    public void onPickerShow(int state) {
        super.onPickerShow(state);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    /**
     * Routes clicks: the end time row shows the picker, footer rows open a question editor, the
     * range row opens a picker, and anything else goes to the superclass.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.end_time_item) { // 答题时间
            if (datePicker != null) {
                datePicker.show();
            }
        } else if (R.id.custom_id == id) {
            openEntryActivity(v);
        } else if (id == R.id.item) {

            // Other groups use the member picker in mode 6, given the chosen user ids, memberIds
            // and the current selectAll; the answer comes back as request 3.
            if (!"5".equals(groupType)) {
                ArrayList<String> userIds = Utility.getUserIds(selectedMembers);
                if (memberIds == null) {
                    memberIds = new ArrayList<>();
                    memberIds.add(getCurrentUserId());
                }
                Intent intent = GroupMembers.createSelectIntent(getActivity(), groupId,
                        groupNumber, groupName,
                        true, userIds, memberIds);

                GroupMembers.setMode(intent, 6);
                GroupMembers.setSelectAll(intent, selectAll);
                startActivityForResult(intent, 3);
            } else {
                // Group type "5" uses the class picker, given distinct ids of the chosen groups.
                // The list is null when nothing was chosen, and that null state is also passed as
                // the picker's boolean argument; the answer comes back as request 2.
                ArrayList<Integer> gIds = null;
                if (selectedGroups != null) {
                    gIds = new ArrayList<>();
                    for (GroupInfo g : selectedGroups) {
                        Integer i = g.getId().intValue();
                        if (!gIds.contains(i)) {
                            gIds.add(i);
                        }
                    }
                }

                Intent intent = NormalActivity.createClassSelectIntent(getActivity(), groupNumber, gIds == null);
                intent.putExtra("is_selected", gIds);
                startActivityForResult(intent, 2);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Maps footer tags 0 to 4 to the editors for choice type "1", choice type "2", essay,
     * statistics and score. Each opens empty under request 1, so the result is appended as a new
     * question.
     */
    private void openEntryActivity(View v) {
        Intent intent;
        int id = (Integer) v.getTag();
        if (id == 0) {
            intent = NormalActivity.createChoiceQuestionIntent(getActivity(), "1", null);
            startActivityForResult(intent, 1);
        } else if (id == 1) {
            intent = NormalActivity.createChoiceQuestionIntent(getActivity(), "2", null);
            startActivityForResult(intent, 1);
        } else if (id == 2) {
            intent = NormalActivity.createEssayQuestionIntent(getActivity(), null);
            startActivityForResult(intent, 1);
        } else if (id == 3){
            intent = NormalActivity.createStatisticsQuestionIntent(getActivity(), null);
            startActivityForResult(intent, 1);
        } else if (id == 4){
            intent = NormalActivity.createScoreQuestionIntent(getActivity(), null);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.chk_is_role_on_anonymity) {
            anonymityCheck.setChecked(isChecked);
        } else if (id == R.id.chk_is_role_on_visible) {
            visibleCheck.setChecked(isChecked);
        }
    }

    /**
     * Closes and drops the dialog made in check() so it does not outlive the fragment's view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Created lazily because onViewCreated, onMessageReady and onActivityResult can each be the
     * first to need it, and all must share one instance.
     */
    private QuestionAdapter getQuestionAdapter() {
        if (adapter == null) {
            adapter = new QuestionAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Reads the group fields from the arguments bundle, which must be present; groupType decides
     * anonymity, the range picker and the default labels.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");

        groupType = data.getString("group_type");
        data.getString("message_type"); //消息类型

    }

    /**
     * Ignores clicks on header rows. editPosition is position minus 1 because exactly one header
     * is added, so a click at position 3 edits question index 2. The item comes from
     * getItemAtPosition, which already skips the header.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView lv = (ListView) parent;
            int i = position - lv.getHeaderViewsCount();
            if (i < 0) {
                return;
            }
        }

        editPosition = position - 1;
        QuestionInfo.Question question = (QuestionInfo.Question) parent.getItemAtPosition(position);
        if (question == null) {
            return;
        }

        Intent intent = null;
        String type = question.getType();
        // Opens the editor that matches the question type, filled with the question's JSON; the
        // result comes back as request 4.
        if ("1".equals(type) || "2".equals(type)) {
            intent = NormalActivity.createChoiceQuestionIntent(getActivity(), type, question.toJson());
        } else if ("3".equals(type)) {
            intent = NormalActivity.createEssayQuestionIntent(getActivity(), question.toJson());
        } else if ("4".equals(type)) {
            intent = NormalActivity.createStatisticsQuestionIntent(getActivity(), question.toJson());
        } else if ("5".equals(type)) {
            intent = NormalActivity.createScoreQuestionIntent(getActivity(), question.toJson());
        }

        if (intent != null) {
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Shows questions in four layouts picked by getItemViewType, with rows numbered from 1.
     */
    private class QuestionAdapter extends BaseListAdapter<QuestionInfo.Question> {

        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            int viewType = getItemViewType(position);
            QuestionInfo.Question question = getItem(position);

            switch (viewType) {
                // Types "1" and "2" share this layout, which shows media plus the option list.
                case 0: // 单选
                {
                    OptionHolder holder;
                    if (view == null) {
                        view = getInflater().inflate(R.layout.questionnaire_single_item, parent, false);
                        holder = new OptionHolder();
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        holder.optionsView = (QuestionnaireOptionView) view.findViewById(R.id.options_view);
                        view.setTag(holder);
                    } else {
                        holder = (OptionHolder) view.getTag();
                    }
                    bindHolder(question, holder, position + 1);
                    List<QuestionInfo.Option> infos = question.getOptions();
                    holder.optionsView.setOptionInfos(infos);
                }
                break;
                case 1: { // 论述题
                    QuestionHolder holder;
                    if (view == null) {
                        view = getInflater().inflate(R.layout.questionnaire_essay_item, parent, false);
                        holder = new QuestionHolder();
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        view.setTag(holder);
                    } else {
                        holder = (QuestionHolder) view.getTag();
                    }
                    bindHolder(question, holder, position + 1);
                } break;
                // Shows the first option's range and unit; start 1, end 10 and unit "kg" fill the
                // format with those three values. With no options the text is hidden.
                case 2: // 统计
                {
                    StaticsHolder holder;
                    if (view == null) {
                        view = getInflater().inflate(R.layout.questionnaire_statics_item, parent, false);
                        holder = new StaticsHolder();
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        holder.valueText = (TextView) view.findViewById(R.id.statics_value);
                        view.setTag(holder);
                    } else {
                        holder = (StaticsHolder) view.getTag();
                    }
                    bindHolder(question, holder, position + 1);
                    List<QuestionInfo.Option> infos = question.getOptions();

                    if (infos != null && !infos.isEmpty()) {
                        QuestionInfo.Option info = infos.get(0);
                        int startValue = info.getStartValue();
                        int endValue = info.getEndValue();
                        String unit = StringUtils.emptyIfNull(info.getUnit());
                        holder.valueText.setVisibility(View.VISIBLE);

                        holder.valueText.setText(PublishQuestionnaireFragment.this.getString(
                                R.string.questionnaire_statics_fmt, startValue, endValue, unit));
                    } else {
                        holder.valueText.setVisibility(View.GONE);
                    }

                }
                break;
                // Draws a grid with as many cells as the first option's start value. A new
                // ScoreGridAdapter is made on every bind, so a recycled row never keeps an old
                // count.
                case 3: { // 计分
                    MediaGridHolder holder;
                    if (view == null) {
                        view = getInflater().inflate(R.layout.questionnaire_score_item, parent, false);
                        holder = new MediaGridHolder();
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        holder.gridView = (MemberGridExtGridView) view.findViewById(R.id.grid);

                        holder.gridView.setInScrollContainer(true);
                        view.setTag(holder);
                    } else {
                        holder = (MediaGridHolder) view.getTag();
                    }
                    bindHolder(question, holder, position + 1);
                    List<QuestionInfo.Option> infos = question.getOptions();

                    if (infos != null && !infos.isEmpty()) {
                        QuestionInfo.Option o = infos.get(0);
                        int count = o.getStartValue();
                        ScoreGridAdapter a = new ScoreGridAdapter(count);
                        holder.gridView.setVisibility(View.VISIBLE);
                        holder.gridView.setMembers(a);
                        holder.gridView.refresh();
                    } else {
                        holder.gridView.setVisibility(View.GONE);
                    }

                } break;
            }
            return view;
        }

        /**
         * Each holder extends QuestionHolder, so this one call binds the media view and row number
         * for every layout.
         */
        private void bindHolder(QuestionInfo.Question question, QuestionHolder holder, int position) {
            holder.mediaView.setQuestion(question, position);
        }

        /**
         * Maps type "1" or "2" to 0, "3" to 1, "4" to 2 and "5" to 3, and any other type to 0.
         * Results must stay below getViewTypeCount.
         */
        @Override
        public int getItemViewType(int position) {
            QuestionInfo.Question question = getItem(position);
            String type = question.getType();
            if ("1".equals(type) || "2".equals(type)) {
                return 0;
            }

            if ("3".equals(type)) {
                return 1;
            }

            if ("4".equals(type)) {
                return 2;
            }

            if ("5".equals(type)) {
                return 3;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * Holder for the media view that every layout has; the subclasses add the views specific
         * to each layout.
         */
        public class QuestionHolder {
            QuestionnaireMediaView mediaView;
        }

        public class OptionHolder extends QuestionHolder {
            QuestionnaireOptionView optionsView;
        }

        public class MediaGridHolder extends QuestionHolder {
            MemberGridExtGridView gridView;
        }

        public class StaticsHolder extends QuestionHolder {
            TextView valueText;
        }
    }

    /**
     * Supplies the score grid with maxCount cells labeled 1 through maxCount; each item is just
     * its position, so a count of 5 shows cells "1" to "5".
     */
    private class ScoreGridAdapter extends FlaggedMemberProvider {
        int maxCount;

        public ScoreGridAdapter(int count) {
            maxCount = count;
        }

        @Override
        public View createItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            View view = convertView;
            ScoreViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.score_item, parent, false);
                holder = new ScoreViewHolder();
                holder.scoreText = (TextView) view.findViewById(R.id.score_text);
                view.setTag(holder);
            } else {
                holder = (ScoreViewHolder) view.getTag();
            }

            holder.scoreText.setText(String.valueOf(position + 1));

            return view;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return maxCount;
        }

        private class ScoreViewHolder {

            TextView scoreText;
        }
    }
}

/*
 * Builds and publishes a homework message in a group or, when started in homework-creation mode,
 * hands a draft back to the calling screen as JSON instead of sending it. onCreate reads the
 * arguments, onViewCreated wires the course, chapter, homework type, visibility, reference answer,
 * evaluation and send-time rows, and onActivityResult stores what each picker screen returns in
 * fields. The title button calls buildMessage, which packs those fields into the message title,
 * category and a JSON remark. Reference-answer media are then uploaded one at a time through
 * uploadNextMedia, handleResponse and onMediaUploaded, which share uploadIndex. When the last
 * upload finishes, the flow either returns a draft or calls sendMessage.
 */
package app.homework.grade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.DownloadListenerHolder;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MediaUploadInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectCourse;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ListenerCallback;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 发布作业
 */
@FragmentName("PublishHomeworkFragment")
public class PublishHomeworkFragment extends PublishMessageFragment
        implements PickerBase.PickerListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Filled from the fragment arguments in onCreate; group type "23" combined with message type
     * "1002" shows the chapter row and makes a chapter mandatory in buildMessage.
     */
    private String messageType;
    private String groupName;
    private String groupType;

    /**
     * 课程选择视图
     */
    private TextView courseText;
    /**
     * Loaded from the stored channel record in onViewCreated and replaced by the course picker
     * result (request 100); the id "-1" clears the name and is never parsed into the message
     * category id.
     */
    private String courseId;
    private String courseName;

    /**
     * 章节选择视图
     */
    private View categoryArrow;
    private TextView sectionText;
    /**
     * Set only from a chapter that parsed from JSON, or as an empty placeholder in creation mode,
     * so buildMessage must still check it for null in other cases.
     */
    private CategoryResp.Category selectedSection;
    private String chapterInfo;//接收传进来的数据

    /**
     * 作业类型选择视图
     */
    private CategoryResp.Category categoryType;
    private TextView categoryValue;

    /**
     * 可见范围
     */
    private View visualView;
    protected TextView visualValue;
    /**
     * Saved and loaded under the key from exitDeleteMode(); its value reaches the remark only when
     * the chosen homework type has an extension.
     */
    protected CategoryResp.Category visualCategory;

    /**
     * 参考答案视图
     */
    private View answerView;
    private TextView answerValue;
    /**
     * Reference answer from request 104; its media list is what the upload loop walks, and each
     * media object is updated in place with its new id and file id before the attachment is
     * serialized again.
     */
    private Message.ContentWithMedia attachment;

    private CheckBox evaluateCheck;

    /**
     * 发送时间
     */
    private TextView sendTimeValue;
    private DatePickerBase datePicker;
    /**
     * Set only by onConfirm; while null, no time is written into the remark.
     */
    private Date sendDate;

    /**
     * Recreated by every buildMessage call; after all uploads finish in creation mode,
     * uploadNextMedia writes the answer into it again so the remark carries the uploaded file ids.
     */
    private Message.Appraise homeworkContent;

    /**
     * Preference key for the visibility-range choice, used when loading it, when saving it and
     * when opening the visibility picker.
     */
    protected String exitDeleteMode() {
        return "72";
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_homework;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_homework_title;
    }

    @Override
    protected int getHintResId() {
        return R.string.publish_homework_content_hint;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.publish_homework_content_toast;
    }

    private String chapterId;
    private String chapterName;
    /**
     * Read from the "vc_lib_create_home_work" argument; when true the title button returns a draft
     * through saveDraft, onSendStart does the same, and the send-time row is hidden.
     */
    private boolean createHomework;


    private Integer newRandomId() {
        // Seeds a fresh Random with the current time and returns its first int, which may be
        // negative; onMediaUploaded widens it to a long media id.
        Random random = new Random(System.currentTimeMillis());
        return random.nextInt();
    }


    @Override
    protected boolean hasContent() {
        // A chosen course counts as content even when the text body is empty; otherwise the parent
        // class decides.
        return (courseText != null && !StringUtils.isEmpty(courseText.getText().toString())) || super.hasContent();
    }

    @Override
    protected boolean hasPhotoMedia(List<Media> attachments) {
        // Returns true for any list, including null or empty ones.
        return true;
    }

    private void restoreDraft() {
        // Reads pendingMessage, so buildMessage must have set it; if it still lists media,
        // progress is shown and the parent's uploadMedia runs, otherwise the draft is returned at
        // once.
        List<Media> list = pendingMessage.getMedias();
        if (list != null && !list.isEmpty()) {
            showProgress(R.string.submitting_data, true);
            uploadMedia();
        } else {
            saveDraft();
        }
    }

    private MessageModel toModel(Message message) {
        // Returns null for a null message; otherwise fills a new MessageModel through
        // Utility.fillMessageModel with the activity as context.
        if (message == null) {
            return null;
        }
        MessageModel model = new MessageModel();
        Utility.fillMessageModel(getActivity(), model, message);
        return model;
    }

    private void saveDraft() {
        // Does nothing without a pending message; otherwise converts it, stamps the current time,
        // and finishes with the model JSON under "text" plus the creation flag so the caller can
        // tell a homework draft came back.
        if (pendingMessage == null) {
            return;
        }
        MessageModel model = toModel(pendingMessage);
        if (model != null) {
            model.setCreateTime(System.currentTimeMillis());
        }
        if (model != null) {
            Intent intent = new Intent();
            intent.putExtra("text", model.toJson());
            intent.putExtra("vc_lib_create_home_work", true);
            finishWithResult(intent);
        }
    }

    /**
     * Position of the next attachment media to upload; reset to 0 only when a new answer arrives
     * (request 104) and advanced by one per successful upload.
     */
    private int uploadIndex = 0;

    /**
     * Sequential loop: each call uploads the media at uploadIndex, the result comes back through
     * handleResponse to onMediaUploaded, which increments the index and calls here again. With two
     * media, calls see index 0, then 1, then 2 equals the size and the finishing branch runs.
     */
    private void uploadNextMedia() {
        List<Media> medias = attachment.getMedias();
        if (medias == null || medias.isEmpty() || uploadIndex == medias.size()) {
            // The finishing branch also runs for an empty list; in creation mode the answer is
            // rewritten with the now-updated attachment before restoreDraft, otherwise the message
            // is sent.
            hideProgress();
            if (createHomework) {
                if (null != pendingMessage) {
                    if (null != homeworkContent) {
                        homeworkContent.setAnswer(attachment.toJsonString());
                    }
                    pendingMessage.setRemark(homeworkContent.toJsonString());
                }
                restoreDraft();
            } else {
                sendMessage();
            }
            return;
        }
        Media media = medias.get(uploadIndex);
        // The handler is ensured and progress shown again for every file, so the spinner stays up
        // across the whole chain.
        ensureHandler();
        showProgress(R.string.submitting_data, true);
        DownloadListenerHolder listenerHolder = DownloadListenerHolder.getInstance(getActivity());
        // Only the local file id is passed; the weak-reference listener routes the response back
        // to this fragment's handleResponse.
        listenerHolder.uploadFile(media.getFileIdValue(), null, null, null,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onSendStart(Message message, int status) {
        // In creation mode the start of a send is turned into returning the draft, so nothing
        // reaches the parent's send handling.
        if (createHomework) {
            saveDraft();
        } else {
            super.onSendStart(message, status);
        }
    }

    @Override
    public void onRecordSaved(ListenerCallback callback, String category, long resourceId, boolean success) {
        super.onRecordSaved(callback, category, resourceId, success);
        // After a recording is saved, an empty message is posted to scrollHandler when that
        // handler exists.
        if (scrollHandler != null) {
            scrollHandler.sendEmptyMessage(0);
        }
    }

    private void onMediaUploaded(String fileId) {
        // Returns without advancing when the list is empty or the current entry is null, which
        // ends the loop at that point.
        List<Media> medias = attachment.getMedias();
        if (medias == null || medias.isEmpty()) {
            return;
        }
        Media media = medias.get(uploadIndex);
        if (media == null) {
            return;
        }
        // The uploaded media gets a new random id and the server file id before the loop moves on.
        Integer newId = newRandomId();
        if (newId != null) {
            media.setId(Long.valueOf((long) newId));
        }
        media.setFileId(fileId);

        uploadIndex++;
        uploadNextMedia();
    }

    @Override
    public void onPickerShow(int state) {
        super.onPickerShow(state);
        // Any picker the parent opens closes the date picker, so the two never show together.
        datePicker.dismiss();
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Request id 768 is read as a media-upload result and cast to MediaUploadInfo; every other
        // id goes to the parent.
        if (requestId != 768) {
            super.handleResponse(response);
        } else {
            MediaUploadInfo pi = (MediaUploadInfo) response.getData();
            // A missing body or a code other than 1 stops the loop with an error; uploadIndex is
            // unchanged, so pressing the title button again resumes from the media that failed.
            if (pi == null || pi.getCode() != 1) {
                hideProgress();
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
            MediaUploadInfo.MediaUploadResult r = pi.getResult();
            // A success code without a file id also stops the loop, with a generic failure toast.
            if (r == null || StringUtils.isEmpty(r.getFileId())) {
                showToast(R.string.action_failed);
                hideProgress();
                return;
            }
            onMediaUploaded(r.getFileId());
        }
    }

    @Override
    protected Message buildMessage(boolean isShare) {
        // Returns null until the view exists, so no message is built before onViewCreated.
        if (courseText == null) {
            return null;
        }
        // 班级群时，判断是否选择了章节
        if ("23".equals(groupType) && !StringUtils.isEmpty(messageType)
                && "1002".equals(messageType) && null != sectionText
                && StringUtils.isEmpty(sectionText.getText().toString())) {
            // In group type "23" with message type "1002", an empty chapter text blocks
            // publishing.
            showToast(R.string.course_group_add_column_hit);
            return null;
        }
        // The parent builds the base message; a null result means its own checks failed, and this
        // method stops there too.
        Message message = super.buildMessage(isShare);
        if (message == null) {
            return null;
        }
        hideKeyboard();

        String coursename = courseText.getText().toString();
        if (!StringUtils.isEmpty(coursename)) {
            // The course name becomes the title; the id is applied only when present and not "-1".
            message.setTitle(coursename);
            if (!StringUtils.isEmpty(courseId) && !"-1".equals(courseId)) {
                message.setCategoryId(Long.parseLong(courseId));
            }
        }

        // A fresh remark object per build keeps fields from an earlier attempt from carrying over.
        homeworkContent = new Message.Appraise();
        //只有班级群才有章节选择
        if ("23".equals(groupType)) {
            // Chapter id and name go into the remark only for group type "23".
            if (null != selectedSection && !StringUtils.isEmpty(String.valueOf(selectedSection.getId()))) {
                homeworkContent.setCategoryId(selectedSection.getId());
                homeworkContent.setCategoryName(selectedSection.getName());
            }
        }


        if (sendDate != null) {
            homeworkContent.setTime(DateUtils.formatDateTime(getActivity(), sendDate));
        }
        // The evaluation checkbox maps to the YES or NO answer flag.
        homeworkContent.setParentAppraise(evaluateCheck.isChecked() ? Constants.AnswerFlags.YES : Constants.AnswerFlags.NO);

        // The homework type name is set only in creation mode.
        if (null != categoryType && createHomework && !StringUtils.isEmpty(categoryType.getName())) {
            message.setHomeWorkType(categoryType.getName());
        }
        if (categoryType != null) {
            // Only a type with an extension sets the message type and adds visibility and answer,
            // matching the rows that are shown only then. The answer is added when it has text or
            // at least one media; media ids here are still local until the upload loop rewrites
            // them.
            if (!StringUtils.isEmpty(categoryType.getExtension())) {
                message.setMsgType(categoryType.getExtension());
                if (visualCategory != null && !StringUtils.isEmpty(visualCategory.getValue())) {
                    homeworkContent.setVisibleField(visualCategory.getValue());
                }

                if (attachment != null && (!StringUtils.isEmpty(attachment.getContent())
                        || (attachment.getMedias() != null && !attachment.getMedias().isEmpty()))) {
                    homeworkContent.setAnswer(attachment.toJsonString());
                }
            }
        }

        // The remark is set only when its JSON is non-empty; group id, message preparation and
        // recipient info are applied last.
        String homeworkString = homeworkContent.toJsonString();
        if (!StringUtils.isEmpty(homeworkString)) {
            message.setRemark(homeworkString);
        }
        if (!StringUtils.isEmpty(groupId)) {
            message.setGroupId(groupId);
        }
        Utility.prepareMessage(message);
        applyRecipientInfo(message);
        return message;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the homework type and visibility choices saved earlier for this user and group;
        // the views found in onViewCreated must already exist.
        String type = getMessageType();
        CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getUserId(), getGroupNumber(), type);
        if (category != null) {
            categoryType = category;
            categoryValue.setText(StringUtils.nullToEmpty(category.getName()));
            if (StringUtils.isEmpty(category.getExtension())) {
                visualView.setVisibility(View.GONE);
                answerView.setVisibility(View.GONE);
            } else {
                visualView.setVisibility(View.VISIBLE);
                answerView.setVisibility(View.VISIBLE);
            }
        }
        String exitDeleteMode = exitDeleteMode();
        visualCategory = UserPreferences.getCategory(getActivity(), getUserId(), getGroupNumber(), exitDeleteMode);
        if (visualCategory != null) {
            visualValue.setText(StringUtils.nullToEmpty(visualCategory.getName()));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only successful results with data are handled here; anything else, and unknown request
        // codes, fall through to the parent.
        if (Activity.RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case 100:
                    // Course picker result; "-1" means no course, so the shown name is cleared.
                    courseId = data.getStringExtra("category_id");
                    courseName = data.getStringExtra("category_name");
                    if ("-1".equals(courseId)) {
                        courseName = null;
                    }
                    courseText.setText(StringUtils.nullToEmpty(courseName));
                    return;
                case 101: {
                    // Homework type result; it is saved for next time and toggles the visibility
                    // and answer rows like onActivityCreated does.
                    String json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    CategoryResp.Category category = CategoryResp.Category.fromJson(json);
                    if (category == null) {
                        return;
                    }

                    categoryValue.setText(StringUtils.nullToEmpty(category.getName()));
                    categoryType = category;
                    UserPreferences.setCategory(getActivity(), getUserId(), getGroupNumber(), getMessageType(), category);
                    if (StringUtils.isEmpty(category.getExtension())) {
                        visualView.setVisibility(View.GONE);
                        answerView.setVisibility(View.GONE);
                    } else {
                        visualView.setVisibility(View.VISIBLE);
                        answerView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                case 102: {
                    // Visibility result, saved under the exitDeleteMode() key.
                    String json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    CategoryResp.Category category = CategoryResp.Category.fromJson(json);
                    if (category == null) {
                        return;
                    }

                    visualValue.setText(StringUtils.nullToEmpty(category.getName()));
                    visualCategory = category;
                    UserPreferences.setCategory(getActivity(), getUserId(), getGroupNumber(), exitDeleteMode(), category);
                    return;
                }
                case 103: {
                    // Chapter result; the name is shown even when the id check fails and
                    // selectedSection is left as it was.
                    String json = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(json)) {
                        CategoryResp.Category category = CategoryResp.Category.fromJson(json);
                        if (category != null) {
                            if (!StringUtils.isEmpty(String.valueOf(category.getId()))) {
                                selectedSection = category;
                            }
                            sectionText.setText(StringUtils.nullToEmpty(category.getName()));
                        }


                    }
                    return;
                }
                case 104: {
                    if (data == null) {
                        return;
                    }

                    // A new answer replaces the attachment and resets uploadIndex so its media are
                    // uploaded from the first; "json_string" is only the text shown in the row.
                    String value = data.getStringExtra("text");
                    if (StringUtils.isEmpty(value)) {
                        return;
                    }

                    attachment = Message.ContentWithMedia.fromJson(value);
                    uploadIndex = 0;
                    answerValue.setText(StringUtils.nullToEmpty(data.getStringExtra("json_string")));
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        // Cancelling only hides the picker; any earlier sendDate is kept.
        datePicker.hide();
    }

    @Override
    public void onConfirm() {
        // A date today shows as the "today" format with the time, for example today plus the
        // formatted time; any other day shows the date only.
        sendDate = datePicker.getDate();
        datePicker.hide();
        if (sendDate == null) {
            return;
        }
        String text;
        if (DateUtils.isToday(sendDate)) {
            text = getString(R.string.sort_today_format, DateUtils.formatTime(getActivity(), sendDate));
        } else {
            text = DateUtils.formatDate(getActivity(), sendDate);
        }
        sendTimeValue.setText(StringUtils.nullToEmpty(text));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the checkbox per user and group; onViewCreated reads it back to set the initial
        // state.
        UserPreferences.setEvaluateOn(getActivity(), getUserId(), getGroupNumber(), isChecked);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        int requestCode;
        // Each row starts a screen with the request code its onActivityResult case expects;
        // branches that return early never reach startActivityForResult.
        int id = v.getId();
        if (id == R.id.course_view) {
            hideKeyboard();
            datePicker.hide();
            intent = SelectCourse.createIntent(getActivity(), courseId, getGroupNumber(), courseName);
            intent.putExtra("message_type", messageType);
            SelectCourse.applyDefaultOptions(intent);
            requestCode = 100;
            // 班级群，选择章节
        } else if (id == R.id.category_arrow) {
            intent = NormalActivity.createChapterSelectIntent(getActivity(), groupId, groupName, "", messageType, "", "");
            intent.putExtra("group_type", groupType);
            requestCode = 103;
        } else if (id == R.id.category_view) {
            CategoryResp.Category category = categoryType;
            String categoryId = null;
            String categoryName = null;
            if (category != null) {
                categoryId = String.valueOf(category.getId());
                categoryName = categoryType.getName();
            }
            intent = NormalActivity.createHomeworkTypeIntent(getActivity(), categoryId, getGroupNumber(), categoryName, getMessageType());
            intent.putExtra("title", getString(R.string.home_work_type_select_title));
            requestCode = 101;
        } else if (id == R.id.visual_view) {
            CategoryResp.Category category = visualCategory;
            String categoryId = null;
            String categoryName = null;
            if (category != null) {
                categoryId = String.valueOf(category.getId());
                categoryName = visualCategory.getName();
            }
            intent = NormalActivity.createVisibleRangeIntent(getActivity(), categoryId, getGroupNumber(), categoryName, exitDeleteMode(), getMessageType());
            intent.putExtra("title", getString(R.string.view_home_work_permission));
            requestCode = 102;
        } else if (id == R.id.answer_view) {
            intent = NormalActivity.createAnswerIntent(getActivity(), groupName);
            if (attachment != null) {
                String value = attachment.toJsonString();
                if (!StringUtils.isEmpty(value)) {
                    intent.putExtra("text", value);
                }
            }
            requestCode = 104;
        } else if (id == R.id.send_time_view) {
            // The date picker is an inline view, so no activity is started.
            datePicker.show();
            return;
        } else if (id == R.id.pick_image || id == R.id.at || id == R.id.tag
                || id == R.id.more || id == R.id.face) {
            // The date picker is hidden before the parent handles input-bar buttons.
            PickerBase picker = datePicker;
            if (picker != null) {
                picker.hide();
            }
            super.onClick(v);
            return;
        } else if (id == R.id.title_right_img_btn) {
            // In creation mode the title button is always handled here; in normal mode attachment
            // media are uploaded first and sendMessage runs at the end, otherwise the parent's
            // send handles it.
            if (createHomework) {

                pendingMessage = buildMessage(false);
                if (pendingMessage == null) {
                    return;
                }
                // prepareMessage runs again here although buildMessage already applied it.
                Utility.prepareMessage(pendingMessage);

                //有作业附件，则添加
                if (null != attachment && null != attachment.getMedias() && !attachment.getMedias().isEmpty()) {
                    uploadNextMedia();
                } else {
                    //否则按原流程直接调原有交互
                    restoreDraft();
                }

                return;
            } else {
                if (null != attachment && null != attachment.getMedias() && !attachment.getMedias().isEmpty()) {
                    uploadNextMedia();
                    return;
                }
            }
            super.onClick(v);
            return;
        } else {
            super.onClick(v);
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is read without a null check, so the fragment must be created with
        // arguments.
        Bundle args = getArguments();
        if (args.containsKey("message_type")) {
            messageType = args.getString("message_type");
        }
        if (args.containsKey("group_name")) {
            groupName = args.getString("group_name");
        }
        //是否在班级群中发布
        if (args.containsKey("group_type")) {
            groupType = args.getString("group_type");
        }
        if (args.containsKey("group_number")) {
            args.getString("group_number");
        }
        if (args.containsKey("chapter_info_text")) {
            chapterInfo = args.getString("chapter_info_text");
        }
        // Creation mode defaults to false when the flag is absent.
        createHomework = args.getBoolean("vc_lib_create_home_work", false);

        chapterId = args.getString("chapter_id");
        chapterName = args.getString("chapter_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.course_view).setOnClickListener(this);
        courseText = (TextView) view.findViewById(R.id.course);

        categoryArrow = view.findViewById(R.id.category_arrow);
        sectionText = (TextView) view.findViewById(R.id.section);

        view.findViewById(R.id.category_view).setOnClickListener(this);
        categoryValue = (TextView) view.findViewById(R.id.category_value);

        visualView = view.findViewById(R.id.visual_view);
        visualView.setOnClickListener(this);
        visualValue = (TextView) view.findViewById(R.id.visual_value);

        answerView = view.findViewById(R.id.answer_view);
        answerView.setOnClickListener(this);
        UIAction.setItemTitle(answerView, R.string.publish_homework_reference_answer);
        answerValue = (TextView) answerView.findViewById(R.id.value);
        UIAction.setItemHint(answerView, R.string.hint_optional);

        evaluateCheck = (CheckBox) view.findViewById(R.id.chk_is_evaluate_on);
        evaluateCheck.setChecked(UserPreferences.isEvaluateOn(getActivity(), getUserId(), getGroupNumber()));
        evaluateCheck.setOnCheckedChangeListener(this);

        View v = view.findViewById(R.id.send_time_view);
        v.setOnClickListener(this);
        UIAction.setItemTitle(v, R.string.publish_homework_send_time);
        // In creation mode the send-time row stays in the layout but is hidden.
        if (createHomework) {
            // 创建作业时不显示发送时间
            v.setVisibility(View.GONE);
        }
        sendTimeValue = (TextView) v.findViewById(R.id.value);
        sendTimeValue.setHint(R.string.hint_optional);
        datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // The picker starts at the current time while sendDate stays null until a date is
        // confirmed.
        datePicker.setDate(new Date());

        DetectKeyboardRelativeLayout window = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        window.setCallback(this);

        // The last course used for this group, message type and user is restored from the stored
        // channel record.
        ContentHelper.ChannelRecord recordManager = ContentHelper.ChannelRecord.query(getActivity(),
                MessageService.getMessageUri(getGroupNumber()),
                getMessageType(), getUserId());
        if (recordManager != null) {
            courseName = recordManager.getCategoryName();
            courseId = recordManager.getCategoryId();
            courseText.setText(StringUtils.nullToEmpty(courseName));
        }
        // 班级群时，显示章节选择，并填充传入的章节
        if ("23".equals(groupType) && "1002".equals(messageType)) {
            // The chapter arrow becomes visible and clickable, and the chapter passed in as JSON
            // is shown and selected when it parses.
            categoryArrow.setVisibility(View.VISIBLE);
            categoryArrow.setOnClickListener(this);
            if (!StringUtils.isEmpty(chapterInfo)) {
                CategoryResp.Category category = CategoryResp.Category.fromJson(chapterInfo);
                if (category != null) {
                    if (!StringUtils.isEmpty(String.valueOf(category.getId()))) {
                        selectedSection = category;
                    }
                    sectionText.setText(StringUtils.nullToEmpty(category.getName()));
                }
            }
        }
        // In creation mode without a chapter, a placeholder Category is created so selectedSection
        // is non-null; a passed chapter id is parsed with Long.valueOf and shown with its name.
        if (createHomework && selectedSection == null) {
            categoryArrow.setVisibility(View.VISIBLE);
            categoryArrow.setOnClickListener(this);
            selectedSection = new CategoryResp.Category();
            if (!StringUtils.isEmpty(chapterId)) {
                selectedSection.setId(Long.valueOf(chapterId));
                selectedSection.setName(chapterName);
                sectionText.setText(StringUtils.nullToEmpty(selectedSection.getName()));
            }
        }
    }
}

/*
 * Builds and publishes a poll-style message. The message holds a title with attached media, a list
 * of options, an end time, a per-person choice limit, a result-visibility category and an optional
 * receiver range, encoded as questionnaire JSON plus an extension JSON. onCreate reads the group
 * and message type from the arguments, onViewCreated wires the header, date picker and option
 * adapter, and onActivityCreated loads the visibility category and seeds the option rows. Pickers
 * and started activities report back through onConfirm, onOptionSelected and onActivityResult into
 * fields that buildMessage later validates. When attached local files exist, buildMessage parks
 * the message, starts an upload and returns null; onMediaUploaded swaps local paths for uploaded
 * URIs and resubmits, and onMessageReady refills the form from an existing message.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.content.ContentHelper.GroupMember;
import cn.soldalix.groups.logic.file.FileSelection.ContentParser;
import cn.soldalix.groups.logic.file.FileSelection.FileInfo;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.AnswerExtra;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MediaUploadInfo;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishTemplateFragment;
import cn.soldalix.groups.ui.adapter.OptionAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.OptionMediaView;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 发布投票
 *
 */
@FragmentName("PublishAnswerFragment")
public class PublishAnswerFragment extends PublishTemplateFragment implements View.OnClickListener,
        ConditionChecker, PickerBase.PickerListener,
        OptionPicker.OnOptionSelectedListener,
        OptionAdapter.OptionItemListener, OptionAdapter.OptionClickListener,
        MediaUploader.MediaUploadCallback {

    // 群id
    private String groupId;
    // 群number
    private String groupNumber;
    // 群名称
    private String groupName;
    // 群类型
    private String groupType;
    /**
     * Message type from the arguments; it is handed to the header media view and to the school
     * group selection intent.
     */
    private String messageType;

    /**
     * Files to upload, keyed by local path with the same path as value, as filled by
     * addExistingMedia; kept while the upload runs.
     */
    private HashMap<String, String> uploadMap;

    /**
     * Upload results keyed by local path; onMediaUploaded matches each Media's local path against
     * these keys to swap in the uploaded thumbnail and URI.
     */
    private HashMap<String, MediaUploadInfo.MediaUploadResult> mediaMap;

    /**
     * Leave-confirmation dialog created by check(); onDestroyView dismisses and releases it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Header view whose bound option carries the poll title text and the media attached to the
     * message itself, as opposed to per-option media.
     */
    private OptionMediaView mediaView;
    private OptionAdapter optionAdapter;
    /**
     * Option rows shown in the list; buildMessage filters out blank rows before encoding, so this
     * list may hold trailing empty entries.
     */
    private List<QuestionInfo.Option> options;
    private EditText contentEdit;

    /**
     * Group type "5" hides this box and forces the anonymous flag on in buildMessage whatever its
     * state.
     */
    private CheckBox anonymousCheck;//true匿名，false不匿名
    private DateHourPicker datePicker;
    /**
     * Stays null until onConfirm accepts a picked time; it only ever holds a time that was in the
     * future when confirmed, and buildMessage requires it for a quick submit.
     */
    private Date endTime;
    private OptionPicker numberPicker;
    /**
     * Choices allowed per person, 1 to 10 from the limit picker; restored from the extension's
     * limit, defaulting to 1 when that is empty.
     */
    private int personLimit = 1;

    /**
     * Id and value of the selected visibility category, both copied from the category in
     * setCategory; the value goes into the extension and the id preselects the category list.
     */
    private String visibleId;
    private String visibleValue;

    /**
     * Message parked while its media uploads; the next buildMessage call returns it once and
     * clears it, and onUploadFailed drops it.
     */
    private cn.soldalix.groups.logic.transport.data.Message sentMessage;
    private CategoryResp.Category selectedCategory;
    /**
     * Soft-input mode from the arguments, applied to the window in onViewCreated.
     */
    private int naSim;

    /**
     * True while the receiver range is the whole group; when false, buildMessage writes explicit
     * receivers from selectedMembers and selectedGroups.
     */
    private boolean selectAll = true;
    /**
     * Questionnaire last built by buildMessage or restored by onMessageReady; beforeSubmit and
     * onMediaUploaded read it.
     */
    private QuestionInfo.Questionnaire question;
    /**
     * First question of a restored questionnaire, set only in onMessageReady; onActivityCreated
     * seeds the option rows from it when present.
     */
    private QuestionInfo.Question currentSection;
    /**
     * Option media view and its option recorded by onMediaSelected, so that results for request
     * codes 257 and 258 update the row that started them.
     */
    private OptionMediaView currentMediaView;
    private QuestionInfo.Option currentOption;

    private ListView listView;
    private TextView rangValue;
    private TextView endTimeView;
    private TextView limitView;
    private TextView visibleView;
    /**
     * Remembers the quickSubmit flag across the asynchronous upload so onMediaUploaded picks
     * submit() or submitTemplate(2).
     */
    private boolean sendNow;

    private List<GroupRelationInfo> selectedMembers;
    private List<GroupInfo> selectedGroups;

    /**
     * Handler shared with the option adapter; message 1 keeps a blank trailing row available by
     * appending an empty option whenever the last one has content.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any other message code returns false, leaving it unhandled.
            if (msg.what == 1) {
                List<QuestionInfo.Option> options = getOptionAdapter().getOptions();
                // With no rows there is nothing to inspect, so the message is consumed without
                // change.
                if (options.isEmpty()) {
                    return true;
                }
                QuestionInfo.Option last = options.get(options.size() - 1);
                // Example: rows [A, B] where B has text become [A, B, empty]; if B is still blank
                // nothing is added and the method returns false.
                if (isOptionFilled(last)) {
                    options.add(new QuestionInfo.Option());
                    getOptionAdapter().setOptions(options);
                    getOptionAdapter().notifyDataSetChanged();
                    return true;
                }
            }
            return false;
        }
    });

    /**
     * Adds to map each media whose local file exists on disk, skipping paths already present, so a
     * file shared by the message, a question and an option is uploaded once.
     */
    private void addExistingMedia(List<Media> medias, HashMap<String, String> map) {
        if (medias != null && !medias.isEmpty()) {
            for (Media m : medias) {
                String path = m.getLocalPath();
                if (new File(path).exists() && !map.containsKey(path)) {
                    map.put(path, path);
                }
            }
        }
    }

    /**
     * An option counts as filled when it has text or at least one file, image or media entry.
     */
    private boolean isOptionFilled(QuestionInfo.Option last) {
        return !StringUtils.isEmpty(last.getText()) ||
                (last.getFiles() != null && !last.getFiles().isEmpty())
                || (last.getImages() != null && !last.getImages().isEmpty()) ||
                (last.getMedias() != null && !last.getMedias().isEmpty());
    }

    /**
     * Stores the path map and creates a MediaUploader with this fragment as callback; results
     * arrive through onMediaUploaded or onUploadFailed.
     */
    private void uploadMedia(HashMap<String, String> map) {
        uploadMap = map;
        new MediaUploader(getActivity(), this, uploadMap, this);
    }

    /**
     * Folds each option's picked files into its media list so only medias are encoded. Files with
     * an empty or missing path are skipped; type 1 becomes "video", any other type "file", with
     * status "1" and size as the byte length string. Example: a FileInfo of type 1 for a 2048-byte
     * file yields Media type "video", size "2048".
     */
    private void prepareOptionMedia(List<QuestionInfo.Option> options) {
        for (QuestionInfo.Option option : options) {
            // Images are dropped because photo entries are already held in each option's media
            // list by onActivityResult and onMediaRemoved.
            option.setImages((ArrayList) null);
        }

        for (QuestionInfo.Option option : options) {
            List<Media> medias = option.getMedias();
            // A missing media list is replaced by an empty one so converted files always have
            // somewhere to go.
            if (medias == null) {
                medias = new ArrayList<>();
                option.setMedias(medias);
            }

            List<FileInfo> fl = option.getFiles();
            if (fl != null) {
                if (medias != null) {
                    for (FileInfo info : fl) {
                        String path = info.getLocalPath();
                        if (StringUtils.isEmpty(path)) {
                            continue;
                        }
                        File file = new File(path);
                        if (!file.exists()) {
                            continue;
                        }
                        Media media = new Media();
                        int type = info.getType();
                        media.setType((type == 1) ? "video" : "file");
                        media.setPath(file.getPath());
                        media.setName(file.getName());
                        media.setSize(String.valueOf(file.length()));
                        media.setStatus("1");
                        medias.add(media);
                    }
                }

                // The file list is emptied and unset after conversion, so a second call on the
                // same options does not append the same files again.
                fl.clear();
                option.setFiles((List<FileInfo>) null);
            }
        }
    }

    /**
     * Inflates the form header and adds it to the list; it must run after listView is assigned and
     * before the adapter is set in onViewCreated. The anonymous box starts checked, and the range
     * label reads the members-all text for group types "1" and "2", otherwise the plain all text.
     */
    private void initHeaderView() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.publish_answer_header_view,
                listView, false);
        anonymousCheck = (CheckBox) header.findViewById(R.id.chk_is_role_on);
        anonymousCheck.setChecked(true);

        header.findViewById(R.id.anonymous).setVisibility("5".equals(groupType) ? View.GONE : View.VISIBLE);
        View v = header.findViewById(R.id.answer_rang_item);
        v.setOnClickListener(this);
        rangValue = (TextView) header.findViewById(R.id.answer_rang_value);
        rangValue.setText("1".equals(groupType) || "2".equals(groupType) ? R.string.publish_notice_members_all : R.string.all);

        header.findViewById(R.id.end_time_item).setOnClickListener(this);
        endTimeView = (TextView) header.findViewById(R.id.end_time_value);

        header.findViewById(R.id.answer_limit_item).setOnClickListener(this);
        limitView = (TextView) header.findViewById(R.id.answer_limit_value);
        limitView.setText(getString(R.string.answer_limit_person_fmt, personLimit));

        header.findViewById(R.id.answer_visible_item).setOnClickListener(this);
        visibleView = (TextView) header.findViewById(R.id.answer_visible_value);

        mediaView = (OptionMediaView) header.findViewById(R.id.medias_view);
        mediaView.setMessageType(messageType);
        mediaView.setFragment(this);

        contentEdit = (EditText) header.findViewById(R.id.answer_text);
        contentEdit.setHint(getString(R.string.answer_title_hint));

        listView.addHeaderView(header);
    }

    /**
     * Picks a default visibility category, first from the cached category response and otherwise
     * from the server. A cached category whose flag equals AnswerFlags.NO is selected and no
     * request is made; a cached but empty list also ends here with no request.
     */
    private void loadCategory() {
        String requestUrl = DataRequest.buildCategoryUri(getCurrentUserId(),
                groupNumber, null, "109", null, null, null, null);
        CategoryResp data = Utility.loadCachedResponse(getActivity(), getCurrentUserId(), requestUrl, CategoryResp.class);
        // Defaults to 0 when there is no cache; nullToZero below covers a cached null tab id.
        Long tabId = 0L;
        if (data != null) {
            tabId = data.getTabId();

            List<CategoryResp.Category> categoryList = data.getCategories();
            if (categoryList == null || categoryList.isEmpty()) {
                return;
            }
            for (CategoryResp.Category sub : categoryList) {
                if (String.valueOf(Constants.AnswerFlags.NO).equals(sub.getFlag())) {
                    setCategory(sub);
                    return;
                }
            }
        }

        // 没有缓存或缓存中没有匹配的分类时从服务器加载
        ensureHandler();

        // The server request reuses the cached tab id if any; its CategoryResp is handled in
        // dispatchResponse, which applies the same NO-flag rule.
        DataRequest request = new DataRequest(getActivity().getApplicationContext());
        request.loadCategories(getCurrentUserId(),
                NumberUtils.nullToZero(tabId).longValue(), "109", groupNumber, true, new WeakRefResponseListener(this));
    }

    /**
     * Lazily creates the single adapter, so the handler, onActivityCreated and onViewCreated all
     * work on the same instance whichever runs first.
     */
    private OptionAdapter getOptionAdapter() {
        if (optionAdapter == null) {
            optionAdapter = new OptionAdapter(getActivity());
        }
        return optionAdapter;
    }

    /**
     * Shows a 1 to 10 choice list for the per-person limit; a picker already showing is left
     * alone, and otherwise the items are rebuilt before each show.
     */
    private void showLimitPicker() {
        if (numberPicker != null &&
                numberPicker.isShowing()) {
            return;
        }

        if (numberPicker == null) {
            numberPicker = new OptionPicker(getActivity());
            numberPicker.setOnOptionSelectedListener(this);
        }
        numberPicker.clear();
        for (int i = 1; i <= 10; ++i) {
            numberPicker.addItem(i, String.valueOf(i), Integer.valueOf(i));
        }
        numberPicker.show();
    }

    /**
     * Shows the leave-confirmation dialog and returns true when the form has content; returns
     * false with no dialog otherwise.
     */
    @Override
    public boolean check() {
        if (hasContent()) {
            loadingDialog = UIAction.createLeaveConfirmDialog((Context) getActivity(), this);
            loadingDialog.show();
            return true;
        }
        return false;
    }

    /**
     * True when any option has non-empty text or an end time is set; options with only media or
     * files do not count. Example: all option texts blank and endTime null gives false.
     */
    @Override
    protected boolean hasContent() {
        if (options == null || options.isEmpty()) {
            return endTime != null;
        }

        for (QuestionInfo.Option option : options) {
            if (!StringUtils.isEmpty(option.getText())) {
                return true;
            }
        }
        return endTime != null;
    }

    @Override
    protected boolean shouldSendDirectly() {
        return true;
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_answer_improve, container, false);
    }

    /**
     * Accepts the date picker's time only if it is not before now; a past time shows a toast and
     * leaves the picker open, and a null picker or date is ignored.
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

        endTime = date;
        datePicker.hide();
        String endTimeText = DateUtils.formatDisplayTime(getActivity(), endTime.getTime());
        endTimeView.setText(endTimeText);
    }

    /**
     * The extra argument is the option's media view, which carries its option as a tag keyed by
     * the question_option_media layout id.
     */
    @Override
    public void onMediaSelected(OptionMediaView mediaView0, int operation, Object extra) {
        currentMediaView = (OptionMediaView) extra;
        currentOption = (QuestionInfo.Option) currentMediaView.getTag(R.layout.question_option_media);
    }

    /**
     * Rebuilds the option's image list from its remaining photo medias after one is removed,
     * deleting the photo whose local path matches. Non-photo medias stay as they are. Example:
     * medias [photo a, photo b, file c] with a removed become [photo b, file c] and images [b].
     * Options outside the list, or with a null images or medias list, are left unchanged.
     */
    @Override
    public void onMediaRemoved(OptionMediaView mediaView0, String path) {
        QuestionInfo.Option option = (QuestionInfo.Option) mediaView0.getTag(R.layout.question_option_media);
        if (options.contains(option)) {
            List<Image> images = option.getImages();
            List<Media> medias = option.getMedias();
            if (images != null && medias != null) {
                images.clear();
                Iterator<Media> iterator = medias.iterator();
                while (iterator.hasNext()) {
                    Media m = iterator.next();
                    if (StringUtils.isEqual(m.getType(), "photo")) {
                        if (StringUtils.isEqual(m.getLocalPath(), path)) {
                            iterator.remove();
                        } else {
                            Image image = new Image();
                            image.setLocalUri(m.getLocalPath());
                            images.add(image);
                        }
                    }
                }
            }
        }

        getOptionAdapter().setOptions(options);
        getOptionAdapter().notifyDataSetChanged();
    }

    /**
     * Only the limit picker is handled here; a null item value leaves the limit unchanged.
     */
    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        if (picker == numberPicker) {
            Integer value = (Integer) item.getValue();
            if (value == null) {
                return;
            }
            personLimit = value.intValue();
            limitView.setText(getString(R.string.answer_limit_person_fmt, personLimit));
        }
    }

    /**
     * Resumes the parked send after an upload: every media in the parked message, in each question
     * and in each option whose local path has a result gets path set to the thumbnail URI and uri
     * to the uploaded URI. Without a questionnaire only the loading dialog is dismissed.
     */
    @Override
    public void onMediaUploaded(HashMap<String, MediaUploadInfo.MediaUploadResult> result) {
        mediaMap = result;
        if (question == null) {
            dismissLoadingDialog();
            return;
        }

        List<Media> medias = sentMessage.getMedias();
        if (medias != null && !medias.isEmpty()) {
            for (Media media : medias) {
                String path = media.getLocalPath();
                if (mediaMap != null && mediaMap.containsKey(path)) {
                    MediaUploadInfo.MediaUploadResult r = mediaMap.get(path);
                    if (r != null) {
                        String thumbUri = r.getThumbUri();
                        String uri = r.getUri();
                        media.setPath(thumbUri);
                        media.setUri(uri);
                    }
                }
            }
        }
        List<QuestionInfo.Question> sl = question.getQuestions();
        for (QuestionInfo.Question q0 : sl) {
            List<Media> l0 = q0.getMedias();
            if (l0 != null && !l0.isEmpty()) {
                for (Media media : l0) {
                    String path = media.getLocalPath();
                    if (mediaMap != null && mediaMap.containsKey(path)) {
                        MediaUploadInfo.MediaUploadResult r = mediaMap.get(path);
                        if (r != null) {
                            String thumbUri = r.getThumbUri();
                            String uri = r.getUri();
                            media.setPath(thumbUri);
                            media.setUri(uri);
                        }
                    }
                }
            }

            List<QuestionInfo.Option> ol = q0.getOptions();
            if (ol != null && !ol.isEmpty()) {
                for (QuestionInfo.Option option : ol) {
                    List<Media> ml = option.getMedias();
                    if (ml != null && !ml.isEmpty()) {
                        for (Media media : ml) {
                            String path = media.getLocalPath();
                            if (mediaMap != null && mediaMap.containsKey(path)) {
                                MediaUploadInfo.MediaUploadResult r = mediaMap.get(path);
                                if (r != null) {
                                    String thumbUri = r.getThumbUri();
                                    String uri = r.getUri();
                                    media.setPath(thumbUri);
                                    media.setUri(uri);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The content JSON is rebuilt because the copy written in buildMessage still held local
        // paths.
        question.setQuestions(sl);
        sentMessage.setContent(question.toJson());

        // buildMessage returns the parked sentMessage on its next call, so this second pass skips
        // validation and the upload.
        if (sendNow) {
            submit();
        } else {
            submitTemplate(2);
        }
    }

    /**
     * Another picker opening closes the date picker so only one shows at a time.
     */
    @Override
    public void onPickerShow(int picker) {
        super.onPickerShow(picker);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    /**
     * Records the visibility category and shows its name; a null category leaves the current
     * choice in place.
     */
    public void setCategory(CategoryResp.Category category) {
        if (category == null) {
            return;
        }
        selectedCategory = category;
        String name = selectedCategory.getName();
        visibleValue = selectedCategory.getValue();
        visibleId = String.valueOf(selectedCategory.getId());
        visibleView.setText(name);
    }

    /**
     * Ignores responses once the fragment is detached. Categories apply the first entry flagged
     * AnswerFlags.NO, and a missing match is not reported as an error. For the MessageListResp
     * branch the loading dialog is closed and code 1 closes the screen. A failed category or send
     * response falls through to handleResponseError; other ids go to the superclass.
     */
    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        Object data = response.getData();
        switch (response.getRequestInfo().getRequestId()) {
            case 1280:
                CategoryResp categoryResp = (CategoryResp) data;
                if (categoryResp == null || categoryResp.getCode() != 1) {
                    break;
                }

                ArrayList<CategoryResp.Category> categories = categoryResp.getCategories();
                if (categories != null && !categories.isEmpty()) {
                    for (CategoryResp.Category category : categories) {
                        if (String.valueOf(Constants.AnswerFlags.NO).equals(category.getFlag())) {
                            setCategory(category);
                            break;
                        }
                    }
                }
                return;
            case 1026:
                dismissLoadingDialog();
                MessageListResp resp = (MessageListResp) data;
                if (resp != null && resp.getCode() == 1) {
                    closeSelf();
                    return;
                }
                break;
            default:
                super.dispatchResponse(response);
                return;
        }

        UIAction.handleResponseError(this, getActivity(), response, 0);
    }

    /**
     * Fills the sender name and avatar from the current user's local group member record; if no
     * record is found the message keeps what it had.
     */
    @Override
    protected void applyRecipientInfo(cn.soldalix.groups.logic.transport.data.Message message) {
        GroupMember groupMember = GroupMember.find(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        if (groupMember != null) {
            message.setUserName(groupMember.getName());
            message.setUserAvatar(groupMember.getAvatar());
        }
    }

    /**
     * Refills the form from an existing message by reversing buildMessage's encoding; only the
     * first question is used. Each option's medias are split back into images for "photo" entries
     * and FileInfo entries otherwise, typed 1 for video, 0 for supported files and 2 for the rest.
     * The extension restores the visibility category and the limit.
     */
    @Override
    protected void onMessageReady(@NonNull cn.soldalix.groups.logic.transport.data.Message message) {
        String json = message.getContent();
        if (StringUtils.isNotEmpty(json)) {
            QuestionInfo.Questionnaire questionnaire = QuestionInfo.Questionnaire.fromJson(json);
            if (questionnaire != null) {
                question = questionnaire;
                List<QuestionInfo.Question> sl = question.getQuestions();
                if (Utility.isNotEmpty((Collection<?>) sl)) {
                    currentSection = sl.get(0);
                    options = currentSection.getOptions();
                    if (Utility.isNotEmpty((Collection<?>) options)) {
                        for (QuestionInfo.Option option : options) {
                            List<Media> list = option.getMedias();
                            if (list != null) {
                                ArrayList<Image> images = new ArrayList<Image>(list.size());
                                ArrayList<FileInfo> files = new ArrayList<FileInfo>();
                                option.setImages(images);
                                for (Media media : list) {
                                    String mimeType = media.getType();
                                    if ("photo".equals(mimeType)) {
                                        Image image = new Image();
                                        image.setLocalUri(ImageLoader.buildUri(media.getLocalPath(), 1));
                                        images.add(image);
                                    } else {
                                        FileInfo file = new FileInfo();
                                        file.setPath(media.getLocalPath());
                                        file.setLocalPath(media.getLocalPath());

                                        if ("video".equals(mimeType)) {
                                            file.setType(1);
                                        } else {
                                            if (Utility.isSupportedFile(media.getName())) {
                                                file.setType(0);
                                            } else {
                                                file.setType(2);
                                            }
                                        }

                                        file.setName(media.getName());
                                        // A non-empty file size is preferred; otherwise the plain
                                        // size is used.
                                        file.setSize(StringUtils.isNotEmpty(media.getFileSize()) ? media.getFileSize() : media.getSize());
                                        files.add(file);
                                    }
                                }
                                option.setImages(images);
                                option.setFiles(files);
                            }
                        }

                        getOptionAdapter().setOptions(options);
                        getOptionAdapter().notifyDataSetChanged();
                    }
                }

                // The header is bound to a fresh option holding the question title and the
                // message's own medias, the same pair buildMessage reads back through
                // mediaView.getOption().
                QuestionInfo.Option option = new QuestionInfo.Option();
                if (currentSection != null) {
                    option.setText(currentSection.getTitle());
                }
                option.setMedias(message.getMedias());
                mediaView.bind(this, option);

                anonymousCheck.setChecked(Constants.AnswerFlags.YES.equals(question.anonymous));
            }
        }

        json = message.getExtension();
        if (StringUtils.isNotEmpty(json)) {
            AnswerExtra answerExtra = AnswerExtra.fromJson(json);
            if (answerExtra != null) {
                CategoryResp.Category category = answerExtra.isAnonymousObj;
                if (category != null) {
                    setCategory(category);
                }

                // An empty stored limit falls back to "1", so an empty limit restores as 1.
                personLimit = Integer.parseInt(StringUtils.defaultIfEmpty(answerExtra.getLimit(), "1"));
                limitView.setText(getString(R.string.answer_limit_person_fmt, personLimit));
            }
        }
    }

    /**
     * Copies the formatted end time onto the message; question must already be set, as
     * buildMessage and onMessageReady do.
     */
    @Override
    protected void beforeSubmit(cn.soldalix.groups.logic.transport.data.Message message) {
        super.beforeSubmit(message);

        message.setEndTime(question.getEndTime());
    }

    @Override
    protected int getScrollViewId() {
        return R.id.list;
    }

    /**
     * Validates the form and encodes it, or returns null to stop. The header needs text or media,
     * a visibility category must be chosen, at least two non-blank options are required, and a
     * quick submit also needs an end time. When local files must upload first it parks the message
     * and returns null until onMediaUploaded resumes.
     */
    @Override
    protected cn.soldalix.groups.logic.transport.data.Message buildMessage(boolean quickSubmit) {
        // Set before the parked-message check so the flag is current when the upload callback
        // resumes.
        sendNow = quickSubmit;

        // Second pass after an upload: the parked message is handed back exactly once and the
        // field cleared.
        if (sentMessage != null) {
            cn.soldalix.groups.logic.transport.data.Message tmp = sentMessage;
            sentMessage = null;
            return tmp;
        }

        cn.soldalix.groups.logic.transport.data.Message message = super.buildMessage(quickSubmit);
        if (message == null) {
            return null;
        }

        // The header option supplies the poll title and the message-level media.
        QuestionInfo.Option option = mediaView.getOption();
        if (option == null) {
            return null;
        }

        if (StringUtils.isEmpty(option.getText())
                && option.getMedias().isEmpty()) {
            showShortToastResAlt(R.string.answer_content_empty_toast);
            return null;
        }

        if (StringUtils.isEmpty(visibleView.getText().toString().trim())) {
            showShortToast(getString(R.string.publish_answer_input_answer_visible));
            return null;
        }

        // A missing or empty option list fails with the same tip as too few filled options.
        if (options == null || options.isEmpty()) {
            showShortToastResAlt(R.string.answer_options_min_tip);
            return null;
        }

        // Saving without quickSubmit may omit the end time; sending requires it.
        if (quickSubmit && endTime == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.answer_end_time));
            return null;
        }

        // Keeps only options with text, media or files. Example: [A, empty, B] leaves [A, B],
        // which passes the check below, while [A, empty] leaves one and fails.
        List<QuestionInfo.Option> l0 = new ArrayList<>();
        for (QuestionInfo.Option option0 : options) {
            if (StringUtils.isEmpty(option0.getText()) &&
                    (option0.getMedias() == null || option0.getMedias().isEmpty()) &&
                    (option0.getFiles() == null || option0.getFiles().isEmpty())) {
                continue;
            }
            l0.add(option0);
        }

        if (l0.size() < 2) {
            showShortToastResAlt(R.string.answer_options_min_tip);
            return null;
        }

        // 将 option 对象中的文件 构建为 medias
        prepareOptionMedia(l0);

        // The header's medias become the message's own media list.
        message.setMedias(option.getMedias());

        QuestionInfo.Questionnaire q = new QuestionInfo.Questionnaire();
        QuestionInfo.Question sl = new QuestionInfo.Question();
        sl.setOptions(l0);
        sl.setType("2");
        sl.setTitle(StringUtils.nullToEmpty(option.getText()));

        // Without an end time the questionnaire simply carries none.
        if (endTime != null) {
            String endTimeText = DateUtils.formatTime(getActivity(), endTime.getTime());
            q.setEndTime(endTimeText);
        }
        q.setTitle(StringUtils.nullToEmpty(option.getText()));
        // Group type "5" always encodes as anonymous regardless of the checkbox.
        boolean anonymous = "5".equals(groupType) || anonymousCheck.isChecked();
        q.setAnonymous(anonymous ? Constants.AnswerFlags.YES : Constants.AnswerFlags.NO);
        List<QuestionInfo.Question> sl0 = new ArrayList<>();
        sl0.add(sl);
        q.setQuestions(sl0);

        message.setContent(q.toJson());

        AnswerExtra answerExtra = new AnswerExtra();
        answerExtra.setVisibleValue(visibleValue);
        answerExtra.setLimit(String.valueOf(personLimit));
        // The whole category object goes into the extension so onMessageReady can restore it
        // later.
        answerExtra.isAnonymousObj = selectedCategory;

        // Stored so beforeSubmit can read the end time and onMediaUploaded can rewrite media paths
        // after an upload.
        question = q;

        // With the whole range selected the sender can answer; with an explicit range the sender
        // can answer only if listed among the selected members, since selected groups never set
        // this.
        boolean canAnswer = true;
        if (!selectAll) {
            canAnswer = false;
            List<MessageReceiver> receivers = new ArrayList<>();
            if (selectedMembers != null && !selectedMembers.isEmpty()) {

                for (GroupRelationInfo r : selectedMembers) {
                    MessageReceiver receiver = new MessageReceiver();
                    receivers.add(receiver);
                    receiver.setId(r.getUserId());
                    if (StringUtils.isEqual(getCurrentUserId(), String.valueOf(r.getUserId()))) {
                        canAnswer = true;
                    }
                    receiver.setName(r.getName());
                    receiver.setAvatar(r.getAvatar());
                    receiver.setReceiveType("cc");
                    receiver.setType(r.getType());
                }
            }

            if (selectedGroups != null && !selectedGroups.isEmpty()) {
                for (GroupInfo group : selectedGroups) {
                    // Groups of type "3" or "4" are skipped; type "2" is sent as "class" and
                    // others as "group", all as "cc" receivers.
                    if ("3".equals(group.getType()) || "4".equals(group.getType())) {
                        continue;
                    }
                    MessageReceiver receiver = new MessageReceiver();
                    receivers.add(receiver);
                    receiver.setId(group.getId());
                    receiver.setName(group.getName());
                    receiver.setReceiveType("cc");
                    receiver.setType("2".equals(group.getType()) ? "class" : "group");
                }
            }

            message.setReceivers(receivers);
            // Receiver type "1" is written only together with an explicit receiver list.
            message.setReceiverType("1");
        }
        // Stored as AnswerFlags.NO when canAnswer is true and AnswerFlags.YES when it is false.
        answerExtra.setCanAnswer(String.valueOf(canAnswer ? Constants.AnswerFlags.NO : Constants.AnswerFlags.YES));
        message.setExtension(answerExtra.toJson());

        // Gathers existing local files from the message, each question and each option into one
        // deduplicated map.
        List<QuestionInfo.Question> l1 = question.getQuestions();
        HashMap<String, String> map = new HashMap<>();
        addExistingMedia(message.getMedias(), map);
        for (QuestionInfo.Question q0 : l1) {
            addExistingMedia(q0.getMedias(), map);
            List<QuestionInfo.Option> ol = q0.getOptions();
            if (ol != null && !ol.isEmpty()) {
                for (QuestionInfo.Option o : ol) {
                    addExistingMedia(o.getMedias(), map);
                }
            }
        }

        // Local files exist: a loading dialog is shown, the message is parked and the upload
        // starts; returning null keeps the caller from sending until the upload callback resumes.
        if (!map.isEmpty()) {
            showLoadingById(R.string.submitting_data, false);
            sentMessage = message;
            uploadMedia(map);
            return null;
        }

        return message;
    }

    /**
     * Appends two blank options to the current list, creating it if needed, and pushes the list to
     * the adapter.
     */
    protected void initEmptyOptions() {
        if (options == null) {
            options = new ArrayList<>();
        }
        for (int i = 0; i < 2; ++i) {
            QuestionInfo.Option option = new QuestionInfo.Option();
            options.add(option);
        }
        OptionAdapter adapter = getOptionAdapter();
        adapter.setOptions(options);
        adapter.notifyDataSetChanged();
    }

    /**
     * Dropping the parked message makes the next buildMessage run full validation and upload
     * again.
     */
    @Override
    public void onUploadFailed() {
        sentMessage = null;
        dismissLoadingDialog();
        showShortToastResAlt(R.string.action_failed);
    }

    /**
     * Loads the default visibility category, then seeds the option rows with two blanks when
     * nothing was restored. A restored list is reused and padded when short: the loop runs from
     * count up to 2 inclusive, so one restored option gains two blanks for three rows in all.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadCategory();

        if (currentSection == null) {
            initEmptyOptions();
        } else {
            List<QuestionInfo.Option> l0 = currentSection.getOptions();
            if (l0 == null || l0.isEmpty()) {
                initEmptyOptions();
            } else {
                options = l0;
                int count = options.size();
                if (count < 2) {
                    for (int i = count; i <= 2; ++i) {
                        options.add(new QuestionInfo.Option());
                    }
                }
                OptionAdapter adapter = getOptionAdapter();
                adapter.setOptions(options);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Cancelled or failed results go to the superclass. Codes 257 and 258 update the current
     * option's photos or files and then break to the adapter refresh below. Code 2 sets the
     * visibility category, 259 handles a member range and 260 a group range. Codes 261 and 262 go
     * to the header media view; all other cases return directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        String value;
        switch (requestCode) {
            case 257:
                if (data == null) {
                    return;
                }

                // The option view handles the result first; then its medias are copied onto the
                // tracked option and the image list rebuilt from the photo entries. This happens
                // only when that option is still in the list.
                if (currentMediaView != null) {
                    currentMediaView.onActivityResult(requestCode, resultCode, data);
                    QuestionInfo.Option option = currentMediaView.getOption();
                    ArrayList<Image> images = currentOption.getImages();
                    if (null == images) {
                        images = new ArrayList<Image>();
                    }
                    if (!images.isEmpty()) {
                        images.clear();
                    }
                    if (options.contains(currentOption)) {
                        List<Media> medias = option.getMedias();
                        currentOption.setMedias(medias);

                        for (Media m : medias) {
                            if ("photo".equals(m.getType())) {
                                Image image = new Image();
                                image.setLocalUri(m.getLocalPath());
                                images.add(image);
                            }
                        }
                        currentOption.setImages(images);
                        break;
                    }
                }
                return;

            case 258:
                if (currentMediaView != null) {
                    currentMediaView.onActivityResult(requestCode, resultCode, data);

                    if (data == null) {
                        return;
                    }
                    value = data.getStringExtra("text");
                    if (StringUtils.isEmpty(value)) {
                        return;
                    }
                    // The returned text is parsed into files for the tracked option; empty text or
                    // a failed parse leaves the option unchanged.
                    ContentParser parser = ContentParser.parse(value);
                    if (parser == null) {
                        return;
                    }
                    currentOption.setFiles(parser.getFiles());
                    break;
                }
                return;

            case 2:
                if (data == null) {
                    return;
                }

                value = data.getStringExtra("text");
                if (StringUtils.isEmpty(value)) {
                    return;
                }
                CategoryResp.Category category = CategoryResp.Category.fromJson(value);
                if (category == null) {
                    return;
                }

                setCategory(category);
                return;

            // No data or empty text resets the range to all members. A parsed non-empty list
            // without select_all shows the member count; select_all or an empty list shows all and
            // sets selectAll.
            case 259:
                if (data == null) {
                    selectedMembers = null;
                    rangValue.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }

                value = data.getStringExtra("text");
                if (StringUtils.isEmpty(value)) {
                    selectedMembers = null;
                    rangValue.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }

                selectAll = data.getBooleanExtra("select_all", false);
                selectedMembers = Utility.parseList(value, GroupRelationInfo.class);

                if (!(selectAll || selectedMembers == null || selectedMembers.isEmpty())) {
                    List<GroupRelationInfo> r = selectedMembers;
                    if (r == null || r.isEmpty()) {
                        rangValue.setText("");
                        return;
                    }

                    rangValue.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));
                } else {
                    rangValue.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                }

                return;

            case 260:

                // An empty parsed group list blanks the label but keeps the earlier selection. The
                // count shown skips group types "3" and "4", so types [1, 3, 2] show 2, and a
                // count of 0 blanks the label.
                value = data.getStringExtra("text");
                if (StringUtils.isEmpty(value)) {
                    return;
                }
                List<GroupInfo> ll = Utility.parseList(value, GroupInfo.class);

                if (Utility.isEmpty((Collection<?>) ll)) {
                    rangValue.setText("");
                    return;
                }

                selectedGroups = ll;
                selectAll = data.getBooleanExtra("select_all", false);
                if (selectAll) {
                    rangValue.setText(R.string.all);
                } else {
                    int count = 0;
                    for (GroupInfo groupInfo : selectedGroups) {
                        if (!"3".equals(groupInfo.getType()) && !"4".equals(groupInfo.getType())) {
                            count++;
                        }
                    }
                    if (count > 0) {
                        rangValue.setText(getString(R.string.publish_school_notice_members_fmt, count));
                    } else {
                        rangValue.setText("");
                    }
                }
                return;

            case 261:
            case 262:
                if (data == null) {
                    return;
                }
                if (mediaView != null) {
                    mediaView.onActivityResult(requestCode, resultCode, data);
                }
                return;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }

        // Reached only after the 257 and 258 branches: the rows are refreshed, then message 1
        // appends a blank trailing row if the last option now has content.
        OptionAdapter adapter = getOptionAdapter();
        adapter.setOptions(options);
        adapter.notifyDataSetChanged();
        handler.sendEmptyMessage(1);
    }

    /**
     * Cancel only hides the date picker; endTime keeps its previous value.
     */
    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * Any click first closes the date picker. The range row opens a member picker for group types
     * "1" and "2", preselecting earlier member ids without duplicates, with request code 259.
     * Other types open a school group picker with request code 260. The visibility row opens the
     * category list with the current id and name, using request code 2.
     */
    @Override
    public void onClick(View v) {

        if (datePicker != null) {
            datePicker.dismiss();
        }

        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            KeyboardUtils.hideKeyboard(getActivity(), getView());
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submit();
        } else if (id == R.id.answer_rang_item) {
            ArrayList<Integer> selected = null;
            Intent intent;

            boolean allGroup = "1".equals(groupType) || "2".equals(groupType);
            List<String> memberIds = null;

            if (allGroup) {
                if (this.selectedMembers != null && !this.selectedMembers.isEmpty()) {
                    memberIds = new ArrayList<String>();
                    for (GroupRelationInfo r : this.selectedMembers) {
                        String userId = r.getMemberId();
                        if (memberIds.contains(userId)) {
                            continue;
                        }
                        memberIds.add(userId);
                    }
                }
                intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber,
                        groupName, true, memberIds, null);
                GroupMembers.setSelectMode(intent, 6);
                GroupMembers.setMultiSelect(intent, true);
                GroupMembers.setShowSelectAll(intent, true);
                startActivityForResult(intent, 259);
            } else {
                if (this.selectedGroups != null) {
                    selected = new ArrayList<Integer>();
                    for (GroupInfo r : this.selectedGroups) {
                        Integer selectedId = r.getId().intValue();
                        if (selected.contains(selectedId)) {
                            continue;
                        }
                        selected.add(selectedId);
                    }
                }
                // The last argument is true only when no groups were chosen before, that is when
                // selectedGroups is null.
                intent = NormalActivity.createSchoolGroupSelectIntent(getActivity(), groupNumber, selected == null);
                intent.putExtra("message_type", messageType);
                intent.putExtra("is_selected", selected);
                startActivityForResult(intent, 260);
            }
        } else if (id == R.id.end_time_item) {
            if (datePicker != null) {
                datePicker.show();
            }
        } else if (id == R.id.answer_limit_item) {
            showLimitPicker();
        } else if (id == R.id.answer_visible_item) {
            String value = visibleView.getText().toString();
            Intent intent = NormalActivity.getCategoryListIntent(getActivity(), visibleId,
                    value, groupNumber, false, R.string.vote_result_visible, "109");
            startActivityForResult(intent, 2);
        } else {
            super.onClick(v);
        }

    }

    /**
     * Reads the group identity, message type and soft-input mode from the arguments, so the
     * fragment must be created with an arguments bundle.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        messageType = bundle.getString("message_type");
        naSim = bundle.getInt("na_sim");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }

        // Pending messages are dropped so the option-append callback cannot run after the view
        // is gone.
        if (handler != null) {
            // Passing null removes every pending message and callback on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sets up the title bar, then the header before the adapter so the header is in place when the
     * list first binds. The date picker starts at the current time and reports to this fragment.
     * The adapter gets the shared handler so row edits can post the append-blank-row message.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().getWindow().setSoftInputMode(naSim);

        UIAction.setTitle(this, R.string.new_answer_title);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);
        UIAction.setSubTitle(this, StringUtils.nullToEmpty(groupName));

        listView = (ListView) view.findViewById(R.id.list);
        initHeaderView();

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(false);
        datePicker.setDate(new Date());

        OptionAdapter adapter = getOptionAdapter();
        adapter.setFragment(this);
        adapter.setOptionItemListener((OptionAdapter.OptionItemListener) this);
        adapter.setOptionClickListener((OptionAdapter.OptionClickListener) this);
        adapter.setHandler(handler);
        listView.setAdapter(adapter);
    }
}

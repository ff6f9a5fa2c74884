/*
 * Runs a publishing screen for a text message with extra fields: a name, an author, an optional
 * "belong" value, a column picked from a list, and a choice made on a second screen. What the
 * choice row does depends on the message type: keywords for "1181", a media file for "1186".
 * onCreate reads the arguments, onViewCreated binds the rows, and onActivityCreated restores the
 * chosen column. That order matters because the restore writes into chapterText, which only exists
 * after the views are bound. Choices made on other screens come back through onActivityResult into
 * fields that submit later packs into the message and its content JSON. The send result returns
 * through dispatchResponse.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 发布范文
 */
@FragmentName("PublishModelEssayMessageFragment")
public class PublishModelEssayFragment extends PublishMessageFragment {
    /**
     * Only the value "23" turns on the column row, the column check and the column fields on the
     * message.
     */
    private String groupType; // 群组业务类型
    /**
     * Selects the layout labels, the hint and error strings, and how the picker result and the
     * content JSON are built ("1181" versus "1186").
     */
    private String messageType; // 消息类型
    /**
     * Column JSON passed in the arguments; when it parses, it overrides the column saved in
     * preferences.
     */
    private String chapterInfoText;
    private CategoryResp.Category category;
    /**
     * Kept as text and parsed with Long.parseLong in submit; set to "" when the chosen column has
     * no id, which makes submit reject it.
     */
    private String  categoryId; // 分栏id
    private String categoryName; // 分栏名称
    private TextView keyWordView;
    private ContentHelper.PlanInfo weekPlan;
    private EditText nameEdit;
    private EditText authorEdit;
    private EditText belongEdit;
    private TextView chapterText;
    /**
     * Keywords from the picker for type "1181", kept so the picker can be reopened with them and
     * so submit can put them in the content.
     */
    private List<String> keyWords;
    /**
     * Media picked for type "1186"; it may stay null, and submit then sends no media.
     */
    private Media media;

    @Override
    protected String getTitle() {
        // Set in onCreate from the plan saved for this user and message type; a plan with an empty
        // title falls back to the base title.
        if (weekPlan != null && !StringUtils.isEmpty(weekPlan.getTitle())) {
            return getString(R.string.publish_week_plan_title_fmt, weekPlan.getTitle());
        }
        return super.getTitle();
    }

    @Override
    protected int getHintResId() {
        return "1186".equals(messageType) ? R.string.publish_recitation_content_hint: R.string.publish_model_essay_text_hint;
    }

    @Override
    protected int getEmptyErrorResId() {
        return "1186".equals(messageType) ? R.string.publish_recitation_content_toast : R.string.publish_model_essay_toast;
    }


    @Override
    protected boolean hasContent() {
        // Reads the edit fields directly, so it needs onViewCreated to have run; a chosen column
        // alone is enough to count as content.
        return !StringUtils.isEmpty(categoryId) || !StringUtils.isEmpty(nameEdit.getText().toString())
                || !StringUtils.isEmpty(authorEdit.getText().toString())
                || !StringUtils.isEmpty(belongEdit.getText().toString())
                || !StringUtils.isEmpty(keyWordView.getText().toString())
                || super.hasContent();
    }

    @Override
    protected void submit() {
        // Stops a second tap from sending the same message twice while a request is in flight.
        if (isSending()) {
            return;
        }
        // The checks run before buildMessage, so a missing column or name fails early with its own
        // toast.
        if ("23".equals(groupType) && StringUtils.isEmpty(categoryId)) {
            showShortToastResAlt(R.string.course_group_add_column_hit);
            return;
        }
        if (nameEdit != null && StringUtils.isEmpty(nameEdit.getText().toString())) {
            showShortToastResAlt(R.string.add_group_entry_err_empty_create_group_name);
            return;
        }
        // Passing true lets buildMessage return null, and submit then stops without showing
        // anything else here.
        Message message = buildMessage(true);
        if (message == null) {
            return;
        }
        hideKeyboard();

        if ("23".equals(groupType)) {
            // Safe to parse only because the check above guarantees a non-empty id for group type
            // "23".
            message.setCategoryId(Long.parseLong(categoryId));
            message.setCategoryName(StringUtils.trimString(categoryName));// 分栏名称
        }

        message.setRefId(MessageService.newRefId());
        message.setType(messageType);
        if (!StringUtils.isEmpty(groupNumber)) {
            message.setGroupNumber(groupNumber);
            Utility.setupMessage(getActivity(), message, groupNumber, getCurrentUserId());
        }



        // The message's defaults are filled in before sending, as the base screen does.
        Utility.applyDefaults(message);

        applyRecipientInfo(message);

        MessageContent content = new MessageContent();
        // Field mapping differs by type: for "1181" the title is the name and "belong" goes in the
        // content; for "1186" the title is the author and the name goes in the content; for any
        // other type only the author is set.
        if ("1181".equals(messageType)) {
            if (keyWords != null && !keyWords.isEmpty()) {
                content.setKeyWords(keyWords);
            }
            message.setTitle(StringUtils.trimString(nameEdit.getText().toString()));
            content.setBelong(StringUtils.trimString(belongEdit.getText().toString()));
        } else  if ("1186".equals(messageType)){
            if (media != null) {
                content.setMedia(media);
            }
            message.setTitle(StringUtils.trimString(authorEdit.getText().toString()));
            content.setName(StringUtils.trimString(nameEdit.getText().toString()));
        }
        content.setAuthor(StringUtils.trimString(authorEdit.getText().toString()));

        message.setContentJson(content.toJsonString());
        // The handler must exist before the loading dialog and the async send, whose reply comes
        // back through dispatchResponse.
        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        MessageService ms = MessageService.getInstance(getActivity().getApplicationContext());
        // The listener holds the fragment weakly, so a screen that has been closed is not kept
        // alive while the send is pending.
        ms.sendMessage(message, getCurrentUserId(), isBlankContentAllowed(),
                new WeakRefResponseListener(this));
    }
    @Override
    protected void dispatchResponse(Response response) {
        // Replies can arrive after the fragment is detached; touching the UI then would fail, so
        // they are dropped.
        if (!isAdded()) {
            return;
        }

        // Only request 1026 is handled here; every other reply goes to the base class.
        if (response.getRequestInfo().getRequestId() == 1026) {
            dismissLoadingDialog();
            BaseResp resp = (MessageListResp) response.getData();
            // Success requires a response code of exactly 1; a null body or any other code shows
            // the shared error handling and keeps the draft.
            if (resp == null || resp.getCode() != 1) {
                UIAction.handleResponseError(this, getActivity(), response, 0);
                return;
            }
            clearDraftAndFinish();
        } else {
            super.dispatchResponse(response);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_model_essay_message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The column saved for this user, group and message type, written when a column is picked
        // in onActivityResult.
        CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getCurrentUserId()
                , getGroupNumber(), getMessageType());
        // chapterText is bound only for group type "23", so this check also keeps the code from
        // writing to a null view.
        if (!StringUtils.isEmpty(groupType) && "23".equals(groupType)) {
            if (category != null) {
                this.category = category;
                categoryId = this.category.getId() == null ? "" : String.valueOf(this.category.getId());
                categoryName = category.getName();
                chapterText.setText(StringUtils.trimString(categoryName));
            }
        }

        // Runs after the saved column, so a column passed in the arguments wins. For example, a
        // saved column with id 7 is replaced by an argument column with id 9, leaving categoryId
        // "9".
        if (!StringUtils.isEmpty(chapterInfoText) && "23".equals(groupType)) {
            CategoryResp.Category category1 = CategoryResp.Category.fromJson(chapterInfoText);
            if (category1 != null) {
                this.category = category1;
                categoryId = this.category.getId() != null ? String.valueOf(this.category.getId()) : "";
                categoryName = category1.getName();
                chapterText.setText(StringUtils.trimString(categoryName));
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results go to the base class, so its own requests keep working.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 305:
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                if (category == null) {
                    return;
                }
                // Saves the choice so onActivityCreated can restore it the next time the screen
                // opens for this group and message type.
                UserPreferences.setCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType(), category);
                this.category =  category;
                categoryId = this.category.getId() != null ? String.valueOf(this.category.getId()) : "";
                categoryName = this.category.getName();
                chapterText.setText(StringUtils.trimString(categoryName));
                break;
            case 306:
                if (data == null) {
                    return;
                }
                String keyWordText = data.getStringExtra("text");
                if (StringUtils.isEmpty(keyWordText)) {
                    return;
                }
                if ("1186".equals(messageType)) {
                    // The picker returns media JSON for "1186"; the row shows only the base file
                    // name, and the media object itself is what submit sends.
                    media = JsonUtils.getGson().fromJson(keyWordText, Media.class);
                    if (media == null) {
                        return;
                    }
                    keyWordView.setText(StringUtils.trimString(Utility.getFileBaseName(media.getFileName())));
                } else if ("1181".equals(messageType)){
                    Gson gson = new Gson();
                    // The field is overwritten before the empty check, so an empty result also
                    // clears any earlier keywords.
                    keyWords = gson.fromJson(keyWordText,
                            new TypeToken<List<String>>() {}.getType());

                    if (keyWords == null || keyWords.isEmpty()) {
                        keyWordView.setText("");
                        return;
                    }
                    StringBuilder sb = new StringBuilder();
                    // Joins the keywords with spaces and trims the trailing one: ["spring","rain"]
                    // becomes "spring rain " and then "spring rain".
                    for (String keyWord : keyWords) {
                        sb.append(keyWord).append(" ");
                    }
                    keyWordView.setText(StringUtils.trimString(sb.toString()));
                } else {
                    return;
                }



                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Cases that open nothing return early, so only a branch that sets up an intent reaches
        // startActivityForResult.
        Intent intent = null;
        int requestCode = 0;
        switch (v.getId()) {
            case R.id.chapter_item:
                // The column row listener is attached only for group type "23", and this check
                // repeats that condition.
                if (StringUtils.isEmpty(groupType)) {
                    return;
                }
                if (!"23".equals(groupType)) {
                    return;
                }
                intent = NormalActivity.createCourseCategoryListIntent(getActivity(), groupNumber, groupName,
                        "", messageType, "", "");
                intent.putExtra("group_type", groupType);
                requestCode = 305;
                break;
            case R.id.model_esssay_key_word:
                if ("1181".equals(messageType)) {
                    intent = NormalActivity.createKeyWordIntent(getActivity(), groupNumber, groupName, groupType, messageType);
                    if (keyWords != null && !keyWords.isEmpty()) {
                        // Sends the current keywords as a JSON list in the "text" extra, the same
                        // extra the result is read from.
                        intent.putExtra("text", new Gson().toJson(keyWords));

                    }
                } else if ("1186".equals(messageType)) {
                    intent = NormalActivity.createBackgroundMusicIntent(getActivity(), groupNumber, groupId, messageType);
                }
                // The result comes back in onActivityResult as 306, where it is parsed according
                // to the message type.
                requestCode = 306;
                break;
            default:
                super.onClick(v);
                return;
        }
        startActivityForResult(intent, requestCode);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Each argument overwrites its field only when present, so fields that are not passed keep
        // their current values.
        if (args.containsKey("group_type")) {
            groupType = args.getString("group_type");
        }
        if (args.containsKey("group_number")) {
            groupNumber = args.getString("group_number");
        }
        if (args.containsKey("message_type")) {
            messageType = args.getString("message_type");
        }
        if (args.containsKey("chapter_info_text")) {
            chapterInfoText = args.getString("chapter_info_text");
        }
        // Loaded here so getTitle can use it when the screen's title is built.
        weekPlan = ContentHelper.PlanInfo.getPlanInfo(getActivity(), getCurrentUserId(), getMessageType());

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View chapter = view.findViewById(R.id.chapter_item);
        // Other group types hide the column row and leave chapterText null; the "23" checks
        // elsewhere depend on this.
        if ("23".equals(groupType)) {
            chapter.setOnClickListener(this);
            chapterText = (TextView) view.findViewById(R.id.chapter);
        } else {
            chapter.setVisibility(View.GONE);
        }
        View name = view.findViewById(R.id.model_esssay_name);
        // Each row is a shared key/value layout; the arrow is hidden on text-entry rows, and only
        // the keyword row keeps its click handler.
        name.findViewById(R.id.arrow).setVisibility(View.GONE);
        TextView nameKey = (TextView) name.findViewById(R.id.key);
        nameEdit = (EditText) name.findViewById(R.id.value);
        nameEdit.setHint(R.string.hint_should);

        View author = view.findViewById(R.id.model_esssay_author);
        author.findViewById(R.id.arrow).setVisibility(View.GONE);
        TextView authorKey = (TextView) author.findViewById(R.id.key);
        authorKey.setText(R.string.publish_model_essay_author);
        authorEdit = (EditText) author.findViewById(R.id.value);
        authorEdit.setHint(R.string.hint_optional);

        View belong = view.findViewById(R.id.model_esssay_belong);
        belong.findViewById(R.id.arrow).setVisibility(View.GONE);
        TextView belongKey = (TextView) belong.findViewById(R.id.key);
        belongKey.setText(R.string.publish_model_essay_belong);
        belongEdit = (EditText) belong.findViewById(R.id.value);
        belongEdit.setHint(R.string.hint_optional);

        View keyWord = view.findViewById(R.id.model_esssay_key_word);
        keyWord.setOnClickListener(this);
        TextView keyWordKey = (TextView) keyWord.findViewById(R.id.key);
        keyWordView = (TextView) keyWord.findViewById(R.id.value);
        keyWordView.setHint(R.string.hint_optional);
        // Type "1186" hides the "belong" row and relabels the name and choice rows; for other
        // types the name label keeps its layout default.
        if ("1181".equals(messageType)) {
            nameKey.setText(R.string.publish_model_essay_name);
            keyWordKey.setText(R.string.publish_model_essay_key_word);
        } else if ("1186".equals(messageType)) {
            belong.setVisibility(View.GONE);
            nameKey.setText(R.string.course_group_add_name);
            keyWordKey.setText(R.string.background_music);
        }
        // Keeps the keyboard hidden when the screen opens, so it appears only once the user taps a
        // field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }
}

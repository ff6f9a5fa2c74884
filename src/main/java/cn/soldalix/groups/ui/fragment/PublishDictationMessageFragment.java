/*
 * Builds the screen for publishing a dictation message to a group. The user picks an answer way,
 * picks a column as well when the group type is "23", and enters a list of words. onCreate reads
 * the fragment arguments, onViewCreated wires the rows and inflates the word-entry view, and
 * onActivityCreated then restores the last column and answer way from UserPreferences. Picker
 * screens return their choice as JSON through onActivityResult, which updates the shared fields
 * and the cache. submit validates those fields, packs the answer way into the message extension
 * and the words into its data, then sends it, and dispatchResponse closes the screen once the send
 * succeeds.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DictationContent;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.AddDictationContentView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishDictationMessageFragment")
public class PublishDictationMessageFragment extends PublishMessageFragment {
    private TextView categoryTextView; // 分类入口
    private TextView answerWayTextView; // 作答方式 入口
    private LinearLayout dictationContentLayout; // 听写内容
    /**
     * Taken from the "group_type" argument; the value "23" turns on the column row and makes a
     * column mandatory in submit.
     */
    private String groupType;
    /**
     * Taken from the "message_type" argument and stamped on the outgoing message in submit.
     */
    private String messageType;
    private String categoryName;
    /**
     * Kept as a string so that a missing id can be stored as empty; submit parses it to a long
     * only after checking that it is non-empty.
     */
    private String categoryId;
    private String chapterInfoText;
    private CategoryResp.Category selectedCategory;
    /**
     * The chosen answer way, null until it is restored from the cache or picked; submit refuses to
     * send while it is null.
     */
    private CategoryResp.Category answerWay;
    private CheckBox evaluateCheckBox;
    private AddDictationContentView dictationView;
    /**
     * Looked up in onCreate; when it carries a non-empty title, getTitle formats that title
     * instead of using the base title.
     */
    private ContentHelper.PlanInfo planInfo;
    /**
     * Row holding evaluateCheckBox, shown only while the answer way value is "2".
     */
    private View evaluateItemView;


    @Override
    protected int getLayoutId() {
        return R.layout.publish_dictation_message_view;
    }

    @Override
    protected String getTitle() {
        if (planInfo != null && !StringUtils.isEmpty(planInfo.getTitle())) {
            return getString(R.string.publish_week_plan_title_fmt, planInfo.getTitle());
        }
        return super.getTitle();
    }

    @Override
    protected boolean hasContent() {
        // categoryTextView is null unless the group type is "23", hence the null checks; any
        // non-null word list from dictationView counts as content, whatever its size.
        return (categoryTextView != null && !StringUtils.isEmpty(categoryTextView.getText().toString())) ||
                (answerWayTextView != null && !StringUtils.isEmpty(answerWayTextView.getText().toString())) ||
                (dictationView != null && dictationView.getDictationContent() != null);
    }

    @Override
    protected boolean isBlankContentAllowed() {
        // Returning true lets a message without body text through; submit instead requires a
        // non-empty word list.
        return true;
    }

    @Override
    protected void submit() {
        // Ignores the call while a previous send is still marked as sending.
        if (isSending()) {
            return;
        }

        // Checks run in order and stop at the first failure with a toast: answer way first, then
        // the column for group type "23", then a non-empty word list.
        if (answerWay == null) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.answer_way)));
            return;
        }

        if ("23".equals(groupType) && StringUtils.isEmpty(categoryId)) {
            showShortToastResAlt(R.string.course_group_add_column_hit);
            return;
        }

        if (dictationView == null || dictationView.getDictationContent() == null || dictationView.getDictationContent().isEmpty()) {
            showShortToastResAlt(R.string.dictation_content_input_tip);
            return;
        }

        // A null result from buildMessage aborts the send without a further toast here.
        final Message message = buildMessage(true);
        if (null == message) {
            return;
        }

        hideKeyboard();

        // categoryId is known to be non-empty at this point because of the earlier check for the
        // same group type, so the parse always has a value to work on.
        if ("23".equals(groupType)) {
            message.setCategoryId(Long.parseLong(categoryId));
            message.setCategoryName(StringUtils.nullToEmpty(categoryName));
        }
        message.setLocalId(MessageService.createLocalId());
        message.setMessageType(messageType);
        // Group-specific fields are filled only when a group number is present.
        if (!StringUtils.isEmpty(groupNumber)) {
            message.setGroupNumber(groupNumber);
            Utility.setupMessage(getActivity(), message, groupNumber, getCurrentUserId());
        }

        Utility.prepareMessage(message);
        applyRecipientInfo(message);
        MessageContent content = new MessageContent();

        // The extension JSON carries the answer way, plus the evaluate flag for value "2" only;
        // that flag is YES or NO depending on the check box.
        if (answerWay != null && !StringUtils.isEmpty(answerWay.getValue())) {
            content.setAnswerWay(answerWay.getValue());
            // 2 说明需要评价
            if ("2".equals(answerWay.getValue())) {
                String value;
                if (evaluateCheckBox.isChecked()) {
                    value = String.valueOf(Constants.YesNo.YES);
                } else {
                    value = String.valueOf(Constants.YesNo.NO);
                }
                // 设置是否需要评价
                content.setEvaluate(value);
            }
        }

        // The extension is set only when the serialized content is non-empty; toJson runs once for
        // the test and once for the value.
        if (!StringUtils.isEmpty(content.toJson())) {
            message.setExtension(content.toJson());
        }

        // Blank entries are dropped, and each remaining word fills both the name and the content
        // of its item. For example, ["cat", "", "dog"] yields two items, so an all-blank list
        // passes the earlier check but produces no items.
        List<String> dictationContentList = dictationView.getDictationContent();
        DictationContent dictationContent = new DictationContent();
        List<DictationItem> dictationItemList = new ArrayList<DictationItem>();
        for (String word : dictationContentList) {
            if (StringUtils.isEmpty(word)) {
                continue;
            }
            DictationItem dictationItem = new DictationItem();
            dictationItem.setName(word);
            dictationItem.setContent(word);
            dictationItemList.add(dictationItem);
        }

        dictationContent.setItems(dictationItemList);
        String jsonString = dictationContent.toJson();

        message.setData(jsonString);

        // The listener holds the fragment through a weak reference, and the reply comes back
        // through dispatchResponse.
        beforeRequest();
        showLoadingById(R.string.submitting_data, true);
        MessageService.getInstance(getActivity().getApplicationContext()).sendMessage(message, getCurrentUserId(), shouldSendDirectly(), new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response r) {
        // Replies that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        int type = r.getRequestInfo().getRequestId();
        // Only request id 1026 is handled here; every other id goes to the base class.
        if (type != 1026) {
            super.dispatchResponse(r);
        } else {
            dismissLoadingDialog();
            // A code of 1 counts as success and clears the draft before closing; any other code,
            // or missing data, goes to the shared error handler.
            BaseResp resp = (MessageListResp) r.getData();
            if (resp != null && resp.getCode() == 1) {
                clearDraftAndFinish();
            } else {
                UIAction.handleResponseError(this, getActivity(), r, 0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the text views exist; both category branches also require
        // group type "23", the only case in which categoryTextView is set.
        CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType());
        if (!StringUtils.isEmpty(groupType) && "23".equals(groupType) && category != null) {
            selectedCategory = category;
            categoryId = category.getId() == null ? "" : String.valueOf(selectedCategory.getId());
            categoryName = category.getName();
            categoryTextView.setText(StringUtils.nullToEmpty(categoryName));
        }
        // Runs after the cache lookup, so a category passed in through "chapter_info_text"
        // overrides the cached one; it is not written back to the cache.
        if (!StringUtils.isEmpty(chapterInfoText) && "23".equals(groupType)) {
            CategoryResp.Category clickedCategory = CategoryResp.Category.fromJson(chapterInfoText);
            if (clickedCategory != null) {
                selectedCategory = clickedCategory;
                categoryId = clickedCategory.getId() == null ? "" : String.valueOf(selectedCategory.getId());
                categoryName = clickedCategory.getName();
                categoryTextView.setText(StringUtils.nullToEmpty(categoryName));
            }
        }

        // The answer way is cached per user and group under the fixed key "answer_way_cache"
        // rather than under the message type, so it carries over between message types.
        CategoryResp.Category answerWayCategory = UserPreferences.getCategory(getActivity(), getCurrentUserId(), getGroupNumber(), "answer_way_cache");
        if (answerWayCategory != null) {
            answerWay = answerWayCategory;
            answerWayTextView.setText(StringUtils.nullToEmpty(answerWayCategory.getName()));
            evaluateItemView.setVisibility("2".equals(answerWay.getValue()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Results that are not OK go to the base class untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // 305 is the column picker started from onClick; the result is cached under the
            // message type, so the next opening of this screen restores it.
            case 305: {
                // A missing, empty or unparsable result ends the call silently without reaching
                // the base class.
                if (null == data) {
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
                UserPreferences.saveCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType(), category);
                selectedCategory = category;
                categoryId = selectedCategory.getId() == null ? "" : String.valueOf(selectedCategory.getId());
                categoryName = selectedCategory.getName();

                categoryTextView.setText(StringUtils.nullToEmpty(categoryName));
            }
            break;
            // 306 is the answer way picker; the evaluate row visibility follows the new value, and
            // the choice is cached under the shared answer-way key.
            case 306: {
                if (null == data) {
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
                answerWay = category;
                answerWayTextView.setText(StringUtils.nullToEmpty(category.getName()));
                evaluateItemView.setVisibility("2".equals(answerWay.getValue()) ? View.VISIBLE : View.GONE);
                UserPreferences.saveCategory(getActivity(), getCurrentUserId(), getGroupNumber(), "answer_way_cache", category);
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final Intent intent;
        int id = v.getId();
        if (id == R.id.category_view) {
            // The column row reacts only for group type "23", which is also the only case in which
            // onViewCreated makes it visible.
            if (!StringUtils.isEmpty(groupType) && "23".equals(groupType)) {
                intent = NormalActivity.createCourseCategoryListIntent(getActivity(), groupNumber, groupName, "", messageType, "","");
                intent.putExtra("group_type", groupType);
                startActivityForResult(intent, 305);
            }
        }else if (id == R.id.answer_way) {
            // These locals shadow the fields of the same name and carry the current answer way, if
            // any, into the picker intent; both stay null when none is chosen.
            String categoryId = null;
            String categoryName = null;
            if (answerWay != null) {
                categoryId = String.valueOf(answerWay.getId());
                categoryName = answerWay.getName();
            }
            intent = NormalActivity.createAnswerWaySelectIntent(getActivity(),categoryId,getGroupNumber(),categoryName,getMessageType());
            intent.putExtra("title",getString(R.string.answer_way));
            startActivityForResult(intent, 306);
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, since containsKey is called on the result directly;
        // absent keys leave the fields at their earlier values.
        Bundle intent = getArguments();
        if (intent.containsKey("group_type")) {
            groupType = intent.getString("group_type");
        }
        if (intent.containsKey("group_number")) {
            groupNumber = intent.getString("group_number");
        }
        if (intent.containsKey("message_type")) {
            messageType = intent.getString("message_type");
        }
        if (intent.containsKey("chapter_info_text")) {
            chapterInfoText = intent.getString("chapter_info_text");
        }
        // The plan lookup feeds getTitle.
        planInfo = ContentHelper.PlanInfo.query(getActivity(), getCurrentUserId(), getMessageType());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The column row is made visible and wired only for group type "23"; in every other case
        // categoryTextView stays null.
        if ("23".equals(groupType)) {
            View categoryItem = view.findViewById(R.id.category_view);
            categoryItem.setVisibility(View.VISIBLE);
            categoryItem.setOnClickListener(this);
            UIAction.setItemTitle(categoryItem, R.string.course_group_add_column);
            categoryTextView = (TextView) categoryItem.findViewById(R.id.value);
        }

        evaluateItemView = view.findViewById(R.id.parent_evalute_item);
        evaluateCheckBox = (CheckBox) view.findViewById(R.id.chk_is_evaluate_on);

        View answerWayItem = view.findViewById(R.id.answer_way);
        answerWayItem.setOnClickListener(this);
        UIAction.setItemTitle(answerWayItem, R.string.answer_way);
        answerWayTextView = (TextView) answerWayItem.findViewById(R.id.value);


        TextView list_title = (TextView) view.findViewById(R.id.section_title);
        list_title.setText(R.string.dictation_content);
        dictationContentLayout = (LinearLayout) view.findViewById(R.id.dictation_content_view);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with attachToRoot false so the layout parameters come from
        // dictationContentLayout, and then added to that layout explicitly below.
        View dictationContentLy = inflater.inflate(R.layout.add_dictation_content_view, dictationContentLayout, false);
        dictationView = (AddDictationContentView) dictationContentLy.findViewById(R.id.dictation_view);
        // setInfo hands this fragment to the word-entry view before the view is attached.
        dictationView.setInfo(this);
        dictationContentLayout.addView(dictationContentLy);

        // Keeps the soft keyboard hidden when the screen first opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }
}

/*
 * Extends the PublishMessageFragment form with a category selection, used for group type "23" and
 * for message types that match "1029" or "1012". onCreate reads the preset category, group type,
 * message type and chapter JSON from the arguments. onViewCreated shows the category row only for
 * those types. onActivityCreated fills in the category from the arguments, the chapter JSON or the
 * one last saved in UserPreferences, and may open the picker at once. The picker result comes back
 * with request code 305, is saved to UserPreferences and is applied; submit then puts the category
 * on the message before saving and sending it.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.ContentSyncManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("PublishCourseMessageFragment")
public class PublishCourseMessageFragment extends PublishMessageFragment {

    /**
     * The currently chosen category. It stays null until one comes from preferences, the chapter
     * JSON or the picker.
     */
    private CategoryResp.Category category;

    /**
     * The category id as text, set to "" when the category has a null id. For course submissions
     * it must be a decimal number, because submit parses it with Long.parseLong.
     */
    private String categoryId;

    private String categoryName;

    /**
     * Bound only in onViewCreated when the category row is shown; otherwise it stays null.
     */
    private TextView categoryView;
    //课程组类型
    private String groupType5;
    //消息类型
    private String messageType9;
    //栏目信息文本
    private String chapterInfoText4;

    /**
     * Loaded in onCreate; when it has a title, getTitle uses that instead of the base title.
     */
    private ContentHelper.PlanInfo weekPlan;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_course_message;
    }

    @Override
    protected String getTitle() {
        if (weekPlan == null || StringUtils.isEmpty(weekPlan.getTitle())) {
            return super.getTitle();
        }
        return getString(R.string.publish_week_plan_title_fmt, weekPlan.getTitle());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // contains makes these substring tests: they match "1029" or "1012" but also any part of
        // either, such as "10" or "2". For these types, a stored category is used, or the picker
        // opens immediately if none is stored.
        if ("1029".contains(messageType9) || "1012".contains(messageType9)) {
            // A category passed in the arguments takes precedence; preferences are read only when
            // both the id and the name are empty.
            if (StringUtils.isEmpty(categoryId) && StringUtils.isEmpty(categoryName)) {
                CategoryResp.Category category = UserPreferences.getCategory(getActivity(),
                        getCurrentUserId(), getGroupId(),getMessageType());
                if (category == null) {
                    exitDeleteMode();
                } else {
                    this.category = category;
                    categoryId = (this.category.getId() == null) ? "" : String.valueOf(this.category.getId());
                    categoryName = this.category.getName();
                    categoryView.setText(StringUtils.nullToEmpty(categoryName));
                }
            }
        } else if (!StringUtils.isEmpty(chapterInfoText4)) {
            // When the message type did not match above, the chapter JSON from the arguments
            // supplies the category.
            CategoryResp.Category category = CategoryResp.Category.fromJson(chapterInfoText4);
            if (category != null) {
                if (!StringUtils.isEmpty(String.valueOf(category.getId()))) {
                    this.category = category;
                    categoryId = (this.category.getId() == null) ? "" : String.valueOf(this.category.getId());
                }
                categoryName = this.category.getName();
                // The null check is needed because this branch can run when the category row is
                // hidden and categoryView was never bound.
                if (categoryView != null) {
                    categoryView.setText(StringUtils.nullToEmpty(categoryName));
                }
            }

        } else {
            // Fallback: the stored category is applied only for course groups ("23"). A missing
            // one leaves the field empty without opening the picker, and submit asks for it later.
            CategoryResp.Category category = UserPreferences.getCategory(getActivity(),
                    getCurrentUserId(), getGroupId(),getMessageType());
            if (!StringUtils.isEmpty(groupType5) && "23".equals(groupType5)) {//课程
                if (category == null) {
                    return;
                }
                this.category = category;
                categoryId = (this.category.getId() == null) ? "" : String.valueOf(this.category.getId());
                categoryName = category.getName();
                categoryView.setText(StringUtils.nullToEmpty(categoryName));
            }
        }

    }

    /**
     * 跳转选择栏目
     */
    private void exitDeleteMode() {
        // Both pickers return through onActivityResult with request code 305; for any other group
        // type nothing opens.
        if ("1029".contains(messageType9) || "1012".contains(messageType9)) {
            Intent intent = NormalActivity.createCategoryListIntent(getActivity(), getTitle(),
                    getGroupNumber(), getGroupId(), getGroupName(), getGroupType(), getMessageType());
            startActivityForResult(intent, 305);
        } else {
            if (!StringUtils.isEmpty(groupType5)) {
                if ("23".equals(groupType5)) {//课程
                    // The course picker also receives the group type as an extra.
                    Intent intent = NormalActivity.createCourseCategoryListIntent(getActivity(),
                            groupNumber, groupName, "", messageType9, "", "");
                    intent.putExtra("group_type", groupType5);
                    startActivityForResult(intent, 305);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // Tapping the category row reopens the picker.
            case R.id.chapter_item:
                exitDeleteMode();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK: {
                if (requestCode == 305) {
                    if (data != null) {
                        // The picker returns the chosen category as JSON in the "text" extra. An
                        // empty or unparseable result keeps any existing category, but closes the
                        // screen if no category was ever chosen.
                        String contentStr = data.getStringExtra("text");
                        if (StringUtils.isEmpty(contentStr)) {
                            if (category == null) {
                                closeSelf();
                            }
                            return;
                        }
                        CategoryResp.Category category = CategoryResp.Category.fromJson(contentStr);
                        if (category == null) {
                            if (this.category == null) {
                                closeSelf();
                            }
                            return;
                        }
                        // Saved per user, group and message type, so the next onActivityCreated
                        // can restore it without the picker.
                        UserPreferences.setCategory(getActivity(),
                                getCurrentUserId(), getGroupId(), getMessageType(), category);
                        this.category = category;
                        categoryId = (this.category.getId() == null) ? "" : String.valueOf(this.category.getId());
                        categoryName = this.category.getName();
                        categoryView.setText(StringUtils.nullToEmpty(categoryName));
                    } else {
                        if (category == null) {
                            closeSelf();
                        }
                    }
                } else {
                    // OK results for other request codes go to the base class.
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
                break;

            }

            default:
                // Non-OK results for code 305 go to the base class, and returnResult is called if
                // there is still no category. Non-OK results for other codes are dropped here.
                if (requestCode == 305) {
                    super.onActivityResult(requestCode, resultCode, data);
                    if (category == null) {
                        returnResult(data);
                    }
                }
                break;

        }
    }
    @Override
    protected int getHintResId() {
        // The same substring tests, checked in order, so "1156" and "1012" win first. For example,
        // "1029" falls through to the courseware hint, while "1" already matches "1156" and gets
        // the video hint.
        if (!StringUtils.isEmpty(messageType9)) {
            if ("1156".contains(messageType9) || "1012".contains(messageType9)) {
                return R.string.publish_resource_video_hint;
            } else if ("1043".contains(messageType9)) {
                return R.string.publish_resource_course_teach_design_hint;
            } else if ("1151".contains(messageType9) || "1029".contains(messageType9)) {
                return R.string.publish_resource_course_ware_hint;
            }
        }
        return R.string.publish_message_text_hint;
    }

    @Override
    protected int getEmptyErrorResId() {
        // Mirrors getHintResId, choosing the empty-content toast with the same tests in the same
        // order.
        if (!StringUtils.isEmpty(messageType9)) {
            if ("1156".contains(messageType9) || "1012".contains(messageType9)) {
                return R.string.publish_resource_video_toast;
            } else if ("1043".contains(messageType9)) {
                return R.string.publish_resource_course_teach_design_toast;
            } else if ("1151".contains(messageType9) || "1029".contains(messageType9)) {
                return R.string.publish_resource_course_ware_toast;
            }
        }
        return R.string.publish_message_err_empty_content;
    }

    @Override
    protected boolean hasContent() {
        // A chosen category alone counts as content, even when the text is empty.
        return !StringUtils.isEmpty(categoryId) || super.hasContent();
    }
    @Override
    protected void submit() {
        // Ignores a second submit while a send is in progress.
        if (isSending()) {
            return;
        }
        // Course groups cannot publish without a category id.
        if ("23".equals(groupType5)) {
            if (StringUtils.isEmpty(categoryId)){
                showShortToastResAlt(R.string.course_group_add_column_hit);
                return;
            }
        }
        // A null message aborts the submit with no further change.
        Message m = buildMessage(true);
        if (m == null) {
            return;
        }
        hideKeyboard();
        // Non-course messages carry the category name as their title; course messages carry the id
        // and name in their own fields instead.
        if(!"23".equals(groupType5))
            m.setTitle(categoryName);

        if ("23".equals(groupType5)) {
            // parseLong throws NumberFormatException if categoryId is not a decimal number.
            m.setCategoryId(Long.valueOf(Long.parseLong(categoryId)));
            m.setCategoryName(categoryName);
        }

        // The message's group id is filled from getGroupNumber, not from getGroupId.
        m.setGroupId(getGroupNumber());
        Utility.applyDefaults(m);

        applyRecipientInfo(m);

        MessageService messageService = MessageService.getInstance(getActivity().getApplicationContext());
        String userId = getCurrentUserId();
        // The returned record supplies the row and message ids. A null record leaves sending off
        // and the screen open.
        ContentHelper.ChannelRecord r = messageService.saveMessage(m, userId);
        if (r != null) {
            setSending(true);
            // Messages with media go to ContentSyncManager for upload, keyed by the saved row;
            // messages without media are dispatched directly.
            if (m.getMedias() != null && !m.getMedias().isEmpty()) {
                ContentSyncManager.getInstance(getActivity()).uploadMedia(r.getRowId(), r.getMessageId(), userId);
            } else {
                dispatchMessage(messageService, m, userId);
            }
            // Runs only after a record was saved.
            clearDraftAndFinish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Each argument is read only when present, so absent keys leave the fields null. Later
        // string tests call contains on messageType9, so callers must pass message_type.
        if (bundle.containsKey("category_id")) {
            categoryId = bundle.getString("category_id");
        }
        if (bundle.containsKey("category_name")) {
            categoryName = bundle.getString("category_name");
        }
        if (bundle.containsKey("group_type")) {
            groupType5 = bundle.getString("group_type");
        }
        if (bundle.containsKey("message_type")) {
            messageType9 = bundle.getString("message_type");
        }
        if (bundle.containsKey("chapter_info_text")) {
            chapterInfoText4 = bundle.getString("chapter_info_text");
        }
        // The week plan for the current user and the base message type.
        weekPlan = ContentHelper.PlanInfo.load(getActivity(), getCurrentUserId(), getMessageType());
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View catalogLayout =  view.findViewById(R.id.catalog_item);
        // The catalog row is always hidden on this screen.
        catalogLayout.setVisibility(View.GONE);
        UIAction.setItemTitle(catalogLayout, R.string.course_group_add_column);

        View catagoryLayout = view.findViewById(R.id.chapter_item);
        // categoryView is bound only in this branch. The setText calls elsewhere that have no null
        // check run only under these same group or message types.
        if ("23".equals(groupType5) || "1029".contains(messageType9) || "1012".contains(messageType9)){
            catagoryLayout.setOnClickListener(this);
            categoryView = (TextView) catagoryLayout.findViewById(R.id.value);
            UIAction.setItemTitle(catagoryLayout,R.string.course_group_add_column);//课程
            UIAction.setItemHint(catagoryLayout, R.string.course_group_add_column_hit);
            if (!StringUtils.isEmpty(categoryName)){
                categoryView.setText(categoryName);
            }
        } else {
            catagoryLayout.setVisibility(View.GONE);
        }

        // The at, face and tag controls of the base form are hidden.
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);

    }


}

/*
 * Composes a resource message on top of PublishMessageFragment, with optional category (catalog)
 * selection for groups of type "23". onCreate copies the arguments into fields, onViewCreated sets
 * the title and, in new-publish mode, binds the catalog row, and onActivityCreated may preset the
 * category from a chapter JSON argument. Tapping the catalog row opens a category list; the result
 * returns under request code 305 and replaces categoryId and categoryName. buildMessage requires
 * and attaches the category in that mode, dispatchMessage sends the message, and dispatchResponse
 * handles the reply to request id 1055 by broadcasting a refresh and returning a result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 发布资源
 */
@FragmentName("PublishResourceMessageNewFragment")
public class PublishResourceNewFragment extends PublishMessageFragment {

    /**
     * Category id kept as a string. It is filled from the arguments, the chapter JSON or the
     * picker result, and parsed as a long in buildMessage.
     */
    private String categoryId;
    private String categoryName;
    /**
     * Value text of the catalog row. It is assigned only in new-publish mode, and buildMessage
     * requires a category only when this is non-null.
     */
    private TextView catalogValue;
    private String messageType6;
    /**
     * Taken from the "group_name" argument. It is used as the screen title in new-publish mode and
     * passed to the category list.
     */
    private String groupName7;
    /**
     * The value "23" turns on the catalog row, the category requirement and the parsing of the
     * chapter JSON.
     */
    private String groupType2;
    /**
     * Stays false when the "new_publish_resource_message" argument is missing, which puts the
     * screen in the mode titled by category name.
     */
    private boolean newPublishResource;
    /**
     * Category JSON from the "chapter_info_text" argument, read once in onActivityCreated.
     */
    private String chapterInfoText2;

    /**
     * 获取主题布局
     *
     * @return 主题布局 id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.publish_course_message;
    }

    /**
     * 获取主题资源 ID
     *
     * @return 主题资源 ID
     */
    @Override
    protected int getTitleResId() {
        return R.string.new_resource_title;
    }


    /**
     * 获取内容为空提示文本资源 ID
     *
     * @return 文本资源 ID
     */
    @Override
    protected int getEmptyErrorResId() {
        return R.string.publish_resource_content_toast;
    }

    /**
     * 获取提示的内容文本资源 ID
     *
     * @return 文本资源 ID
     */
    @Override
    protected int getHintResId() {
        return R.string.publish_resource_content_hint;
    }

    @Override
    protected boolean hasContent() {
        // A chosen category counts as content even when the body is empty.
        return !StringUtils.isEmpty(categoryId) || super.hasContent();
    }

    /**
     * 是否含有章节信息
     * @return 如果含有, 返回true
     */
    @Override
    protected boolean hasChapterInfo() {
        return false;
    }

    /**
     * 消息分发处理回调接口
     *
     * @param manager 消息服务接口
     * @param message 要发送的消息
     * @param responseType response类型
     */
    @Override
    protected void dispatchMessage(MessageService manager, Message message, String responseType) {
        // If the permission check for this message type fails, the sender name and avatar are
        // cleared before sending.
        if (!Utility.checkGroupPermission(getMessageType())) {
            message.setFromUserName(null);
            message.setFromUserAvatar(null);
        }
        manager.sendMessage(message, responseType, null);
    }

    /**
     * 消息处理回调接口
     *
     * @param response 数据
     */
    @Override
    protected void dispatchResponse(Response response) {
        // Replies can arrive after the fragment has been detached; they are dropped then.
        if (!isAdded()) {
            return;
        }

        // Only replies to request id 1055 are handled here; every other reply goes to the parent.
        if (response.getRequestInfo().getRequestId() != 1055) {
            super.dispatchResponse(response);
        } else {
            dismissLoadingDialog();
            final BaseResp r = (BaseResp) response.getData();
            // On a missing body or a code other than 1, lastSendTime is set to now and the screen
            // stays open. The loading dialog has already been closed either way.
            if (r == null || r.getCode() != 1) {
                lastSendTime = System.currentTimeMillis();
                return;
            } else {
                // On success, the refresh action is sent as a local broadcast, and the same intent
                // is returned as this screen's result.
                Intent intent = new Intent("com.cmcc.smartschool.action.REFRESH_RESOURCE_LIST");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                returnResult(intent);
            }
        }
    }

    /**
     * 创建消息
     *
     * @return 创建的消息
     */
    @Override
    protected Message buildMessage(boolean sendWaitTaskInfo) {
        // The category is checked before the parent builds anything, so a missing category shows
        // only this toast. The check applies only to group type "23" when the catalog row was
        // bound.
        if ("23".equals(groupType2) && catalogValue != null && StringUtils.isEmpty(categoryId)) {
            showShortToastResAlt(R.string.resource_type_catalog);
            return null;
        }

        Message message = super.buildMessage(sendWaitTaskInfo);
        if (message == null) {
            return null;
        }

        // Category fields are set only for group type "23" with a non-empty id.
        if ("23".equals(groupType2) && !StringUtils.isEmpty(categoryId)) {
            // For group type "23" with a category id, the id string is parsed and sent as a Long
            // along with its name.
            message.setCategoryId(Long.valueOf(Long.parseLong(categoryId)));
            message.setCategoryName(categoryName);
        }
        // Each built message gets a new ref id from MessageService.newRefId.
        message.setRefId(MessageService.newRefId());
        return message;
    }

    /**
     * 隐藏不需要的条目并设置标题
     *
     * @param savedInstanceState {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 不显示章节
        view.findViewById(R.id.chapter_item).setVisibility(View.GONE);
        // The catalog row is hidden by default and shown again below only in new-publish mode with
        // group type "23".
        View catalogItem = view.findViewById(R.id.catalog_item);
        catalogItem.setVisibility(View.GONE);

        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);

        // New-publish mode uses the group name as the title; otherwise the category name is used,
        // and an empty title is shown if it is null.
        if (newPublishResource) {
            UIAction.setTitle(this, StringUtils.nullToEmpty(groupName7));
            // catalogValue is bound in every new-publish case, even when the row stays hidden, so
            // a hidden row still makes buildMessage check for a category.
            catalogValue = (TextView) catalogItem.findViewById(R.id.value);
            if ("23".equals(groupType2)) {
                catalogItem.setVisibility(View.VISIBLE);
                catalogItem.setOnClickListener(this);
                UIAction.setItemKeyText(catalogItem, R.string.course_group_add_column);
                catalogValue.setText(R.string.course_group_add_column_hit);
            }
        } else {
            UIAction.setTitle(this, StringUtils.nullToEmpty(categoryName));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Category id and name are read without a containsKey check and are null when the
        // arguments lack them.
        categoryId = args.getString("category_id");
        categoryName = args.getString("category_name");

        if (args.containsKey("message_type")) {
            messageType6 = args.getString("message_type");
        }

        if (args.containsKey("group_number")) {
            // groupNumber is an inherited field; it is later passed to the category list in
            // onClick.
            groupNumber = args.getString("group_number");
        }

        if (args.containsKey("group_id")) {
            args.getString("group_id");
        }

        if (args.containsKey("group_name")) {
            groupName7 = args.getString("group_name");
        }

        if (args.containsKey("group_type")) {
            groupType2 = args.getString("group_type");
        }

        if (args.containsKey("new_publish_resource_message")) {
            newPublishResource = args.getBoolean("new_publish_resource_message", false);
        }
        if (args.containsKey("chapter_info_text")) {
            chapterInfoText2 = args.getString("chapter_info_text");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so catalogValue is already bound when the screen is in
        // new-publish mode and can show the preset category name.
        if (!StringUtils.isEmpty(chapterInfoText2) && "23".equals(groupType2)) {
            CategoryResp.Category category = CategoryResp.Category.fromJson(chapterInfoText2);
            if (category != null) {
                if (!StringUtils.isEmpty(String.valueOf(category.getId()))) {
                    categoryId = String.valueOf(category.getId());
                    categoryName = category.getName();
                }
                if (catalogValue != null) {
                    catalogValue.setText(StringUtils.nullToEmpty(category.getName()));
                }
            }
        }

    }

    /**
     * Receive the result from a previous call to
     * {@link #startActivityForResult(android.content.Intent, int)}.  This follows the
     * related Activity API as described there in
     * {@link android.app.Activity#onActivityResult(int, int, android.content.Intent)}.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Non-OK results go to the parent whatever their request code.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }


        switch (requestCode) {

            // 305 is the request code onClick uses for the category list.
            case 305: {
                if (data != null) {
                    String category = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(category)) {
                        CategoryResp.Category c = CategoryResp.Category.fromJson(category);
                        if (c != null) {
                            if (!StringUtils.isEmpty(String.valueOf(c.getId()))) {
                                categoryId = String.valueOf(c.getId());
                                categoryName = c.getName();
                            }
                            // No null check here: this result can only come from the catalog row,
                            // which is clickable only after catalogValue has been bound.
                            catalogValue.setText(StringUtils.nullToEmpty(c.getName()));
                        }
                    }
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 视图点击事件处理回调
     *
     * @param v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        // Opens the category list with the group number, group name and message type, adds the
        // group type as an extra, and waits for a result under request code 305.
        if (v.getId() == R.id.catalog_item) {
            // 资源目录
            Intent item = NormalActivity.createCourseCategoryListIntent(getActivity(), groupNumber, groupName7,
                    "", messageType6, "", "");
            item.putExtra("group_type", groupType2);
            startActivityForResult(item, 305);
        } else {
            super.onClick(v);
        }
    }
}

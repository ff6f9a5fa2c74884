package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.ui.MultipleEncourageView;
import cn.soldalix.groups.ui.view.keywordview.FlowLayout;
import cn.soldalix.groups.utils.ItemView;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    public View rootView;

    /** 送教材布局. */
    private View bookItemView;
    private ImageView bookIconView;
    private TextView bookNameView;
    private TextView bookContentView;

    /** 表扬卡片模板. */
    private View bottomView;
    private ScaleFixedImageView backgroundImage;
    private TextView timeText;
    private TextView primaryText;
    private TextView contentText;

    /** 卡片跟布局. */
    public LinearLayout cardRootView;
    /** 内容卡片. */
    public View cardItem;

    public View footerView;
    /** 头像. */
    public ImageView iconImage;
    /** 头像右侧的文字. */
    public TextView nameText;
    /** 显示时间. */
    public TextView contentText2;
    /** 发送失败. */
    public TextView failedText;
    /** 重新发送. */
    public TextView resendText;

    private TextView moreText;

    private TextView almsText;
    /**
     * 展开的文本布局
     */
    public ExpandTextLayout expandLayout;

    public ViewStub expandTextStub;
    /** 单张图片. */
    public ViewStub extraStub;

    /** 多张图片. */
    public ViewStub imagesStub;

    public SingleImageView singleImageView;

    public FlowLayout keywordLayout;

    private ShowCardGridLayout gridLayout;

    private ViewStub gridLayoutStub;

    public ViewStub videoStub;

    public VideoView videoView;

    public ViewStub linkStub;

    public ViewStub atStub;

    public TextView atView;

    public TextView atClickView;

    public ViewStub atClickStub;

    public TextView sourceView;

    /**
     * header上的divider
     **/
    public View divider;

    public View bottomBar;

    public RatingBar ratingBar;
    private final ViewGroup ratingLayout;
    public TextView evaluateText;

    public ViewStub attachmentsStub;

    public AttachmentsView attachmentsView;

    private final ViewStub attendanceDetailStub;

    private ShowAttendanceDetailView attendanceDetailView;

    public ImagesView imagesView;
    public ImageView statusImage;
    public TextView countView;

    public ImageButton actionButton;

    public TextView dateView;
    public ImageButton replyButton;
    public TextView replyCountText;

    public TextView contentText4;

    public ImageButton actionButton2;

    /** 赞. */
    public PraiseShowView praiseView;
    /** 评论. */
    public ReplyListView replyListView;
    public ViewStub praiseStub;
    public ViewStub detailStub;

    public ViewStub approvalStub;

    public ApprovalView approvalView;

    public ViewStub returnStub;

    public ReturnView returnView;

    public ViewStub questionStub;

    public QuestionView questionView;

    public View actionItemView;

    public ViewStub actionItemStub;

    public ViewStub actionStub2;

    public ViewStub actionItemsStub;

    public View categoryView;

    public ViewStub categoryNameStub;

    public TextView categoryNameText;

    public CardActionItemsView actionItemsView;

    public TextView businessNameView;

    public TextView columnNameText;

    private ViewStub planLogStub;

    private PlanLogView planLogView;

    private ViewStub teacherDesignStub;

    private TeacherDesignView teacherDesignView;

    private ViewStub compactViewStub;

    private CompactInfoView compactInfoView;

    private ViewStub meetingTimeStub;

    private MeetingTimeView meetingTimeView;

    private ViewStub meetingNoteStub;

    private MeetingNoteView meetingNoteView;

    private ViewStub audiosStub;

    private MessageAudiosView audiosView;

    private View cardLiveView;

    private ScaleFixedImageView liveCoverImage;

    private ViewStub cardLiveStub;

    private TextView liveStatusText;

    private ImageView liveStatusIcon;

    private ViewStub positionsStub;

    private PositionsLayout positionsLayout;

    /**
     * 送贺卡布局
     **/
    private ViewStub greetingCardStub;

    private View greetingCardView;

    private ViewStub prevContentStub;

    private TextView prevContentText;

    /**
     * 送教材布局
     **/
    private ViewStub bookStub;

    /**
     * 签到入口布局
     **/
    private ViewStub actionSignStub;

    private View actionSignView;

    private TextView actionSignText;

    public View modelTitleView;

    private final TextView subFromWhereText;

    /**
     * 更多收起布局
     **/
    private View moreFoldLayout;

    private boolean expanded;

    public VVisionCardVideoView videoCardView;

    private final ViewStub contentStub;

    private VShowTitleView titleView;

    private ViewStub vShowTitleStub;

    private ViewStub vShowPositionStub;

    private View vShowPositionView;

    private ViewStub auditResultStub;

    private View auditResultView;

    private TextView classNameView;

    private final TextView privateText;

    private TextView viewCountText;

    private TextView reviewCountText;

    /**
     * 赞与评论
     **/
    private View praiseDivider;

    private MultipleEncourageView encourageView;

    public TextView keyText;

    public ViewStub keyWordStub;

    private ViewStub screenRangeStub;

    private TextView screenRangeText;

    private ViewStub actionStub;

    private ViewStub commendTemplateStub;

    private ViewStub taskTimeStub;
    private TaskTimeView taskTimeView;

    private ImageView arrowIcon;

    private TextView styleDescText;

    private View exampleView;

    private String extraText;

    private ItemView.LinkClickListener linkListener;

    private Type genericType;

    public static class CategoryNameSpan extends ClickableSpan {

        private MessageModel model;

        public CategoryNameSpan(MessageModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View widget) {
            // The listener is read from the widget's tag at click time, so the span keeps no
            // listener of its own. Without the tag, or with a null model, a click does nothing.
            ModelClickListener listener = (ModelClickListener) widget.getTag(R.id.tag_on_category_name_listener);
            if (listener != null && model != null) {
                listener.onCategoryNameClick(model);
            }
        }

        /**
         * The empty override leaves the paint untouched. This drops ClickableSpan's default link
         * color and underline, so the text looks like the surrounding text.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        public interface ModelClickListener {
            void onCategoryNameClick(MessageModel model);
        }
    }

    public static class GroupNameSpan extends ClickableSpan {
        private String groupName;
        private String groupId;

        public GroupNameSpan(String groupName, String groupId) {
            this.groupName = groupName;
            this.groupId = groupId;
        }

        @Override
        public void onClick(View widget) {
            // Like CategoryNameSpan, the listener comes from the widget tag. The name and id go
            // through as given, even if null.
            OnGroupNameClickListener listener = (OnGroupNameClickListener) widget.getTag(R.id.tag_on_group_name_listener);
            if (listener != null) {
                listener.onGroupNameClick(groupName, groupId);
            }
        }

        /**
         * Left empty so the group name is drawn without the default link styling.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }

        public interface OnGroupNameClickListener {
            void onGroupNameClick(String groupName, String groupId);
        }
    }

    public interface ContentFormatter {
        CharSequence format(MessageModel model, CharSequence content);
    }


    /**
     * Looks up views for many card layouts. Ids missing from a given layout come back as null, so
     * optional views and stubs must be null-checked before use.
     */
    public MessageViewHolder(View item) {
        super(item);
        rootView = item;
        cardItem = item.findViewById(R.id.card_item);
        cardRootView = (LinearLayout) item.findViewById(R.id.card_root_view);
        footerView = item.findViewById(R.id.header_view);
        iconImage = (ImageView) item.findViewById(R.id.avatar);
        nameText = (TextView) item.findViewById(R.id.name);
        contentText2 = (TextView) item.findViewById(R.id.time);
        failedText = (TextView) item.findViewById(R.id.failed);
        resendText = (TextView) item.findViewById(R.id.resend);
        expandTextStub = (ViewStub) item.findViewById(R.id.text_stub);
        extraStub = (ViewStub) item.findViewById(R.id.single_image_stub);
        imagesStub = (ViewStub) item.findViewById(R.id.images_stub);
        bottomBar = item.findViewById(R.id.options_view);

        ratingBar = (RatingBar) item.findViewById(R.id.rating_bar);
        ratingLayout = (ViewGroup) item.findViewById(R.id.ratting_container);
        evaluateText = (TextView) item.findViewById(R.id.rating_count);
        statusImage = (ImageView) item.findViewById(R.id.vote_icon);
        countView = (TextView) item.findViewById(R.id.vote_title);
        actionButton = (ImageButton) item.findViewById(R.id.like);
        dateView = (TextView) item.findViewById(R.id.like_count);
        replyButton = (ImageButton) item.findViewById(R.id.reply);
        replyCountText = (TextView) item.findViewById(R.id.msg_reply_count);
        contentText4 = (TextView) item.findViewById(R.id.msg_like_count);
        actionButton2 = (ImageButton) item.findViewById(R.id.more);

        praiseStub = (ViewStub) item.findViewById(R.id.praise_stub);
        detailStub = (ViewStub) item.findViewById(R.id.replies_stub);
        atStub = (ViewStub) item.findViewById(R.id.title_stub);

        ViewStub encourageStub = (ViewStub) item.findViewById(R.id.encourage_stub);
        approvalStub = (ViewStub) item.findViewById(R.id.approval_stub);
        returnStub = (ViewStub) item.findViewById(R.id.return_stub);
        questionStub = (ViewStub) item.findViewById(R.id.question_stub);
        ViewStub messageDetailStub = (ViewStub) item.findViewById(R.id.view_message_detail_stub);
        linkStub = (ViewStub) item.findViewById(R.id.link_stub);
        attachmentsStub = (ViewStub) item.findViewById(R.id.attachments_stub);
        ViewStub columnStub = (ViewStub) item.findViewById(R.id.column_stub);
        businessNameView = (TextView) item.findViewById(R.id.business_name);

        actionItemStub = (ViewStub) item.findViewById(R.id.action_stub);
        actionStub2 = (ViewStub) item.findViewById(R.id.action_stub2);
        actionItemsStub = (ViewStub) item.findViewById(R.id.actions_stub);
        categoryNameStub = (ViewStub) item.findViewById(R.id.category_stub);
        videoStub = (ViewStub) item.findViewById(R.id.video_stub);
        sourceView = (TextView) item.findViewById(R.id.source);
        // Not every item layout has this view, so findViewById may return null here. The root item
        // view is stored as a tag on it.
        if (businessNameView != null) {
            businessNameView.setTag(R.id.tag_convert_view, item);

        }
        columnNameText = (TextView) item.findViewById(R.id.column_name);

        ViewStub positionStub = (ViewStub) item.findViewById(R.id.position_stub);

        planLogStub = (ViewStub) item.findViewById(R.id.plan_view_stub);
        teacherDesignStub = (ViewStub) item.findViewById(R.id.teacher_design_view_stub);
        compactViewStub = (ViewStub) item.findViewById(R.id.compact_view_stub);
        meetingTimeStub = (ViewStub) item.findViewById(R.id.meeting_time_stub);
        meetingNoteStub = (ViewStub) item.findViewById(R.id.meeting_note_stub);
        audiosStub = (ViewStub) item.findViewById(R.id.audios_stub);

        cardLiveStub = (ViewStub) item.findViewById(R.id.card_live_stub);

        ViewStub clientStub = (ViewStub) item.findViewById(R.id.client_stub);


        positionsStub = (ViewStub) item.findViewById(R.id.positions_stub);
        greetingCardStub = (ViewStub) item.findViewById(R.id.give_greeting_card_as_present_stub);

        prevContentStub = (ViewStub) item.findViewById(R.id.prev_content_stub);

        bookStub = (ViewStub) item.findViewById(R.id.book_stub);

        actionSignStub = (ViewStub) item.findViewById(R.id.action_sign_stub);

        classNameView = (TextView) item.findViewById(R.id.show_class_name);
        vShowTitleStub = (ViewStub) item.findViewById(R.id.v_show_title_stub);
        vShowPositionStub = (ViewStub) item.findViewById(R.id.v_show_position_stub);

        viewCountText = (TextView) item.findViewById(R.id.view_count);
        reviewCountText = (TextView) item.findViewById(R.id.review_count);

        gridLayoutStub = (ViewStub) item.findViewById(R.id.grid_layout_stub);
        praiseDivider = item.findViewById(R.id.praises_and_replies);

        commendTemplateStub = (ViewStub) item.findViewById(R.id.commend_template_stub);

        taskTimeStub = (ViewStub) item.findViewById(R.id.task_time_stub);

        arrowIcon = (ImageView) item.findViewById(R.id.style_icon);
        styleDescText = (TextView) item.findViewById(R.id.style_content);
        moreText = (TextView) item.findViewById(R.id.multi_text);
        almsText = (TextView) item.findViewById(R.id.style_status);
        divider = item.findViewById(R.id.header_top_view);
        modelTitleView = item.findViewById(R.id.model_titile_view);
        atClickStub = (ViewStub) item.findViewById(R.id.model_titile_stub);
        keyWordStub = (ViewStub) item.findViewById(R.id.key_word_stub);
        screenRangeStub = (ViewStub) item.findViewById(R.id.v_screen_rang_stub);
        auditResultStub = (ViewStub) item.findViewById(R.id.audit_result);
        actionStub = (ViewStub) item.findViewById(R.id.show_encourage_mutli_stub);
        moreFoldLayout = item.findViewById(R.id.more_fold_layout);
        contentStub = (ViewStub) item.findViewById(R.id.vvision_video_stub);
        exampleView = item.findViewById(R.id.example_view);
        privateText = (TextView) item.findViewById(R.id.tv_private);
        subFromWhereText = (TextView) item.findViewById(R.id.sub_from_where_tv);

        attendanceDetailStub = (ViewStub) item.findViewById(R.id.show_attendance_detail_stub);
    }

    private PositionsLayout getPositionsLayout(boolean init) {
        // A ViewStub can be inflated only once. The null check on positionsLayout keeps repeated
        // calls from inflating again. With init false this returns null until the stub has been
        // inflated.
        if (init && positionsLayout == null && positionsStub != null) {
            positionsLayout = (PositionsLayout) positionsStub.inflate();
        }
        return positionsLayout;
    }

    private VShowTitleView getVShowTitleView(boolean init) {
        // Inflates at most once, and only when asked. Otherwise it returns whatever exists,
        // possibly null.
        if (init && titleView == null) {
            if (vShowTitleStub != null) {
                titleView = (VShowTitleView) vShowTitleStub.inflate();
            }
        }
        return titleView;
    }

    private CharSequence buildClientInfo(Context context,
                                         ExpandTextLayout notifyText,
                                         CharSequence oriContent,
                                         String client,
                                         String channel,
                                         Long clientId,
                                         Long channelId,
                                         String contractTitle,
                                         Long contractId) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!StringUtils.isEmpty(client)) {
            builder.append(context.getString(R.string.publish_sign_client));
            builder.append("：");
            appendLinkSpan(context, client, builder, linkListener, notifyText.getTextView(), R.string.publish_sign_client);
            // The id goes on the text view under the same resource key the span was built with.
            // This pairs each link with its id.
            notifyText.getTextView().setTag(R.string.publish_sign_client, clientId);
        }
        if (!StringUtils.isEmpty(channel)) {
            builder.append(context.getString(R.string.crm_client_info_v1p1_channel));
            builder.append("：");
            appendLinkSpan(context, channel, builder, linkListener, notifyText.getTextView(), R.string.crm_client_info_v1p1_channel);
            notifyText.getTextView().setTag(R.string.crm_client_info_v1p1_channel, channelId);
        }

        if (!StringUtils.isEmpty(contractTitle)) {
            builder.append(context.getString(R.string.crm_contract_title));
            builder.append("：");
            // The contract link is tagged with crm_project_state, not crm_contract_title.
            // contractId is stored on the text view under that same key.
            appendLinkSpan(context, contractTitle, builder, linkListener, notifyText.getTextView(), R.string.crm_project_state);
            notifyText.getTextView().setTag(R.string.crm_project_state, contractId);
        }
        // The original content always comes last, after one line per non-empty client, channel and
        // contract entry.
        builder.append(oriContent);
        return builder;
    }


    private CharSequence buildClientInfoForModel(Context context,
                                                 ExpandTextLayout notifyText,
                                                 CharSequence oriContent,
                                                 String client,
                                                 String channel,
                                                 Long clientId,
                                                 Long channelId,
                                                 String contractTitle,
                                                 Long contractId,
                                                 MessageModel model) {
        // A null model gives null rather than oriContent, so callers must handle a null result.
        if (model == null) {
            return null;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if ("108501".equals(model.getCategoryType())) {
            // move the first line of the content in front of the client info
            if (oriContent instanceof SpannableStringBuilder) {
                SpannableStringBuilder spb = (SpannableStringBuilder) oriContent;
                String subFromWhere = spb.toString();
                String turnPage="\n";
                // If the content has no line break, indexOf gives -1, so start + 1 is 0 and
                // nothing is moved. With "Title\nBody", start is 5, so "Title\n" (6 chars) is
                // copied to the front and removed from the original.
                int start = subFromWhere.indexOf(turnPage);
                builder.append(subFromWhere.substring(0, start + 1));
                // This edits the caller's builder in place. The shortened content is appended at
                // the end, so the copied first line appears only once.
                spb.replace(0, start + 1, "");
            }
        } else if ("106501".equals(model.getCategoryType())) {
            builder.append(context.getString(R.string.compact_name_hint));
            builder.append("：");
            builder.append(contractTitle);
            builder.append("\n");
        }
        if (!StringUtils.isEmpty(client)) {
            builder.append(context.getString(R.string.publish_sign_client));
            builder.append("：");
            appendLinkSpan(context, client, builder, linkListener, notifyText.getTextView(), R.string.publish_sign_client);
            notifyText.getTextView().setTag(R.string.publish_sign_client, clientId);
        }
        if (!StringUtils.isEmpty(channel)) {
            builder.append(context.getString(R.string.crm_client_info_v1p1_channel));
            builder.append("：");
            appendLinkSpan(context, channel, builder, linkListener, notifyText.getTextView(), R.string.crm_client_info_v1p1_channel);
            notifyText.getTextView().setTag(R.string.crm_client_info_v1p1_channel, channelId);
        }

        // For 108501 the order comes out as: first line, client link, channel link, description,
        // the rest. For "Title\nBody" that is "Title\n" + links + description + "\n" + "Body".
        if ("108501".equals(model.getCategoryType())) {
            builder.append(StringUtils.nullToEmpty(model.getDescription()));
            builder.append("\n");
        }

        builder.append(oriContent);
        return builder;
    }

    private void appendLinkSpan(Context context, String content,
                                SpannableStringBuilder builder,
                                ItemView.LinkClickListener linkListener,
                                ExpandTextView textView, int tag) {
        SpannableString spannableString = new SpannableString(content);
        ItemView span = new ItemView(tag);
        // The listener is stored on the text view, not in the span. Every link appended to the
        // same view shares the last listener set.
        textView.setTag(R.id.tag_on_span_click_listener, linkListener);
        span.setColor(context.getResources().getColor(R.color.link_text));
        spannableString.setSpan(span, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString);
        // Each link is followed by a line break, so every label/link pair takes its own line.
        builder.append("\n");
    }

    private void bindApprovalCallback(MessageModel model, String publishChooseUrl,
            ApprovalView.ApprovalCallback approvalCallback) {
        final int approvalStatus = model.getStatus();
        final String categoryName = model.getCategoryType();
        final String extraJson = model.getExtraJson();
        // Both conditions must hold: the category is in this list, and the status is none of -14,
        // -12 and -13. Anything else hides the view.
        boolean show = ("1039".equals(categoryName)
                || "1235".equals(categoryName)
                || "1081".equals(categoryName)
                || "1104".equals(categoryName)
                || "1105".equals(categoryName)
                || "1102".equals(categoryName)
                || "1142".equals(categoryName)
                || "1109".equals(categoryName)
                || "1111".equals(categoryName)
                || "1050".equals(categoryName)
                || "1185".equals(categoryName)
                || "1203".equals(categoryName)
                || "1306".equals(categoryName)
                || "1310".equals(categoryName))
                && (approvalStatus != -14
                && approvalStatus != -12
                && approvalStatus != -13);
        if (show) {
            ApprovalView approval = getApprovalView(true);
            if (approval != null) {
                approval.bindApproval(model, categoryName, publishChooseUrl, approvalCallback, extraJson);
            }
        } else {
            // RecyclerView reuses holders, so a view shown for an earlier item is set to GONE here
            // rather than left as it was.
            LinearLayout approvalViewTemp = getApprovalView(false);
            if (approvalViewTemp != null) {
                approvalViewTemp.setVisibility(View.GONE);
            }
        }
    }



    private void bindApprovalWithListener(MessageModel model, String publishChooseUrl, ApprovalView.ApprovalCallback approvalCallback, boolean adminPublish,View.OnClickListener listener) {
        final int approvalStatus = model.getStatus();
        final String categoryName = model.getCategoryType();
        final String extraJson = model.getExtraJson();
        // Unlike bindApprovalCallback, this checks no category. Only the statuses -14, -12 and -13
        // hide the approval view.
        boolean show = (approvalStatus != -14
                && approvalStatus != -12
                && approvalStatus != -13);
        if (show) {
            ApprovalView approval = getApprovalView(true);
            if (approval != null) {
                approval.setMutiActinoListener(listener);
                approval.bindMultiApproval(model.getMessageId(), categoryName, model.getPublisherId(),publishChooseUrl,model.getApprovalState(), approvalCallback, extraJson, model,adminPublish);
            }
        } else {
            LinearLayout approvalViewTemp = getApprovalView(false);
            if (approvalViewTemp != null) {
                approvalViewTemp.setVisibility(View.GONE);
            }
        }
    }

    private boolean allApprovalsPassed(List<MessageReceiver> receiverList) {
        // Gives false when Utility.isNotEmpty rejects the list, so having no receivers never
        // counts as all passed.
        if (!Utility.isNotEmpty((Collection) receiverList)) {
            return false;
        }
        for (MessageReceiver messageReceiver : receiverList) {
            // A single receiver whose status is the string "0" makes the result false. Any other
            // status, including null, is treated as passed.
            if ("0".equals(messageReceiver.getStatus())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 通知(1001)只在标记为"1"时算在内.
     */
    private boolean isVisibleCategory(MessageModel model, String categoryName) {
        return "106501".equals(categoryName)
                || "121201".equals(categoryName)
                || "1235".equals(categoryName)
                || "1211".equals(categoryName)
                || "1224".equals(categoryName)
                || "1225".equals(categoryName)
                || "1236".equals(categoryName)
                || "1238".equals(categoryName)
                || "1266".equals(categoryName)
                || "1287".equals(categoryName)
                || "1063".equals(categoryName)
                || "1248".equals(categoryName)
                || ("1001".equals(categoryName)
                && model.getTypeFlag() != null
                && model.getTypeFlag().equals("1"))
                || "1234".equals(categoryName)
                || "130201".equals(categoryName)
                || "128901".equals(categoryName)
                || "1203".equals(categoryName)
                || "1306".equals(categoryName)
                || "1291".equals(categoryName)
                || "130501".equals(categoryName)
                || "1051".equals(categoryName)
                || "1310".equals(categoryName);
    }

    private void bindPositions(MessageModel model) {
        ArrayList<MessageModel.MessageTag> positions = model.getTags();
        // Null or empty tags return before anything is inflated.
        if (positions == null || positions.isEmpty()) {
            return;
        }
        PositionsLayout allPositionsLayout = getPositionsLayout(true);
        if (allPositionsLayout != null) {
            allPositionsLayout.setPositions(positions, model.getTypeFlag(), model);
            allPositionsLayout.setVisibility(View.VISIBLE);
        }
    }

    private boolean isEmptyRecipients(MessageModel model) {
        // Null and an empty list are both treated as no recipients.
        return model.getReceivers() == null
                || model.getReceivers().isEmpty();
    }

    /**
     * @param categoryName 类型
     */
    private boolean isSpecialCategory(String categoryName) {
        return "1040".equals(categoryName)
                || "1007".equals(categoryName)
                || "1042".equals(categoryName)
                || "1308".equals(categoryName)
                || "1192".equals(categoryName);
    }

    /**
     * 表扬卡片
     *
     * @param inflate       是否需要创建。false:不创建视图, 直接返回
     * @return 表扬卡片的模板视图
     */
    public View getCommendTemplateView(boolean inflate, ItemView.LinkClickListener linkClickListener) {
        // The views are looked up and configured only on the first inflate. A listener passed on
        // later calls does not change contentText.
        if (inflate && bottomView == null) {
            if (commendTemplateStub != null) {
                bottomView = commendTemplateStub.inflate();
                if (bottomView != null) {
                    backgroundImage = (ScaleFixedImageView) bottomView.findViewById(R.id.background);
                    backgroundImage.setHeightScale(0.6f);
                    timeText = (TextView) bottomView.findViewById(R.id.time);
                    primaryText = (TextView) bottomView.findViewById(R.id.title);
                    contentText = (TextView) bottomView.findViewById(R.id.content);
                    contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
                    if (linkClickListener != null) {
                        // The listener is stored as a tag on contentText before the movement
                        // method is set.
                        contentText.setTag(R.id.tag_on_span_click_listener, linkClickListener);
                        // With a listener, LinkMovementMethod replaces the scrolling method set
                        // just above, so the content's spans can be clicked.
                        contentText.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                }
            }
        }
        return bottomView;
    }

    public TextView getKeyView(boolean inflate) {
        if (inflate && actionItemView == null) {
            if (actionItemStub != null) {
                // Only the TextView with id key is kept from the inflated stub layout.
                keyText = (TextView) actionItemStub.inflate().findViewById(R.id.key);
            }
        }
        return keyText;
    }

}

/*
 * Binds one message card, a RecyclerView row also used as the header of a message detail page,
 * from a MessageModel whose type or category code (strings such as "1039") decides which parts
 * appear. Most parts sit behind ViewStubs: the paired getX/obtainX(boolean) accessors inflate a
 * stub once when passed true and otherwise only return what already exists, so a bind method can
 * hide a part left visible by the message this recycled holder showed before. Bind methods usually
 * test the type and the status codes -14, -12 and -13, then fill the part or set it GONE. Several
 * results are cached back into the model (contentText, formattedContent, displayTitle,
 * commendText, count, category, attachments), and holder state from setExpanded, setSourceTag and
 * setMentionListener is read by later binds, so those setters run first. bindActionButton and
 * bindCount read likeButton's visibility and bindReplies reads praiseView's, so the like button
 * and the praises are bound before them.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import app.core.homework.grade.GradeHelper;
import app.core.homework.recite.ReciteHelper;
import app.ui.message.cards.action.CardActionRenderer;
import app.ui.message.homework.online.OnlineCardRenderer;
import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupSettings;
import cn.soldalix.groups.logic.ImageUrls;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.ActionItem;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.AddressData;
import cn.soldalix.groups.logic.transport.data.ApprovalData;
import cn.soldalix.groups.logic.transport.data.BookAlmsData;
import cn.soldalix.groups.logic.transport.data.BookData;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ExtraInfo;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.LinkInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.VoiceScoreInfo;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.MultipleEncourageView;
import cn.soldalix.groups.ui.adapter.ActionItemHolder;
import cn.soldalix.groups.ui.view.keywordview.FlowLayout;
import cn.soldalix.groups.ui.view.span.AtSpan;
import cn.soldalix.groups.utils.CardValidator;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ItemView;
import cn.soldalix.groups.utils.JsonParser2;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.MessageContentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * As a RecyclerView.ViewHolder, itemView, rootView and convertView all refer to the same card root
 * that the constructor received; every view lookup below is made inside it.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {


    /**
     * Set once in the constructor and returned by getRootView; it is the same object as itemView
     * and convertView.
     */
    public View rootView;


    /** 送教材布局. */
    private View bookItemView;

    /**
     * The three book views are found inside bookItemView by getBookItemView on its first inflate,
     * and stay null until then; bindBook fills them.
     */
    private ImageView bookIconView;

    private TextView bookNameView;

    private TextView bookContentView;


    /** 表扬卡片模板. */
    private View commendTemplateView;

    /**
     * Found on the first inflate of the commend template, given a height scale of 0.6, and loaded
     * by bindCommend with the sender's avatar over a default drawable.
     */
    private ScaleFixedImageView backgroundImage;

    private TextView timeText;

    private TextView primaryText;

    /**
     * Scrolls by default and switches to LinkMovementMethod when a link listener exists at first
     * inflate; bindCommend sets its text and max lines only after a layout pass.
     */
    private TextView contentText;


    /** 卡片跟布局. */
    public LinearLayout cardRootView;

    /** 内容卡片. */
    public View cardItem;


    public View headerLayout;

    /** 头像. */
    public ImageView iconImage;

    /** 头像右侧的文字. */
    public TextView nameText;

    /** 显示时间. */
    public TextView timeView;

    /** 发送失败. */
    public TextView failedText;

    /** 重新发送. */
    public TextView resendText;


    /**
     * Holds the part of the summary that does not fit in the line limit of bindSummary;
     * R.id.multi_text may be absent, so some code paths check it for null.
     */
    private TextView moreText;


    /**
     * Status line shown only for category 115002 by bindAlmsStatus; layouts without
     * R.id.style_status leave it null and the bind returns at once.
     */
    private TextView almsText;

    /**
     * 展开的文本布局
     */
    public ExpandTextLayout expandLayout;


    /**
     * Inflated into expandLayout by getExpandTextLayout; the content text of bindMessage lives in
     * that layout.
     */
    public ViewStub expandTextStub;

    /** 单张图片. */
    public ViewStub singleImageStub;


    /** 多张图片. */
    public ViewStub imagesStub;


    /**
     * Used by bindImages only when showPlayIcon is true; the images grid is hidden in that case.
     */
    public SingleImageView singleImageView;


    /**
     * Found inside the inflated key-word stub by obtainKeywordLayout; bindKeyWords rebuilds its
     * children on each bind.
     */
    public FlowLayout keywordLayout;


    /**
     * Found inside the grid stub's inflated view by obtainGridLayout, so it is null until the
     * first bindCardGrid that has attachments.
     */
    private ShowCardGridLayout gridLayout;


    private ViewStub gridLayoutStub;


    public ViewStub videoStub;


    /**
     * Inflated from videoStub by obtainVideoView; bindAttachments fills it with the video records
     * it splits off when imgPb is true.
     */
    public VideoView videoView;


    public ViewStub linkStub;


    /**
     * Looked up by R.id.title_stub; getAtView inflates it into atView, the detail line of
     * bindDetail.
     */
    public ViewStub atStub;


    /**
     * The @-click listener is stored on it as a tag only when it is first inflated; later
     * listeners are not applied.
     */
    public TextView atView;


    /**
     * The essay title line of bindEssayText, inflated from atClickStub by getAtClickView with the
     * @-click listener tagged on it.
     */
    public TextView atClickView;


    public ViewStub atClickStub;


    /**
     * Source line shown by bindSource; null when the layout lacks R.id.source, which bindSource
     * and bindFooter check.
     */
    public TextView sourceView;


    /**
     * header上的divider
     **/
    public View divider;


    /**
     * Shared by bindActionButton, bindCount and bindRating: the first two hide it only when
     * likeButton is GONE, while bindRating forces it VISIBLE whenever it shows a rating.
     */
    public View bottomBar;


    public RatingBar ratingBar;

    /**
     * Looked up by R.id.ratting_container; bindRating shows or hides this container, while the
     * error-code branch hides ratingBar itself.
     */
    private final ViewGroup ratingLayout;

    /**
     * The evaluate link next to the rating; bindRating switches its text between the evaluate
     * label and a review count, and its click between the listener and none.
     */
    public TextView evaluateText;


    public ViewStub attachmentsStub;


    /**
     * The attachment list, created with the view caches given on its first inflate; later caches
     * passed to getAttachmentsView are ignored.
     */
    public AttachmentsView attachmentsView;


    private final ViewStub attendanceDetailStub;


    /**
     * Inflated by obtainAttendanceDetailView; bindAttendanceDetail inflates it on every bind and
     * shows it only for type 132501.
     */
    private ShowAttendanceDetailView attendanceDetailView;


    public ImagesView imagesView;

    /**
     * The status image of the bottom bar; getStatusView returns it, and refreshStatusVisibility,
     * bindActionButton and bindCount leave it GONE in all shown paths.
     */
    public ImageView statusImage;

    /**
     * The count line of the bottom bar; bindActionButton and bindCount set its text, click
     * listener and model tag.
     */
    public TextView countView;


    /**
     * Its selected state comes from updateLikeState; its visibility is read, not set, by
     * bindActionButton and bindCount to decide whether the bottom bar may hide.
     */
    public ImageButton likeButton;


    /**
     * Looked up by R.id.like_count, yet bindDate fills it with the comment count through
     * formatCount.
     */
    public TextView commentCountText;

    public ImageButton replyButton;

    public TextView replyCountText;


    /**
     * bindCounts puts the view count here and the reply count in replyCountText.
     */
    public TextView likeCountText;


    /**
     * bindFoldAction shows either this button or moreFoldLayout, never both.
     */
    public ImageButton moreButton;


    /** 赞. */
    public PraiseShowView praiseView;

    /** 评论. */
    public ReplyListView replyListView;

    public ViewStub praiseStub;

    public ViewStub replyListStub;


    public ViewStub approvalStub;


    /**
     * Inflated by getApprovalView(true); bindApproval, bindApprovalCallback and
     * bindApprovalWithListener share it, and the no-argument getApprovalView returns it without
     * inflating.
     */
    public ApprovalView approvalView;


    public ViewStub returnStub;


    /**
     * Inflated by obtainReturnView; bindReturn uses it only for type 1105.
     */
    public ReturnView returnView;


    public ViewStub questionStub;


    /**
     * Inflated by obtainQuestionView; bindQuestion inflates it and then hides it.
     */
    public QuestionView questionView;


    /**
     * Set by whichever of getActionItemView and obtainActionItemHolder inflates actionItemStub
     * first; both only inflate while it is null, because a ViewStub can be inflated once and a
     * second inflate throws IllegalStateException.
     */
    public View actionItemView;


    /**
     * Shared by getKeyView, getActionItemView and obtainActionItemHolder; the cached views decide
     * which of them may still inflate it.
     */
    public ViewStub actionItemStub;


    public ViewStub actionStub2;


    public ViewStub actionItemsStub;


    public View categoryView;


    public ViewStub categoryNameStub;


    public TextView categoryNameText;


    /**
     * Created by getCardActionItemsView with the view caches of its first inflate; bindActionItems
     * rebuilds its items on each bind and getLinksLayout returns it.
     */
    public CardActionItemsView actionItemsView;


    /**
     * Tagged with the card root in the constructor; bindTitle puts the display title here and
     * hides it when not shown.
     */
    public TextView businessNameView;


    /**
     * Carries the group and category name spans of bindNameSpans; their click listeners are stored
     * on it as tags.
     */
    public TextView columnNameText;


    private ViewStub planLogStub;


    /**
     * Inflated by getPlanLogView with the listeners of its first call; bindPlanLog binds it for
     * type 1034.
     */
    private PlanLogView planLogView;


    private ViewStub teacherDesignStub;


    /**
     * Inflated by getTeacherDesignView; the three listeners are given to it only on that first
     * inflate.
     */
    private TeacherDesignView teacherDesignView;


    private ViewStub compactViewStub;


    /**
     * Inflated by obtainCompactInfoView; bindCompactInfo fills it for type 1037.
     */
    private CompactInfoView compactInfoView;


    private ViewStub meetingTimeStub;


    /**
     * Inflated by obtainMeetingTimeView; bindMeetingTime gives it the first address date of a 1040
     * message.
     */
    private MeetingTimeView meetingTimeView;


    private ViewStub meetingNoteStub;


    /**
     * Inflated by getMeetingNoteView, which passes the three listeners only on first inflate;
     * bindMeetingNote binds it for 1040.
     */
    private MeetingNoteView meetingNoteView;


    private ViewStub audiosStub;


    /**
     * Inflated by getMessageAudiosView with caches, value getter and click listener of the first
     * call; bindAudios then sets data each bind.
     */
    private MessageAudiosView audiosView;


    /**
     * Inflated by obtainCardLiveView, which also fills liveIconImage, liveStatusIcon and
     * liveStatusText (and their aliases) from it.
     */
    private View cardLiveView;


    private ScaleFixedImageView liveCoverImage;


    private ViewStub cardLiveStub;


    /**
     * Null until obtainCardLiveView has inflated the live stub; bindLiveView only touches it after
     * that returns non-null.
     */
    private TextView liveStatusText;


    private ImageView liveStatusIcon;


    private ViewStub positionsStub;


    /**
     * Inflated by getPositionsLayout; bindPositions fills it from the message's tags.
     */
    private PositionsLayout positionsLayout;


    /**
     * 送贺卡布局
     **/
    private ViewStub greetingCardStub;


    /**
     * Inflated by getGreetingCardView, which sets the click listener on its inner button only at
     * that first inflate.
     */
    private View greetingCardView;


    /**
     * Although named for previous content, obtainStyleDescText inflates this stub as the style
     * description text when the layout has no R.id.style_content.
     */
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


    /**
     * Set together with signActionItemView by obtainActionSignView or obtainKeyText; both test
     * this field so the sign stub is inflated only once.
     */
    private View actionSignView;


    private TextView actionSignText;


    public View modelTitleView;


    /**
     * Shown by bindSubFromWhere only for type 130201; the layout must contain
     * R.id.sub_from_where_tv for that type, as the field is used without a null check there.
     */
    private final TextView subFromWhereText;


    /**
     * 更多收起布局
     **/
    private View moreFoldLayout;


    /**
     * Set by setExpanded before binding; bindActionView, bindAvatar, bindOperations and bindCount
     * read it, so it changes which parts show.
     */
    private boolean expanded;


    public VVisionCardVideoView videoCardView;


    /**
     * Inflated by obtainVVisionCardVideoView, which keeps the inner R.id.vvision_video_view as
     * vvisionVideoView.
     */
    private final ViewStub vvisionVideoStub;


    /**
     * Inflated by getVShowTitleView; bindTitle(MessageModel, String) shows it for v-show types.
     */
    private VShowTitleView titleView;


    private ViewStub vShowTitleStub;


    /**
     * obtainShowPositionView inflates this stub into showPositionView; bindShowPosition fills its
     * first position.
     */
    private ViewStub vShowPositionStub;


    private View vShowPositionView;


    private ViewStub auditResultStub;


    private View auditResultView;


    /**
     * Shown by bindClassName for v-show types with extra JSON; it stays null when the layout lacks
     * R.id.show_class_name.
     */
    private TextView classNameView;


    /**
     * Shown by bindStatus(MessageModel, boolean, ...) only when the private flag is "1".
     */
    private final TextView privateText;


    /**
     * bindViewCount writes the formatted view count here; bindReviewCount does the same with
     * reviewCountText and hides it at zero.
     */
    private TextView viewCountText;


    private TextView reviewCountText;


    /**
     * 赞与评论
     **/
    private View praiseDivider;


    /**
     * Inflated from encourageStub by obtainEncourageView; bindEncourage always inflates and hides
     * it, then shows it when the message qualifies.
     */
    private MultipleEncourageView encourageView;


    /**
     * The label of the action item; getActionItemView and getKeyView set it from the inflated
     * stub's R.id.key, and bindActionView writes most of its labels here.
     */
    public TextView keyText;


    public ViewStub keyWordStub;


    private ViewStub screenRangeStub;


    /**
     * Found inside the screen-range stub by obtainScreenRangeText; bindScreenRange only inflates
     * it for types 1051 and 1292.
     */
    private TextView screenRangeText;


    private ViewStub multiEncourageStub;


    /**
     * Inflated by getCommendTemplateView; its children are looked up once at that point.
     */
    private ViewStub commendTemplateStub;


    private ViewStub taskTimeStub;

    /**
     * Inflated by obtainTaskTimeView; bindTaskTime binds it for type 1039.
     */
    private TaskTimeView taskTimeView;


    /**
     * Bound by bindIcon; layouts without R.id.style_icon leave it null and bindIcon returns at
     * once.
     */
    private ImageView styleIcon;


    /**
     * Looked up by the same id as summaryText, so both fields name one view when the layout has
     * R.id.style_content; bindTimeText then writes to the summary view.
     */
    private TextView styleDescText;


    /**
     * Its visibility follows the example status in bindExampleVisibility; getExampleText casts it
     * to TextView, so the layout's R.id.example_view must be a TextView for that getter.
     */
    private View exampleView;


    public TextView extraText;


    /**
     * Set by setMentionListener; appendLinkSpan and the price span of type 1266 in bindMessage
     * read it while building text, so it must be set before binding.
     */
    private ItemView.LinkClickListener linkListener;


    /**
     * Built on first need by bindActionItems from a TypeToken for List<ActionItem> and reused for
     * every later parse on this holder.
     */
    private Type genericType;


    /**
     * Clickable span over the category name; it carries only the model, and finds its listener
     * through a tag on the clicked widget that bindNameSpans sets.
     */
    public static class CategoryNameSpan extends ClickableSpan {

        /**
         * The model passed back to the listener; a null model makes a click do nothing.
         */
        private MessageModel model;

        public CategoryNameSpan(MessageModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View widget) {
            // The listener is read at click time, so one tagged after the span was built still
            // gets the click; without the tag nothing happens.
            ModelClickListener listener = (ModelClickListener) widget.getTag(R.id.tag_on_category_name_listener);
            if (listener != null && model != null) {
                listener.onCategoryNameClick(model);
            }
        }

        /**
         * Left empty so the span keeps the text's own paint: the default ClickableSpan drawing
         * would recolor it with the link color and underline it.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        /**
         * Implemented by the page showing the card and stored on columnNameText under
         * R.id.tag_on_category_name_listener.
         */
        public interface ModelClickListener {
            void onCategoryNameClick(MessageModel model);
        }
    }


    /**
     * Clickable span over a group name; like CategoryNameSpan it carries only its data and reads
     * the listener from the widget's R.id.tag_on_group_name_listener tag.
     */
    public static class GroupNameSpan extends ClickableSpan {
        private String groupName;
        private String groupId;

        public GroupNameSpan(String groupName, String groupId) {
            this.groupName = groupName;
            this.groupId = groupId;
        }

        @Override
        public void onClick(View widget) {
            // With no listener tagged on the widget the click is ignored.
            OnGroupNameClickListener listener = (OnGroupNameClickListener) widget.getTag(R.id.tag_on_group_name_listener);
            if (listener != null) {
                listener.onGroupNameClick(groupName, groupId);
            }
        }

        /**
         * Empty for the same reason as in CategoryNameSpan: the group name keeps the text color
         * without an underline.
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
     * Looks up every fixed view and stub by id once; an id missing in the inflated layout leaves
     * its field null, which is why most bind methods null-check before use.
     */
    public MessageViewHolder(View item) {
        super(item);
        rootView = item;
        // convertView is the same item view; bindReplies tags the reply list with it under
        // R.id.tag_convert_view.
        convertView = item;
        cardItem = item.findViewById(R.id.card_item);
        cardRootView = (LinearLayout) item.findViewById(R.id.card_root_view);
        headerLayout = item.findViewById(R.id.header_view);
        iconImage = (ImageView) item.findViewById(R.id.avatar);
        nameText = (TextView) item.findViewById(R.id.name);
        timeView = (TextView) item.findViewById(R.id.time);
        failedText = (TextView) item.findViewById(R.id.failed);
        resendText = (TextView) item.findViewById(R.id.resend);
        expandTextStub = (ViewStub) item.findViewById(R.id.text_stub);
        singleImageStub = (ViewStub) item.findViewById(R.id.single_image_stub);
        imagesStub = (ViewStub) item.findViewById(R.id.images_stub);
        bottomBar = item.findViewById(R.id.options_view);

        ratingBar = (RatingBar) item.findViewById(R.id.rating_bar);
        // The container id is spelled ratting_container in the layout; bindRating toggles this
        // container rather than the bar.
        ratingLayout = (ViewGroup) item.findViewById(R.id.ratting_container);
        evaluateText = (TextView) item.findViewById(R.id.rating_count);
        statusImage = (ImageView) item.findViewById(R.id.vote_icon);
        countView = (TextView) item.findViewById(R.id.vote_title);
        likeButton = (ImageButton) item.findViewById(R.id.like);
        commentCountText = (TextView) item.findViewById(R.id.like_count);
        replyButton = (ImageButton) item.findViewById(R.id.reply);
        replyCountText = (TextView) item.findViewById(R.id.msg_reply_count);
        likeCountText = (TextView) item.findViewById(R.id.msg_like_count);
        moreButton = (ImageButton) item.findViewById(R.id.more);

        praiseStub = (ViewStub) item.findViewById(R.id.praise_stub);
        replyListStub = (ViewStub) item.findViewById(R.id.replies_stub);
        atStub = (ViewStub) item.findViewById(R.id.title_stub);

        // Looked up by R.id.encourage_stub, separately from multiEncourageStub, and inflated by
        // obtainEncourageView.
        encourageStub = (ViewStub) item.findViewById(R.id.encourage_stub);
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
        // Tags the business name with the card root so a click handler on the name can reach the
        // whole card.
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

        styleIcon = (ImageView) item.findViewById(R.id.style_icon);
        styleDescText = (TextView) item.findViewById(R.id.style_content);
        // styleDescText and summaryText both take R.id.style_content, so bindSummary and
        // bindTimeText write into the same view on such layouts.
        summaryText = (TextView) item.findViewById(R.id.style_content);
        moreText = (TextView) item.findViewById(R.id.multi_text);
        almsText = (TextView) item.findViewById(R.id.style_status);
        divider = item.findViewById(R.id.header_top_view);
        modelTitleView = item.findViewById(R.id.model_titile_view);
        atClickStub = (ViewStub) item.findViewById(R.id.model_titile_stub);
        keyWordStub = (ViewStub) item.findViewById(R.id.key_word_stub);
        screenRangeStub = (ViewStub) item.findViewById(R.id.v_screen_rang_stub);
        auditResultStub = (ViewStub) item.findViewById(R.id.audit_result);
        multiEncourageStub = (ViewStub) item.findViewById(R.id.show_encourage_mutli_stub);
        moreFoldLayout = item.findViewById(R.id.more_fold_layout);
        vvisionVideoStub = (ViewStub) item.findViewById(R.id.vvision_video_stub);
        exampleView = item.findViewById(R.id.example_view);
        privateText = (TextView) item.findViewById(R.id.tv_private);
        subFromWhereText = (TextView) item.findViewById(R.id.sub_from_where_tv);

        attendanceDetailStub = (ViewStub) item.findViewById(R.id.show_attendance_detail_stub);
    }


    /**
     * With init true the stub is inflated on the first call and cached; otherwise the cached
     * layout or null returns. The null check on positionsLayout keeps the stub from a second
     * inflate, which would throw.
     */
    private PositionsLayout getPositionsLayout(boolean init) {
        if (init && positionsLayout == null && positionsStub != null) {
            positionsLayout = (PositionsLayout) positionsStub.inflate();
        }
        return positionsLayout;
    }


    /**
     * Same inflate-once rule as getPositionsLayout; with init false it never inflates, so it
     * returns null until a v-show title was needed.
     */
    private VShowTitleView getVShowTitleView(boolean init) {
        if (init && titleView == null) {
            if (vShowTitleStub != null) {
                titleView = (VShowTitleView) vShowTitleStub.inflate();
            }
        }
        return titleView;
    }


    /**
     * Builds "label：value\n" lines for client, channel and contract title, each value a clickable
     * ItemView span, and appends the original content. For client "A" and empty channel and
     * contract the result is "<client label>：A\n" + content.
     */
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
        // An empty or null value skips its whole line, label included.
        if (!StringUtils.isEmpty(client)) {
            builder.append(context.getString(R.string.publish_sign_client));
            builder.append("：");
            appendLinkSpan(context, client, builder, linkListener, notifyText.getTextView(), R.string.publish_sign_client);
            // The tag key is the same resource id given to the span in appendLinkSpan, so the
            // click handler can map a clicked span to its id; the two must stay in pairs.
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
            // The contract line uses R.string.crm_project_state as both span tag and view tag key,
            // not the label's resource id.
            appendLinkSpan(context, contractTitle, builder, linkListener, notifyText.getTextView(), R.string.crm_project_state);
            notifyText.getTextView().setTag(R.string.crm_project_state, contractId);
        }
        // SpannableStringBuilder.append keeps the spans of a Spanned argument, so links already in
        // the content survive.
        builder.append(oriContent);
        return builder;
    }



    /**
     * Same as buildClientInfo plus per-category lines around the client lines; returns null for a
     * null model. contractTitle is the "name" field that formatClientInfo reads for these types.
     */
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
        // formatClientInfo always passes its message, so this null return only matters for other
        // callers.
        if (model == null) {
            return null;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // For 108501 the content's first line is moved in front of the client lines; this only
        // happens when the content is a SpannableStringBuilder.
        if ("108501".equals(model.getCategoryType())) {
            // move the first line of the content in front of the client info
            if (oriContent instanceof SpannableStringBuilder) {
                SpannableStringBuilder spb = (SpannableStringBuilder) oriContent;
                String subFromWhere = spb.toString();
                String turnPage="\n";
                // indexOf returns -1 when there is no newline; then both substring(0, 0) and
                // replace(0, 0, "") do nothing and the content stays whole.
                int start = subFromWhere.indexOf(turnPage);
                // Example: "Title\nBody" gives start 5, so "Title\n" goes first. The moved line is
                // appended as a String, so any spans on it are not carried.
                builder.append(subFromWhere.substring(0, start + 1));
                // Edits the caller's builder in place; bindMessage passes a copy for 108501 so its
                // cached formatted content is not cut.
                spb.replace(0, start + 1, "");
            }
        } else if ("106501".equals(model.getCategoryType())) {
            // For 106501 a contract name line comes first; formatClientInfo turns a missing name
            // into "", which keeps this append from receiving null.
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

        // The description line sits between the client lines and the remaining content for 108501.
        if ("108501".equals(model.getCategoryType())) {
            builder.append(StringUtils.nullToEmpty(model.getDescription()));
            builder.append("\n");
        }

        builder.append(oriContent);
        return builder;
    }


    /**
     * Wraps the whole value in an ItemView span colored with R.color.link_text, then appends it
     * and a newline; the tag lets the shared click listener tell the fields apart.
     */
    private void appendLinkSpan(Context context, String content,
                                SpannableStringBuilder builder,
                                ItemView.LinkClickListener linkListener,
                                ExpandTextView textView, int tag) {
        SpannableString spannableString = new SpannableString(content);
        ItemView span = new ItemView(tag);
        // Every call stores the same listener on the text view; the span's click goes through this
        // tag rather than holding the listener itself.
        textView.setTag(R.id.tag_on_span_click_listener, linkListener);
        span.setColor(context.getResources().getColor(R.color.link_text));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the link.
        spannableString.setSpan(span, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString);
        builder.append("\n");
    }


    /**
     * Approval part for the listed categories when the status is not -14, -12 or -13; otherwise an
     * already inflated approval view is hidden without inflating one.
     */
    private void bindApprovalCallback(MessageModel model, String publishChooseUrl,
            ApprovalView.ApprovalCallback approvalCallback) {
        final int approvalStatus = model.getStatus();
        final String categoryName = model.getCategoryType();
        final String extraJson = model.getExtraJson();
        // A category outside the list, or any of the three statuses, hides the approval view.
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
            // Inflates only when the part is shown, so cards that never need approval never
            // inflate the stub.
            ApprovalView approval = getApprovalView(true);
            if (approval != null) {
                approval.bindApproval(model, categoryName, publishChooseUrl, approvalCallback, extraJson);
            }
        } else {
            // getApprovalView(false) returns null if the stub was never inflated, in which case
            // there is nothing to hide.
            LinearLayout approvalViewTemp = getApprovalView(false);
            if (approvalViewTemp != null) {
                approvalViewTemp.setVisibility(View.GONE);
            }
        }
    }




    /**
     * Multi-approval form used by bindApproval for isVisibleCategory messages: no category list,
     * only the status test; adminPublish and the click listener are passed through to the view.
     */
    private void bindApprovalWithListener(MessageModel model, String publishChooseUrl, ApprovalView.ApprovalCallback approvalCallback, boolean adminPublish,View.OnClickListener listener) {
        final int approvalStatus = model.getStatus();
        final String categoryName = model.getCategoryType();
        final String extraJson = model.getExtraJson();
        // The same three status codes as in bindApprovalCallback hide the part.
        boolean show = (approvalStatus != -14
                && approvalStatus != -12
                && approvalStatus != -13);
        if (show) {
            ApprovalView approval = getApprovalView(true);
            if (approval != null) {
                // The listener is set before bindMultiApproval so the bound actions can use it.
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


    /**
     * True only for a non-empty list whose receivers all have a status other than "0"; for
     * statuses "1","2" it is true, for "1","0" false, and for an empty list false.
     */
    private boolean allApprovalsPassed(List<MessageReceiver> receiverList) {
        // A null or empty list counts as not passed.
        if (!Utility.isNotEmpty((Collection) receiverList)) {
            return false;
        }
        for (MessageReceiver messageReceiver : receiverList) {
            // One "0" is enough to fail.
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
        // Decides in bindApproval which messages take bindApprovalWithListener; all other
        // categories go through bindApprovalCallback with its own list.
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


    /**
     * Shows the message's tags in the positions layout; with no tags it returns without touching
     * an existing layout, so callers that need it hidden hide it themselves, as bindOperations
     * does for other categories.
     */
    private void bindPositions(MessageModel model) {
        ArrayList<MessageModel.MessageTag> positions = model.getTags();
        // Null and empty tag lists are handled alike.
        if (positions == null || positions.isEmpty()) {
            return;
        }
        // getPositionsLayout returns null when the layout has no positions stub.
        PositionsLayout allPositionsLayout = getPositionsLayout(true);
        if (allPositionsLayout != null) {
            allPositionsLayout.setPositions(positions, model.getTypeFlag(), model);
            allPositionsLayout.setVisibility(View.VISIBLE);
        }
    }


    private boolean isEmptyRecipients(MessageModel model) {
        return model.getReceivers() == null
                || model.getReceivers().isEmpty();
    }


    /**
     * @param categoryName 类型
     */
    private boolean isSpecialCategory(String categoryName) {
        // Selects the categories that bindActionButtons draws with the two-button action row.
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
        // The view and listener are configured only on the first inflate; later calls return the
        // cached template whatever listener they pass.
        if (inflate && commendTemplateView == null) {
            if (commendTemplateStub != null) {
                commendTemplateView = commendTemplateStub.inflate();
                if (commendTemplateView != null) {
                    backgroundImage = (ScaleFixedImageView) commendTemplateView.findViewById(R.id.background);
                    // The background keeps a height of 0.6 of its width.
                    backgroundImage.setHeightScale(0.6f);
                    timeText = (TextView) commendTemplateView.findViewById(R.id.time);
                    primaryText = (TextView) commendTemplateView.findViewById(R.id.title);
                    contentText = (TextView) commendTemplateView.findViewById(R.id.content);
                    // The scrolling method is a default; it is replaced below when a link listener
                    // exists, so links are clickable only in that case.
                    contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
                    // The listener is stored as a tag for the link spans to read when clicked.
                    if (linkClickListener != null) {
                        contentText.setTag(R.id.tag_on_span_click_listener, linkClickListener);
                        contentText.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                }
            }
        }
        return commendTemplateView;
    }


    /**
     * Inflates the action stub only while actionItemView is null and keeps only its key text; when
     * getActionItemView has already inflated the stub, the keyText it found is returned.
     */
    public TextView getKeyView(boolean inflate) {
        if (inflate && actionItemView == null) {
            if (actionItemStub != null) {
                // The inflated root is searched for R.id.key.
                keyText = (TextView) actionItemStub.inflate().findViewById(R.id.key);
            }
        }
        return keyText;
    }



    private ViewStub meetingInfoStub;


    /**
     * Filled by getCategoryNameView; bindSubtitle shows the category name here.
     */
    public TextView categoryNameView;


    private TextView styleText;


    /**
     * Set together with its alias liveIcon by obtainCardLiveView; bindLiveView scales it to 0.4 of
     * its width.
     */
    private ScaleFixedImageView liveIconImage;


    public ImageView avatarImage;


    /**
     * Given to formatContentText and bindMessage: with a formatter, bindMessage lets it build the
     * displayed text, and formatContentText skips Utility.formatText and only trims.
     */
    public interface TextFormatter {
        CharSequence formatContent(MessageModel model, CharSequence content);
    }


    /**
     * bindAvatar uses texts[0] as the avatar URL only when exactly two texts come back.
     */
    public interface AvatarUrlResolver {
        String[] getTexts(MessageModel msg, String url);
    }


    /**
     * The listener is attached only on first inflate; later listeners are ignored.
     */
    public TextView getCategoryNameView(boolean isInflate, View.OnClickListener listener) {
        if (isInflate && categoryNameView == null && categoryNameStub != null) {
            View view = categoryNameStub.inflate();
            categoryNameView = (TextView) view.findViewById(R.id.category_name);
            // The stub's inflated root is searched for R.id.category_name.
            categoryNameView.setOnClickListener(listener);
        }
        return categoryNameView;
    }


    /**
     * The @-click listener is stored as a tag at first inflate, for the spans of the title to
     * read.
     */
    public TextView getAtClickView(boolean isInflate, AtSpan.AtClickListener listener) {
        if (isInflate && atClickView == null && atClickStub != null) {
            atClickView = (TextView)atClickStub.inflate();
            atClickView.setTag(R.id.tag_on_at_click_listener, listener);
        }
        return atClickView;
    }


    /**
     * Returns the model's category, or parses it from the extension JSON and stores it on the
     * model; an empty extension gives null.
     */
    public CategoryResp.Category getCategory(MessageModel mMessage) {
        CategoryResp.Category category = mMessage.getCategory();
        if (category != null) {
            return category;
        }
        String exData = mMessage.getExtension();
        if (StringUtils.isEmpty(exData)) {
            return null;
        }

        // A failed parse stores null, so the next call parses again.
        category = CategoryResp.Category.fromJson(exData);
        // Caching here lets bindImages and bindEncourage share one parse.
        mMessage.setCategory(category);
        return category;
    }


    /**
     * Returns the approval view without inflating it; null when it was never needed.
     */
    public ApprovalView getApprovalView() {
        return approvalView;
    }


    /**
     * The view caches are applied only on first inflate; later ones are ignored.
     */
    public CardActionItemsView getCardActionItemsView(boolean isInflate, ArrayList<View> viewCaches) {
        if (isInflate && actionItemsView == null && actionItemsStub != null) {
            actionItemsView = (CardActionItemsView)actionItemsStub.inflate();
            // The caches let the items view reuse views instead of inflating new ones.
            actionItemsView.setViewCaches(viewCaches);
        }

        return actionItemsView;
    }


    /**
     * On first inflate it wires the callback, movement method, topic and @ listeners (as tags) and
     * the card root as tag; every call then sets the collapse lines, even when nothing is
     * inflated. bindMessage passes isImageMemory as isCollapse.
     */
    public ExpandTextLayout getExpandTextLayout(boolean isInflate, TopicClickSpan.Listeners.OnTopicClickListener style, AtSpan.AtClickListener listener, ExpandTextLayout.Callback callback, boolean isCollapse, int maxLines, Context context, String groupNumber) {
        if (isInflate && expandLayout == null && expandTextStub != null) {
            expandLayout = (ExpandTextLayout) expandTextStub.inflate();
            expandLayout.setCallback(callback);
            // The movement method is built from the application context and the group number;
            // later calls with other group numbers keep the first one.
            expandLayout.getTextView().setMovementMethod(LinkMovementMethod.getInstance(MGApp.getInstance().getApplicationContext(), groupNumber));
            expandLayout.getTextView().setTag(R.id.tag_on_topic_click_listener, style);
            expandLayout.getTextView().setTag(R.id.tag_on_at_click_listener, listener);
            // The card root tag lets handlers on the layout reach the whole card.
            expandLayout.setTag(itemView);
        }
        // With isCollapse false, maxLines becomes the collapse limit; with true,
        // updateCollapseLines(true, maxLines) is used instead.
        if (expandLayout != null) {
            if (!isCollapse) {
                expandLayout.setCollapseLines(maxLines);
            } else {
                expandLayout.updateCollapseLines(true, maxLines);
            }
        }

        return expandLayout;
    }


    /**
     * Inflates the meeting note on first need and passes the file, link and sign listeners only
     * then.
     */
    public MeetingNoteView getMeetingNoteView(boolean isInflate, FileListView.Holder.OnFileClickListener style, LinkListView.Holder.OnLinkClickListener listener, MeetingNoteView.OnSignClickListener callback) {
        if (isInflate && meetingNoteView == null && meetingNoteStub != null) {
            meetingNoteView = (MeetingNoteView) meetingNoteStub.inflate();
            meetingNoteView.setListeners(style, listener, callback);
        }
        return meetingNoteView;
    }


    /**
     * Caches, value getter and click listener are given only at first inflate.
     */
    public MessageAudiosView getMessageAudiosView(boolean isInflate, MessageAudiosView.ClickListener l, ArrayList<View> viewCaches, MessageAudiosView.ValueGetter valueGetter) {
        if (isInflate && audiosView == null && audiosStub != null) {
            audiosView = (MessageAudiosView)audiosStub.inflate();
            audiosView.setViewCaches(viewCaches);
            audiosView.setValueGetter(valueGetter);
            audiosView.setClickListener(l);
        }

        return audiosView;
    }


    /**
     * Same inflate-once rule; listeners of later calls are ignored.
     */
    public PlanLogView getPlanLogView(boolean isInflate, FileListView.Holder.OnFileClickListener style, LinkListView.Holder.OnLinkClickListener listener, PlanLogView.OnPlanUrlClickListener callback) {
        if (isInflate && planLogView == null && planLogStub != null) {
            planLogView = (PlanLogView) planLogStub.inflate();
            planLogView.setListeners(style, listener, callback);
        }
        return planLogView;
    }


    /**
     * The view caches are keyed by string and shared only at first inflate.
     */
    public ReplyListView getReplyListView(boolean isInflate, HashMap<String, ArrayList<View>> viewCaches) {
        if (isInflate && replyListView == null && replyListStub != null) {
            replyListView = (ReplyListView)replyListStub.inflate();
            replyListView.setViewCaches(viewCaches);
            // The card root is kept as the reply list's tag.
            replyListView.setTag(itemView);
        }

        return replyListView;
    }


    /**
     * Reads the client, agent and contract fields from the extra data JSON and hands them to
     * buildClientInfo or buildClientInfoForModel; empty extra data returns the content as is.
     * Malformed JSON or a non-object throws from Gson and is not caught here.
     */
    public CharSequence formatClientInfo(Context context, CharSequence content, String type, MessageModel message) {
        String ci = message.getExtraData();
        // No extra data means there is no client information to add.
        if (StringUtils.isEmpty(ci)) {
            return content;
        }
        // The object is parsed even for 1104, whose fields are read through AddressData instead.
        JsonElement je = new JsonParser().parse(ci);
        JsonObject o = je.getAsJsonObject();
        Long clientId = null;
        String clientName = null;
        Long agentId = null;
        String agentName = null;
        Long contractMsgId = null;
        String contractName = null;
        String name = null;

        // For 1104 the fields come from the delivery info; a null data or delivery info leaves
        // every field unset.
        if ("1104".equals(type)) {
            AddressData data = AddressData.fromJson(ci);
            AddressData.DeliveryInfo info = null;
            if (data != null && (info = data.getDeliveryInfo()) != null) {
                clientId = info.getClientId();
                clientName = info.getClientName();
                try {
                    // The agent id is a string here and becomes a Long only when non-empty and
                    // numeric.
                    if (StringUtils.isNotEmpty(info.getAgentId())) {
                        agentId = Long.valueOf(info.getAgentId());
                    }
                } catch (NumberFormatException e) {
                    // an agent id that is not a number is left unset
                }
                agentName = info.getAgentName();
                contractMsgId = info.getContractMsgId();
                contractName = info.getContractName();
            }
        } else {
            // Other types read flat keys; Utility.hasValue guards each one before getAsLong or
            // getAsString.
            if (Utility.hasValue(o, "clientId"))
                clientId = o.get("clientId").getAsLong();
            if (Utility.hasValue(o, "clientName"))
                clientName = o.get("clientName").getAsString();
            if (Utility.hasValue(o, "agentId"))
                agentId = o.get("agentId").getAsLong();
            if (Utility.hasValue(o, "agentName"))
                agentName = o.get("agentName").getAsString();
            if (Utility.hasValue(o, "contractMsgId"))
                contractMsgId = o.get("contractMsgId").getAsLong();
            if (Utility.hasValue(o, "contractName"))
                contractName = o.get("contractName").getAsString();
            if (Utility.hasValue(o, "name"))
                name = o.get("name").getAsString();
        }

        // Null names become "" so the builders never append null.
        if (name == null) {
            name = "";
        }
        if (clientName == null) {
            clientName = "";
        }
        if (agentName == null) {
            agentName = "";
        }
        if (contractName == null) {
            contractName = "";
        }

        // These three types use the plain builder with the contract name as title; the rest use
        // the model builder with "name" as contract title.
        if ("1104".equals(type) || "1287".equals(type)
                || "1291".equals(type)) {
            // expandLayout must already be inflated: bindMessage calls getExpandTextLayout before
            // reaching this.
            return buildClientInfo(context, expandLayout, content, clientName, agentName, clientId, agentId, contractName, contractMsgId);
        } else {
            return buildClientInfoForModel(context, expandLayout, content, clientName, agentName, clientId, agentId, name, contractMsgId, message);
        }
    }


    /**
     * Shows counts up to 999 as is, 1000–9999 with count_k_fmt and count / 1000, and larger ones
     * with count_w_fmt and count / 10000; e.g. 2500 gives 2 and 123456 gives 12.
     */
    protected String formatCount(Context context, int count) {
        // Integer division drops the remainder, so 1999 also gives 1.
        if (count > 999 && count < 10000) {
            return context.getString(R.string.count_k_fmt, count / 1000);
        } else if (count >= 10000) {
            // Values of 10000 and above use the second format; negative counts fall through to the
            // plain number.
            return context.getString(R.string.count_w_fmt, count / 10000);
        } else {
            return String.valueOf(count);
        }
    }


    /**
     * Builds the card's text per content type and stores it in the model, so a later bind returns
     * the cache at once; a few fallback returns (1185 without date, 1203/1306 without title, 1016
     * without signature) are not cached.
     */
    protected String formatContentText(Context context, MessageModel msg, String type, TextFormatter formatter) {
        String contentText = msg.getContentText();
        // A non-null cached text wins over everything below, even if the formatter changed.
        if (contentText != null) {
            return contentText;
        }

        String contentType = msg.getType();
        // 1032: the publisher name (content) with the questionnaire's expiration date, or without
        // date when the extension is empty or the date does not parse.
        if ("1032".equals(contentType)) {
            String dateText;
            String jsonData = msg.getExtension();
            if (StringUtils.isEmpty(jsonData)) {
                dateText = "";
            } else {
                QuestionInfo.Questionnaire questionnaire = QuestionInfo.Questionnaire.fromJson(jsonData);
                Date date;
                // Both the questionnaire and the parsed date must be non-null to show a date.
                if (questionnaire != null && (date = DateUtils.parseDate(context, questionnaire.getExpirationDate())) != null) {
                    dateText = DateUtils.formatDate(context, date);
                } else {
                    dateText = "";
                }
            }
            String publisherName = msg.getContent();

            String md;
            // The format chosen depends only on whether a date text exists.
            if (StringUtils.isEmpty(dateText)) {
                md = context.getString(R.string.encourage_person_fmt, publisherName);
            } else {
                md = context.getString(R.string.encourage_person_date_fmt, publisherName, dateText);
            }

            contentText = md.trim();

        } else if ("1037".equals(contentType)) {
            // 1037: content wrapped in compact_content_fmt when non-empty; even an empty or null
            // result is cached.
            contentText = msg.getContent();
            if (!StringUtils.isEmpty(contentText)) {
                contentText = context.getString(R.string.compact_content_fmt, contentText);
            }
            // Caching a null here means the next call recomputes it.
            msg.setContentText(contentText);
            return contentText;

        } else if ("1126".equals(contentType)) {
            // 1126 works like 1037 with its own format.
            contentText = msg.getContent();
            if (!StringUtils.isEmpty(contentText)) {
                contentText = context.getString(R.string.demand_history_fmt, contentText);
            }
            msg.setContentText(contentText);
            return contentText;

        } else if ("1018".equals(contentType) || "1013".equals(contentType)) {
            // 1018 and 1013 show the title and fall through to the common caching at the end.
            contentText = msg.getTitle();
        } else if ("1051".equals(contentType) || "1292".equals(contentType)) {
            // 1051/1292: title and subtitle lines from the message content, then for status 4
            // "label：info" and otherwise the info; with status 4, label "R" and null info the line
            // is "R：".
            String status = String.valueOf(msg.getStatus());
            String info = msg.getContent();
            MessageContent content = msg.getMessageContent();
            MessageContentUtils.MessageContentBuilder builder = MessageContentUtils.newBuilder();
            if (content != null) {
                String data0 = content.getTitle();
                builder.appendIfNotEmpty(data0, new String[]{data0, "\n"});
                String data1 = content.getSubTitle();
                builder.appendIfNotEmpty(data1, new String[]{data1, "\n"});
            }

            // Under status 4 an empty result label adds nothing, info included.
            if ("4".equals(status)) {
                if (content != null) {
                    String data2 = content.getResultLabel();
                    if (!StringUtils.isEmpty(data2)) {
                        // The full-width colon is the separator; info null becomes "".
                        builder.append(String.format("%s：%s", data2, StringUtils.emptyIfNull(info)));
                    }
                }
            } else {
                builder.appendIfNotEmpty(info, new String[]{info});
            }
            contentText = builder.build();

        } else if ("1185".equals(contentType)) {
            // 1185: the value is a date whose first 10 characters are shown in the time line; an
            // empty value returns the plain content without caching.
            String date = msg.getValue();
            if (StringUtils.isEmpty(date)) {
                return msg.getContent();
            } else {
                // substring(0, 10) requires at least 10 characters; a shorter value throws
                // StringIndexOutOfBoundsException.
                String time = context.getString(R.string.publish_task_time_fmt, date.substring(0, 10));
                contentText = time + "\n" + msg.getContent();
            }

        } else if ("1203".equals(contentType)  || "1306".equals(contentType)) {
            // 1203/1306: a title from the ExtraInfo JSON goes on its own line before the content;
            // any missing piece returns the plain content uncached.
            String ex = msg.getExtraData();
            if (StringUtils.isEmpty(ex)) {
                return msg.getContent();
            } else {
                ExtraInfo data = ExtraInfo.fromJson(ex);
                if (data == null) {
                    return msg.getContent();
                } else {
                    String title = data.getTitle();
                    if (StringUtils.isEmpty(title)) {
                        return msg.getContent();
                    } else {
                        // Title, newline, then content; a null content would append "null".
                        StringBuilder builder = new StringBuilder();
                        builder.append(title).append("\n");
                        String info = msg.getContent();
                        builder.append(info);
                        contentText = builder.toString();
                    }
                }
            }
        } else if ("1248".equals(contentType)) {
            // 1248: document_fmt with title, sender and content, or document_num_fmt with the
            // extension as an extra argument when it is present.
            String data = msg.getExtension();
            if (StringUtils.isEmpty(data)) {
                data = context.getString(R.string.document_fmt, StringUtils.emptyIfNull(msg.getTitle()),
                        StringUtils.emptyIfNull(msg.getSenderName()), StringUtils.emptyIfNull(msg.getContent()));
            } else {
                data = context.getString(R.string.document_num_fmt, StringUtils.emptyIfNull(msg.getTitle()),
                        StringUtils.emptyIfNull(data), StringUtils.emptyIfNull(msg.getSenderName()), StringUtils.emptyIfNull(msg.getContent()));
            }
            msg.setContentText(data);
            return data;

        } else if ("1016".equals(contentType)) {

            // 1016: prefixes the signature label and group name; without a signature the content
            // returns uncached.
            String text = msg.getContent();

            MessageContent content = msg.getMessageContent();
            if (content != null) {
                MessageContent.Signature signature = content.signature;
                if (signature != null) {

                    String signatureText = StringUtils.emptyIfNull(signature.groupName);

                    // Order: label, group name, newline, original text.
                    text = StringUtils.concat(context.getString(R.string.signature_fmt), signatureText, "\n", text);
                    msg.setContentText(text);
                }
            }
            return text;
        } else if ("1011".equals(contentType)) {
            msg.getSenderName();
            // 1011: title and subtitle each on their own line when non-empty, then the content;
            // title "T", no subtitle, content "C" gives "T\nC".
            String subTitle = msg.getSubTitle();
            StringBuilder builder = new StringBuilder();
            String title = msg.getTitle();
            if (StringUtils.isNotEmpty(title)) {
                builder.append(title);
                builder.append("\n");
            }
            if (StringUtils.isNotEmpty(subTitle)) {
                builder.append(subTitle);
                builder.append("\n");
            }
            String info = msg.getContent();
            if (StringUtils.isNotEmpty(info)) {
                builder.append(info);
            }
            contentText = builder.toString();

        } else if ("1169".equals(contentType)) {
            // 1169: theme line, then a deadline from the first entry when its time is not 0, then
            // the content on a new line.
            MessageContentUtils.MessageContentBuilder builder = MessageContentUtils.newBuilder();
            builder.appendIfNotEmpty(msg.getTitle(), new String[]{context.getString(R.string.act_theme_fmt), msg.getTitle(), "\n"});
            ArrayList<ContentHelper.ContentEntry> signUp = msg.getEntries();
            if (Utility.isNotEmpty(signUp)) {
                // Only the first entry's time is used.
                long time = signUp.get(0).getTime();
                if (time != 0) {
                    String dateText = DateUtils.formatTimestamp(time);
                    builder.append(context.getString(R.string.deadline_fmt));
                    builder.append(dateText);
                }
            }

            if (StringUtils.isNotEmpty(msg.getContent())) {
                builder.append("\n");
                builder.append(msg.getContent());
            }
            contentText = builder.build();
        } else {
            // 1161/1163 build a label line, a role line and an honor line, but only when message
            // content exists; otherwise they fall to the default below.
            if ("1161".equals(contentType) || "1163".equals(contentType)) {
                // 1161 takes the teacher label, 1163 the student label.
                int textRes = "1161".equals(contentType) ? R.string.group_members_teacher : R.string.user_base_info_student;
                MessageContentUtils.MessageContentBuilder builder = MessageContentUtils.newBuilder();
                builder.appendIfNotEmpty(msg.getExtension(), new String[]{context.getString(textRes), "：", msg.getExtension(), "\n"});
                MessageContent content = msg.getMessageContent();
                if (content != null) {
                    List<CategoryResp.Category> list = content.categorys;
                    if (Utility.isNotEmpty(list)) {
                        // Category names are joined by "、"; e.g. A, B gives "A、B、" before the
                        // trailing separator is dropped.
                        builder.append(context.getString(R.string.teacher_style_role_title), "：");
                        for (CategoryResp.Category category : list) {
                            builder.append(category.getName());
                            builder.append("、");
                        }
                        // drop the trailing separator
                        builder.deleteLast();
                        builder.append("\n");
                    }
                    builder.append(context.getString(R.string.honor_fmt));
                    builder.append(msg.getTitle());

                    // Cached and returned here so the common code below does not rebuild it.
                    contentText = builder.build();
                    msg.setContentText(contentText);
                    return contentText;
                }
            }

            // Default: the content trimmed, passed through Utility.formatText only when no
            // formatter was given.
            contentText = msg.getContent();
            if (contentText != null) {

                // With a formatter, formatting is left to bindMessage's formatter call.
                if (formatter == null) {
                    contentText = Utility.formatText(contentText).trim();
                } else {
                    contentText = contentText.trim();
                }

                // 1002 messages with a type name get it as a prefix via home_work_type_name.
                if (msg.getTypeName() != null && !StringUtils.isEmpty(msg.getTypeName()) && "1002".equals(contentType)) {
                    contentText =   context.getString(R.string.home_work_type_name, msg.getTypeName()) +  contentText;
                }

                // Only non-null text is cached; a null content is returned uncached.
                msg.setContentText(contentText);
            }
            return contentText;
        }

        // Reached by the branches that only set contentText: 1032, 1018/1013, 1051/1292, 1185,
        // 1203/1306, 1011 and 1169.
        msg.setContentText(contentText);
        return contentText;
    }


    /**
     * Whatever the state, the status view ends hidden; the three codes and the default go through
     * separate branches with the same effect.
     */
    public void refreshStatusVisibility(Context context, MessageModel msg) {
        int state = msg.getState();
        switch (state) {
            case -14:
            case -12:
            case -13:
                View statusView = getStatusView(false);
                if (statusView != null) {
                    statusView.setVisibility(View.GONE);
                }
                break;
            default: {
                msg.getType();

               // getStatusView ignores its argument and returns statusImage, which may be null for
               // layouts without it.
               statusView =  getStatusView(false);
                if (statusView != null) {
                    statusView.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * For 1021 shows the live card with a state from the ApprovalData in the value: before start,
     * ended, or live; unparsable data hides it. Other types hide an inflated live card.
     */
    public void bindLiveView(Context context, MessageModel msg, View.OnClickListener itemClickListener) {
        String groupType = msg.getType();
        if ("1021".equals(groupType)) {
            View view = obtainCardLiveView(true);
            if (view == null) {
                return;
            }

            String typeValue = msg.getValue();
            // An empty value, a failed parse or an unparsable start or end time each hide the
            // card.
            if (StringUtils.isEmpty(typeValue)) {
                view.setVisibility(View.GONE);
                return;
            }
            ApprovalData approvalData = ApprovalData.fromJson(typeValue);
            if (approvalData == null) {
                view.setVisibility(View.GONE);
                return;
            }

            // Both times must parse; otherwise the state cannot be decided.
            Date startDate = DateUtils.parseDate(context, approvalData.getStartTime());
            Date endDate = DateUtils.parseDate(context, approvalData.getEndTime());
            if (startDate == null || endDate == null) {
                view.setVisibility(View.GONE);
                return;
            }
            // Compared with the device clock at bind time; the text does not change on its own as
            // time passes.
            Date now = new Date();
            String startDateText = DateUtils.formatDateTime(context, startDate);
            String statusText = "";
            // Before start: wait icon and the start time. E.g. start 10:00, now 9:00 gives the
            // wait state.
            if (now.before(startDate)) {
                statusText = startDateText;
                liveStatusIcon.setImageResource(R.drawable.ico_wait);
                liveStatusText.setText(StringUtils.emptyIfNull(statusText));
            } else {
                // After end: play icon and live_end_fmt with the start time; between start and
                // end: play icon and the live title.
                if (endDate.before(now)) {
                    statusText = context.getString(R.string.live_end_fmt, startDateText);
                    liveStatusIcon.setImageResource(R.drawable.ico_play);
                    liveStatusText.setText(statusText);
                } else {
                    liveStatusIcon.setImageResource(R.drawable.ico_play);
                    liveStatusText.setText(R.string.liveing_title);
                }
            }
            // Both icons open the message through the same listener, with the message as tag.
            liveIconImage.setOnClickListener(itemClickListener);
            liveStatusIcon.setOnClickListener(itemClickListener);
            liveIconImage.setTag(msg);
            liveStatusIcon.setTag(msg);
            view.setVisibility(View.VISIBLE);
            // The cover keeps a height of 0.4 of its width.
            liveIconImage.setHeightScale(0.4f);
            liveIconImage.setBackgroundResource(R.drawable.bg_video_item);
        } else {
            // Inflating is skipped here, so non-live cards never create the live stub.
            View view = obtainCardLiveView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }



    /**
     * The root of the inflated action stub, set by getActionItemView; bindActionView hides the
     * whole footer for some 1186 and 1094 messages.
     */
    public View footerContainerView;


    private TextView titleText;


    private TextView content4View;


    /**
     * Set by setSourceTag; bindActionView reads it for categories 1228 (must pass
     * CardValidator.isValidId) and 1196 (value "5" shows the detail label).
     */
    private String sourceTag;


    public View contentView;


    private ViewStub actionStubNormal;


	/**
	 * Decides whether the card's action button shows and what it says, from the category, the
	 * user, identity type and grab flags. The do { } while (false) block is left by break only for
	 * statuses -14, -12 and -13, which reach the hiding code after it; every other path returns
	 * inside.
	 */
	public void bindActionView(Context context, MessageModel item, View.OnClickListener onClickListener,
	                           String myUserId, String identityType, boolean grabStatus, boolean isGrabMessage) {
		// A block that runs once and can be left with break.
		do {
			int statusCode = item.getStatusCode();
			// These status codes hide the action item below.
			if (statusCode == -14 || statusCode == -12 || statusCode == -13) {
				break;
			}

			// createUserId is compared with myUserId in many branches to tell the creator from
			// recipients.
			String categoryId = item.getCategoryId();
			String createUserId = item.getUserId();
			// 是否显示底部操作按钮
			boolean needShowActionItem;
			// Stage one sets needShowActionItem; stage two picks the label for shown buttons.
			if ("1107".equals(categoryId)) {
				// 1107 shows the button unless the org name already contains the action label
				// text.
				needShowActionItem = !item.getOrgName().contains(context.getString(R.string.action_message_relative));
			} else if ("1020".equals(categoryId)) {
				// Since categoryId is 1020 here, the first clause always holds, so the button
				// shows whenever the current user is not the creator.
				needShowActionItem = (item.getRecipientStatus() == 0 || "1020".equals(categoryId))
						&& !StringUtils.isSame(myUserId, createUserId);
			} else if ("1127".equals(categoryId)) {
				// 1127 shows only for identity types "3" and "4".
				needShowActionItem = "3".equals(identityType) || "4".equals(identityType);
			} else if ("1032".equals(categoryId) || "126401".equals(categoryId) || "1047".equals(categoryId)
					|| "1004".equals(categoryId) || "1003".equals(categoryId) || "1013".equals(categoryId)
					|| "1059".equals(categoryId) || "1018".equals(categoryId) || "1064".equals(categoryId)
					|| "1073".equals(categoryId) || "1269".equals(categoryId) || "1069".equals(categoryId)
					|| "1075".equals(categoryId) || "1062".equals(categoryId) || "1080".equals(categoryId)
					|| "1079".equals(categoryId) || "106501".equals(categoryId) || "1087".equals(categoryId)
					|| "108501".equals(categoryId) || "1089".equals(categoryId) || "1093".equals(categoryId)
					|| "1094".equals(categoryId) || "1095".equals(categoryId) || "1106".equals(categoryId)
					|| "1126".equals(categoryId) || "1119".equals(categoryId) || "1128".equals(categoryId)
					|| "1109".equals(categoryId) || "1129".equals(categoryId) || "1136".equals(categoryId)
					|| "114301".equals(categoryId) || "1122".equals(categoryId) || "1152".equals(categoryId)
					|| "1153".equals(categoryId) || "1155".equals(categoryId) || "116401".equals(categoryId)
					|| "1123".equals(categoryId) || "1181".equals(categoryId) || "1186".equals(categoryId)
					|| "1208".equals(categoryId) || "1170".equals(categoryId) || "1178".equals(categoryId)
					|| "1185".equals(categoryId) || "1196".equals(categoryId) || "104901".equals(categoryId)
					|| "120601".equals(categoryId) || "1187".equals(categoryId) || "120602".equals(categoryId)
					|| "1265".equals(categoryId) || "1058".equals(categoryId) || "1055".equals(categoryId)
					|| "1290".equals(categoryId) || "122001".equals(categoryId) || "1040".equals(categoryId)
					|| "121901".equals(categoryId) || "121301".equals(categoryId) || "1067".equals(categoryId)
					|| "124401".equals(categoryId) || "124201".equals(categoryId)
					|| "url".equals(item.getExtensionFlag()) || "121601".equals(categoryId)
					|| "1248".equals(categoryId) || "1255".equals(categoryId) || "1260".equals(categoryId)
					|| "1257".equals(categoryId) || "1169".equals(categoryId) || "1096".equals(categoryId)
					|| "1138".equals(categoryId) || "1233".equals(categoryId) || "1232".equals(categoryId)
					|| "128401".equals(categoryId) || "1286".equals(categoryId) || "128302".equals(categoryId)
					|| "128801".equals(categoryId) || "1245".equals(categoryId) || "1193".equals(categoryId)
					|| "123703".equals(categoryId) || CardTypeUtil.isSpecialType(categoryId)
					|| CardTypeUtil.isSpecialCard(categoryId, item)
					|| ("1198".equals(categoryId) && !"1".equals(item.getExtensionFlag()))
					|| ("123701".equals(categoryId) && !"1".equals(item.getExtensionFlag()))
					|| ("1228".equals(categoryId) && CardValidator.isValidId(sourceTag))
					|| "125201".equals(categoryId) || "130701".equals(categoryId) || "1163".equals(categoryId)
					|| "1161".equals(categoryId) || "131501".equals(categoryId) || "131601".equals(categoryId)
					|| "132501".equals(categoryId) || "1313".equals(categoryId) || "1312".equals(categoryId)
					|| "1326".equals(categoryId) || "1324".equals(categoryId)) {
				// All these categories always show the button; 1119 and 126401 also appear in
				// later branches, but this test comes first, so those branches never decide for
				// them.
				needShowActionItem = true;
			} else if ("1033".equals(categoryId)) {
				// 1033: only the creator, and only when there is no deadline or the time text has
				// expired.
				needShowActionItem = StringUtils.isSame(myUserId, createUserId)
						&& (StringUtils.isEmpty(item.getDeadline()) || DateUtils.isExpired(context, item.getTimeText()));
			} else if ("1077".equals(categoryId)) {
				// 1077 depends on the mode in the message content: "1" or "2" shows, anything else
				// or no content hides.
				MessageContent c = item.getMessageContent();
				if (c != null) {
					String mode = c.getMode();
					needShowActionItem = "1".equals(mode) || "2".equals(mode);
				} else {
					needShowActionItem = false;
				}
			} else if (("1083".equals(categoryId) || "1098".equals(categoryId) || "1119".equals(categoryId)
					|| "1082".equals(categoryId))
					&& (StringUtils.isSameString(myUserId, item.getUserId()) || isGrabMessage)) {
				// 1083, 1098 and 1082 show for their creator or a grab message.
				needShowActionItem = true;
			} else if ("1120".equals(categoryId)) {
				// && binds tighter than ||: hidden when the message is someone else's and not a
				// grab message, or when it has expired; otherwise shown if msgJson is non-empty.
				if (!isGrabMessage && !StringUtils.isEqual(item.getUserId(), myUserId)
						|| DateUtils.isExpired(context, item.getTimeText())) {
					needShowActionItem = false;
				} else {
					needShowActionItem = !StringUtils.isEmpty(item.getMsgJson());
				}
			} else if ("1005".equals(categoryId) || "126401".equals(categoryId) || "114401".equals(categoryId)) {
				if (StringUtils.isSame(myUserId, item.getUserId())) {
					// For the creator of 1005 or 114401: shown only with no newline after the
					// first character of the org name and no attachments or files; "a\nb" has its
					// newline at index 1 and hides the button.
					String text = item.getOrgName();
					ArrayList<ContentHelper.AttachmentRecord> attachments = item.getAttachments();
					ArrayList<ContentHelper.AttachmentRecord> mediaFiles = item.getFiles();
					// 单行文字且没有附件时才显示
					needShowActionItem = (text == null || text.indexOf('\n') < 1)
							&& (attachments == null || attachments.isEmpty())
							&& (mediaFiles == null || mediaFiles.isEmpty());
				} else {
					needShowActionItem = false;
				}
			} else if ("122104".equals(categoryId)) {
				// 122104 needs the grab status and sub status "1".
				needShowActionItem = grabStatus && "1".equals(item.getSubStatus());
			} else if ("1002".equals(categoryId)) {
				// 1002 shows for grab messages, the creator, a question JSON, an owner answer flag
				// with identity "3", or any extension flag; the flag test and identity test form
				// one clause.
				needShowActionItem = isGrabMessage || StringUtils.isSame(myUserId, createUserId)
						|| !StringUtils.isEmpty(item.getQuestionJson())
						|| StringUtils.isSameString(String.valueOf(Constants.AnswerFlags.OWNER), item.getMsgJson())
						&& "3".equals(identityType)
						|| !StringUtils.isEmpty(item.getExtensionFlag());
			} else {
				// Any other category hides the button.
				needShowActionItem = false;
			}

			// Stage two: inflate, show, and label the button; several branches hide it or set text
			// themselves and return early.
			if (needShowActionItem) {
				// Inflates the action stub on first need; null means the layout has no such stub.
				final View button = getActionItemView(true);

				if (button == null) {
					return;
				}

                // The message is the button's tag for the click listener.
                button.setVisibility(View.VISIBLE);
                button.setTag(item);
                button.setOnClickListener(onClickListener);
                // getActionItemView already stored the key text, so this returns it without
                // inflating.
                TextView textView = getKeyView(true);
                if (textView == null) {
                    return;
                }

                // Reset on each bind because the 1033 branch swaps in a different background for
                // its disabled state.
                UIAction.setBackground(button, R.drawable.bg_card_action_item);
                int textRes;
                if ("1006".equals(categoryId)) {
                    textRes = R.string.mark_read_msg;
                } else if ("1107".equals(categoryId)) {
                    textRes = R.string.action_message_relative;
                } else if ("1032".equals(categoryId)) {
                    // 1032 hides the button when the questionnaire is missing, already joined, has
                    // no or a past expiration date, has no recipients, or its first recipient is
                    // the current user; otherwise it offers instant encouragement.
                    String item_Json = item.getQuestionJson();
                    if (StringUtils.isEmpty(item_Json)) {
                        button.setVisibility(View.GONE);
                    }
                    QuestionInfo.Questionnaire questionnaire = QuestionInfo.Questionnaire.fromJson(item_Json);
                    if (questionnaire == null) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    if (questionnaire.isJoinFlag()) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    String due = questionnaire.getExpirationDate();
                    if (StringUtils.isEmpty(due)) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    Date date = new Date();
                    Date endDate = DateUtils.parseDate(context, due);
                    if (endDate == null || endDate.before(date)) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    List<MessageModel.MessageRecipient> list = item.getRecipients();
                    if (list == null || list.isEmpty()) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    MessageModel.MessageRecipient userRecipient = list.get(0);
                    if (userRecipient != null && StringUtils.isEqual(userRecipient.getUserId(), myUserId)) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    // Reached only after all those checks pass.
                    textRes = R.string.instant_encourage;
                } else if ("1040".equals(categoryId)) {
                    // 1040 needs card items, a viewer who is not the creator, a first item whose
                    // end time is in the future, and an owner answer flag; statuses 4 and 5 hide
                    // it.
                    List items = item.getItems();
                    if (items == null || items.isEmpty()) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    if (StringUtils.isSame(item.getUserId(), myUserId)) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    MessageModel.CardItem cardItem = (MessageModel.CardItem) items.get(0);
                    if (cardItem == null) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    Date date = new Date();
                    Date endDate = DateUtils.parseDate(context, cardItem.getEndTime());
                    if (endDate == null || endDate.before(date)) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    // The recipient status and the answer decide whether the user can still join.
                    int status = item.getRecipientStatus();
                    String answer = item.getAnswerContent();
                    // canJoin requires the answer to equal the owner flag as a string and the user
                    // not to be the creator.
                    boolean canJoin = !createUserId.equals(myUserId) && StringUtils.notEmpty(answer)
                            && String.valueOf(Constants.AnswerFlags.OWNER).equals(answer);
                    // Integer.valueOf("4").intValue() is simply 4; the same holds for 5.
                    if (Integer.valueOf("4").intValue() == status || Integer.valueOf("5").intValue() == status || !canJoin) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    textRes = R.string.meeting_join_title;
                } else if ("1047".equals(categoryId) || "1069".equals(categoryId)) {
                    // 1047 and 1069 show detail once the question was joined or for grab messages,
                    // otherwise the start label.
                    boolean answered = isQuestionJoined(item);
                    if (isGrabMessage || answered) {
                        textRes = R.string.praxis_action_detail;
                    } else {
                        textRes = R.string.praxis_start_question;
                    }
                } else if ("1018".equals(categoryId) || "1013".equals(categoryId)) {
                    // 1018 and 1013 show detail to grab messages, identity "2", the creator, or a
                    // recipient whose status equals the owner flag.
                    if (isGrabMessage || "2".equals(identityType) || StringUtils.isSame(createUserId, myUserId)
                            || Constants.AnswerFlags.OWNER.intValue() == item.getRecipientStatus()) {
                        textRes = R.string.praxis_action_detail;
                    } else {
                        textRes = R.string.praxis_start_question;
                    }
                } else if ("1290".equals(categoryId)) {
                    // 1290: with grab status the detail label is set and the method returns;
                    // otherwise only recipients may give feedback.
                    if (grabStatus) {
                        textView.setText(R.string.action_message_detail);
                        return;
                    }
                    List<MessageModel.MessageRecipient> list = item.getRecipients();
                    if (!Utility.notEmpty(list)) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    // 只有接收人自己才能反馈
                    boolean isRecipient = false;
                    // The first recipient matching myUserId ends the search.
                    for (MessageModel.MessageRecipient r : list) {
                        if (r.getUserId().equals(myUserId)) {
                            isRecipient = true;
                            break;
                        }
                    }
                    if (!isRecipient) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    textRes = R.string.immediately_fellback;
                } else if ("1044".equals(categoryId)) {
                    int status = item.getRecipientStatus();
                    if (!isGrabMessage && !StringUtils.isSame(createUserId, myUserId)
                            && Constants.AnswerFlags.OWNER.intValue() != status) {
                        MessageContent content = item.getMessageContent();
                        if (content != null) {
                            String endDate = content.getEndDate();
                            if (StringUtils.isEmpty(endDate)) {
                                button.setVisibility(View.GONE);
                                return;
                            }
                            Date currentDate = new Date();
                            Date endDate2 = DateUtils.parseDate(context, endDate);
                            if (endDate2 == null || endDate2.before(currentDate)) {
                                button.setVisibility(View.GONE);
                                return;
                            }
                        }
                        textRes = R.string.instant_encourage;
                    } else {
                        textRes = R.string.already_encourage;
                    }
                } else if ("1004".equals(categoryId) || "1003".equals(categoryId) || "1064".equals(categoryId)
                        || "1062".equals(categoryId) || "1080".equals(categoryId) || "1079".equals(categoryId)
                        || "106501".equals(categoryId) || "1087".equals(categoryId) || "1095".equals(categoryId)
                        || "1106".equals(categoryId) || "1126".equals(categoryId) || "1128".equals(categoryId)
                        || "1109".equals(categoryId) || "116401".equals(categoryId) || "104901".equals(categoryId)
                        || "1123".equals(categoryId) || "1058".equals(categoryId) || "url".equals(item.getExtensionFlag())
                        || "1198".equals(categoryId) || "123701".equals(categoryId) || "121601".equals(categoryId)
                        || "1228".equals(categoryId) || "1248".equals(categoryId) || "124401".equals(categoryId)
                        || "1169".equals(categoryId) || CardTypeUtil.isSpecialType(categoryId)
                        || CardTypeUtil.isSpecialCard(categoryId, item) || "124201".equals(categoryId)
                        || "1096".equals(categoryId) || "1138".equals(categoryId) || "128302".equals(categoryId)
                        || "1233".equals(categoryId) || "1232".equals(categoryId) || "128401".equals(categoryId)
                        || "125201".equals(categoryId) || "128801".equals(categoryId) || "1245".equals(categoryId)
                        || "1193".equals(categoryId) || "1286".equals(categoryId) || "130701".equals(categoryId)
                        || "1127".equals(categoryId) || "1163".equals(categoryId) || "131601".equals(categoryId)
                        || "132501".equals(categoryId) || "131501".equals(categoryId) || "1312".equals(categoryId)
                        || "1326".equals(categoryId) || "1313".equals(categoryId)) {
                    // These categories all use the detail label.
                    textRes = R.string.action_message_detail;
                } else if ("1181".equals(categoryId)) {
                    // 1181 offers reading the essay.
                    textRes = R.string.read_model_essay_now;
                } else if ("1186".equals(categoryId)) {
                    // 1186: the label depends on the answer mode in msgJson, the identity type,
                    // and whether the user submitted; without msgJson the method returns and the
                    // label keeps its earlier text.
                    String msgJson = item.getMsgJson();
                    String answer = item.getAnswerContent();
                    // msgJson must be non-empty before Gson parses it below.
                    if (!StringUtils.notEmpty(msgJson)) {
                        return;
                    }
                    MessageContent content = JsonUtils.getGson().fromJson(msgJson, MessageContent.class);
                    Message.AnswerData answerData = null;
                    if (StringUtils.notEmpty(answer)) {
                        answerData = Message.AnswerData.fromJson(answer);
                    }
                    // Answer mode "1" means answers are checked.
                    boolean needCheck = "1".equals(content.getAnswerMode());
                    boolean submitted = Constants.AnswerFlags.OWNER.intValue() == item.getRecipientStatus();
                    // Default label: check answer.
                    int actionRes = R.string.recitation_action_check_answer;
                    // In checking mode the submit label goes to users who are not identity "2",
                    // not grab, and not the creator, and whose work is not yet fully passed.
                    if (needCheck) {
                        if (!"2".equals(identityType) && !grabStatus && !StringUtils.isSame(createUserId, myUserId)) {
                            if ("3".equals(identityType) && answerData != null) {
                                List<MessageReceiver> receivers = answerData.getReceivers();
                                // Identity "3": submit when (receivers exist or not submitted) and
                                // not all approvals passed; e.g. no receivers but submitted keeps
                                // the check label.
                                if ((!Utility.isEmpty(receivers) || !submitted) && !allApprovalsPassed(receivers)) {
                                    actionRes = R.string.recitation_submit_title;
                                }
                            } else if (!submitted) {
                                actionRes = R.string.recitation_submit_title;
                            }
                        }
                    } else {
                        // Outside checking mode the question JSON decides between the score
                        // labels.
                        String questionJson = item.getQuestionJson();
                        // (not identity "2" and not grab and not creator) || question JSON present
                        // picks the check-score path; otherwise the publish-score label is shown.
                        if (!"2".equals(identityType) && !grabStatus && !StringUtils.isSame(createUserId, myUserId)
                                || !StringUtils.isEmpty(questionJson)) {
                            // On that path an empty question JSON hides the whole footer, e.g. for
                            // a recipient before any score exists.
                            if (!StringUtils.notEmpty(questionJson)) {
                                footerContainerView.setVisibility(View.GONE);
                                return;
                            }
                            // With a question JSON, the check-score label.
                            actionRes = R.string.recitation_check_recite_score;
                        } else {
                            // Creator or identity "2" without question JSON: the publish-score
                            // label.
                            actionRes = R.string.recitation_publish_recite_score;
                        }
                    }
                    // The text is set here, so the common setText at the end is skipped.
                    textView.setText(actionRes);
                    return;
                } else if ("1255".equals(categoryId) || "1257".equals(categoryId)) {
                    // 1255/1257: members get clock-in or relay; owners see detail; others see the
                    // answer content.
                    int status = item.getRecipientStatus();
                    String text;
                    // MEMBER.equals(status) autoboxes the int, so the comparison is by value.
                    if (!Constants.AnswerFlags.MEMBER.equals(status)) {
                        text = Constants.AnswerFlags.OWNER.equals(Integer.valueOf(status))
                                ? context.getString(R.string.action_message_detail)
                                : StringUtils.nullToEmpty(item.getAnswerContent());
                    } else {
                        // 1255 uses the clock label, 1257 the relay label.
                        text = context.getString("1255".equals(categoryId)
                                ? R.string.immediately_clock
                                : R.string.immediately_relay);
                    }
                    textView.setText(text);
                    return;
                } else if ("1260".equals(categoryId)) {
                    // 1260: members get feedback; identity "3" with status 2 and owners see
                    // detail; others see a feedback count from the answer content.
                    int status = item.getRecipientStatus();
                    String text;
                    if (Constants.AnswerFlags.MEMBER.equals(status)) {
                        text = context.getString(R.string.immediately_fellback);
                    } else if (!Constants.AnswerFlags.OWNER.equals(status) && (!"3".equals(identityType) || status != 2)) {
                        text = context.getString(R.string.feedback_count_fmt,
                                StringUtils.nullToEmpty(item.getAnswerContent()));
                    } else {
                        text = context.getString(R.string.action_message_detail);
                    }
                    textView.setText(text);
                    return;
                } else if ("1187".equals(categoryId)) {
                    // 1187 and 1067 leave the action to their card renderers, which receive this
                    // holder.
                    CardActionRenderer.bindAction(context, this, item, identityType, grabStatus);
                    return;
                } else if ("1067".equals(categoryId)) {
                    // Same for 1067 with the online card renderer.
                    OnlineCardRenderer.bindAction(context, this, item, identityType, grabStatus);
                    return;
                } else if ("1208".equals(categoryId)) {
                    // 1208 offers dictation to a recipient who has not submitted and is not grab,
                    // identity "2" or the creator.
                    boolean submitted = Constants.AnswerFlags.OWNER.intValue() == item.getRecipientStatus();
                    if (!isGrabMessage && !submitted && !"2".equals(identityType) && !StringUtils.isSame(createUserId, myUserId)) {
                        textRes = R.string.dictate_immediately;
                    } else {
                        textRes = R.string.action_message_detail;
                    }
                } else if ("1192".equals(categoryId)) {
                    textRes = R.string.summary_evaluation_action;
                } else if ("1094".equals(categoryId)) {
                    // 1094 shows the quoted price; a missing msgJson or price hides the whole
                    // footer.
                    String msgJson = item.getMsgJson();
                    if (StringUtils.isEmpty(msgJson)) {
                        footerContainerView.setVisibility(View.GONE);
                        return;
                    }
                    // The price must be non-null to be shown.
                    BorrowedGoodsData goodsData = BorrowedGoodsData.parse(msgJson);
                    if (goodsData == null || goodsData.getPrice() == null) {
                        footerContainerView.setVisibility(View.GONE);
                        return;
                    }
                    textView.setText(context.getString(R.string.quoted_price_scheme_fmt, String.valueOf(goodsData.getPrice())));
                    return;
                } else if ("1033".equals(categoryId)) {
                    // 1033 reaches here as the creator with either no deadline or an expired time
                    // text; for an expired message with no deadline a grey, unclickable off-work
                    // or sign-out label remains.
                    if (!StringUtils.isSame(item.getUserId(), myUserId) || DateUtils.isExpired(context, item.getTimeText())) {
                        // The extension flag "1" chooses the off-work wording.
                        if (StringUtils.isEmpty(item.getDeadline())) {
                            textView.setText("1".equals(item.getExtensionFlag())
                                    ? R.string.un_come_off_work
                                    : R.string.un_sign_out);
                            textView.setTextColor(context.getResources().getColor(R.color.second_text_color));
                            UIAction.setBackground(button, R.drawable.bg_card_action_item_normal);
                            button.setOnClickListener(null);
                            return;
                        }
                        // With a deadline and an expired time the button hides.
                        button.setVisibility(View.GONE);
                        return;
                    }
                    // Not expired: the creator may sign out, or end work when the flag is "1".
                    textRes = "1".equals(item.getExtensionFlag()) ? R.string.come_off_work : R.string.sign_out;
                } else if ("1002".equals(categoryId)) {
                    // 1002 online homework is marked by extension flag or org id 1067/1002 and
                    // gets recite labels; other 1002 messages get grade labels.
                    if (!StringUtils.isEmpty(item.getExtensionFlag()) && ("1067".equals(item.getExtensionFlag()) ||
                            "1002".equals(item.getExtensionFlag())) ||
                            (!StringUtils.isEmpty(item.getOrgId()) && ("1067".equals(item.getOrgId()) ||
                                    "1002".equals(item.getOrgId())))) {
                        // A recipient whose status equals the owner flag has already done it.
                        boolean isRead = Constants.AnswerFlags.OWNER.intValue() == item.getRecipientStatus();
                        if (!isGrabMessage && !"2".equals(identityType) && !StringUtils.isSame(createUserId, myUserId) && !isRead) {
                            textRes = "1067".equals(item.getExtensionFlag())
                                    ? R.string.home_work_online_img_text
                                    : R.string.home_work_online_recite;
                        } else {
                            textRes = R.string.recite_action;
                        }
                    } else if (StringUtils.isEmpty(item.getQuestionJson())) {
                        // Without a question JSON the publish-grade label, otherwise the grade
                        // label.
                        textRes = R.string.publish_home_work_grade;
                    } else {
                        textRes = R.string.home_work_grade;
                    }
                } else if ("1059".equals(categoryId)) {
                    // 1059 and 1075 offer starting to the recipient who has not done it, is not
                    // grab, creator or identity "2"; others see detail.
                    boolean hasCome = Constants.AnswerFlags.OWNER.intValue() == item.getRecipientStatus();
                    if (!isGrabMessage && !StringUtils.isSame(createUserId, myUserId) && !hasCome && !"2".equals(identityType)) {
                        textRes = R.string.action_start_recite;
                    } else {
                        textRes = R.string.recite_detail;
                    }
                } else if ("1075".equals(categoryId)) {
                    boolean hasCome = Constants.AnswerFlags.OWNER.intValue() == item.getRecipientStatus();
                    if (!isGrabMessage && !StringUtils.isSame(createUserId, myUserId) && !hasCome && !"2".equals(identityType)) {
                        textRes = R.string.action_start_voice;
                    } else {
                        textRes = R.string.action_message_detail;
                    }
                } else if ("1073".equals(categoryId) || "1269".equals(categoryId)) {
                    textRes = R.string.vc_lib_message_action_join_title;
                } else if ("1077".equals(categoryId)) {
                    // 1077 in mode "2" shows the class state from the sub status: "6" ended, "3"
                    // living, otherwise not started.
                    if ("2".equals(item.getMessageContent().getMode())) {
                        String subStatus = item.getSubStatus();
                        textRes = "6".equals(subStatus)
                                ? R.string.vr_class_ended
                                : "3".equals(subStatus)
                                ? R.string.vr_class_living
                                : R.string.vr_class_not_start;
                    } else {
                        textRes = R.string.vr_class_view_video;
                    }
                } else if ("1089".equals(categoryId) || "1093".equals(categoryId)) {
                    textRes = R.string.view_book_read_task_detail;
                } else if ("1083".equals(categoryId) || "1082".equals(categoryId) || "1098".equals(categoryId)) {
                    textRes = R.string.edit_visit_content;
                } else if ("1119".equals(categoryId)) {
                    textRes = R.string.edit_server_content;
                } else if ("1120".equals(categoryId)) {
                    MessageContent.parse(item.getMsgJson());
                    textRes = R.string.publish_add_commuter;
                } else if ("1129".equals(categoryId)) {
                    // 1129: a recipient who has not submitted and is not grab can submit.
                    if (!isGrabMessage && !grabStatus && !StringUtils.isSame(item.getUserId(), myUserId)
                            && item.getRecipientStatus() != Constants.AnswerFlags.OWNER.intValue()) {
                        textRes = R.string.submit_task_child_title;
                    } else {
                        textRes = R.string.action_message_detail;
                    }
                } else if ("1005".equals(categoryId) || "126401".equals(categoryId) || "114401".equals(categoryId)) {
                    textRes = R.string.publish_evaluate_content_title;
                } else if ("1136".equals(categoryId)) {
                    textView.setText(R.string.action_message_detail);
                    return;
                } else if ("114301".equals(categoryId) || "1122".equals(categoryId)) {
                    textView.setText(R.string.action_message_detail);
                    return;
                } else if ("1196".equals(categoryId)) {
                    // 每人只能评价一次
                    int status = item.getRecipientStatus();
                    // 1196 shows detail for status 1 or source tag "5"; any status other than 0
                    // then hides the button.
                    if (status == Integer.valueOf("1").intValue() ||
                            (!StringUtils.isEmpty(sourceTag) && "5".equals(sourceTag))) {
                        textView.setText(R.string.action_message_detail);
                        return;
                    }
                    // Only status 0 reaches the assess label.
                    if (status != 0) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    textRes = R.string.student_assess_action;
                } else if ("108501".equals(categoryId)) {
                    textView.setText(R.string.action_message_detail);
                    return;
                } else if ("1152".equals(categoryId) || "1153".equals(categoryId) || "1155".equals(categoryId)
                        || "1170".equals(categoryId) || "121301".equals(categoryId)) {
                    textRes = R.string.action_message_detail;
                } else if ("1178".equals(categoryId)) {
                    // 1178: answer "1" shows detail, "2" hides the text only, anything else offers
                    // the appraisal.
                    String answer = item.getAnswerContent();
                    int visibility;
                    if (answer != null && answer.equals("1")) {
                        textView.setText(R.string.action_message_detail);
                        visibility = View.VISIBLE;
                    } else if (answer != null && answer.equals("2")) {
                        // The button itself stays visible with its text gone.
                        visibility = View.GONE;
                    } else {
                        textView.setText(R.string.teacher_appraisal_start_appraisal);
                        visibility = View.VISIBLE;
                    }
                    // Visibility is applied to the text view, not the button.
                    textView.setVisibility(visibility);
                    return;
                } else if ("1185".equals(categoryId)) {
                    // 1185: the deadline must parse and lie in the future; the label offers
                    // signing or cancelling by recipient status 1.
                    String deadline = item.getDeadline();
                    if (StringUtils.isEmpty(deadline)) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    Date dateEnd = DateUtils.parseDateTime(context, deadline);
                    if (dateEnd == null) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    // A past deadline hides the button.
                    if (dateEnd.before(new Date())) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    // Status 1 means already signed, so the cancel label.
                    textView.setText(item.getRecipientStatus() == Integer.valueOf("1").intValue()
                            ? R.string.notice_board_cancel
                            : R.string.notice_board_sign);
                    return;
                } else if ("120601".equals(categoryId)) {
                    // 120601 and 120602 choose "new" without a deadline and "detail" with one.
                    textRes = StringUtils.isEmpty(item.getDeadline())
                            ? R.string.bid_new_client
                            : R.string.bid_client_detail;
                } else if ("120602".equals(categoryId)) {
                    textRes = StringUtils.isEmpty(item.getDeadline())
                            ? R.string.bid_new_agent
                            : R.string.bid_agent_detail;
                } else if ("122104".equals(categoryId)) {
                    textRes = R.string.back_room_action_text;
                } else if ("122001".equals(categoryId) || "121901".equals(categoryId)) {
                    // 122001/121901 compare each recipient with the signed-in user from UserInfo;
                    // any recipient who differs hides the button, and a matching one only sets the
                    // label without showing it again.
                    List<MessageModel.MessageRecipient> list = item.getRecipients();
                    if (Utility.notEmpty(list)) {
                        String userId = UserInfo.getInstance().getUserId();
                        for (MessageModel.MessageRecipient r : list) {
                            String r_userId = r.getUserId();
                            // An empty current user id hides the button.
                            if (StringUtils.isEmpty(userId) || !userId.equals(r_userId)) {
                                button.setVisibility(View.GONE);
                            } else {
                                textView.setText(R.string.back_room_action_text);
                            }
                        }
                    }
                    return;
                } else if ("1265".equals(categoryId)) {
                    textRes = R.string.action_message_detail;
                } else if ("123703".equals(categoryId)) {
                    // 123703 offers an appeal unless the sub status is "2" or grab status is set.
                    textView.setText(!"2".equals(item.getSubStatus()) && !grabStatus
                            ? R.string.appeal_hint
                            : R.string.action_message_detail);
                    return;
                } else if ("1324".equals(categoryId)) {
                    // 1324 has no click action; only the print state is shown.
                    button.setOnClickListener(null);
                    String status = item.getExtensionFlag();
                    // Extension flag "-1", "0" and "1" map to three labels; any other value
                    // returns and keeps the previous text.
                    if ("-1".equals(status)) {
                        textRes = R.string.cloud_print_stauts_pared;
                    } else if ("0".equals(status)) {
                        textRes = R.string.cloud_print_stauts_pring;
                    } else if ("1".equals(status)) {
                        textRes = R.string.cloud_print_stauts_completed;
                    } else return;
                } else if ("1055".equals(categoryId)) {
                    // 1055 reads the score from msgJson; a missing or unparsable msgJson counts as
                    // 0.
                    String msgJson = item.getMsgJson();
                    MessageContent mc;
                    int result;
                    if (StringUtils.notEmpty(msgJson) && (mc = MessageContent.parse(msgJson)) != null) {
                        result = mc.getScore();
                    } else {
                        result = 0;
                    }
                    // Not the creator and score not "1": enroll labels by whether the recipient
                    // status equals the owner flag.
                    if (!StringUtils.isSameString(myUserId, createUserId) && !StringUtils.isSame(String.valueOf(result), "1")) {
                        // 不是发布人 && 未审核或审核不通过, 则显示报名
                        int status = item.getRecipientStatus();
                        // Owner flag status means already enrolled.
                        textRes = Constants.AnswerFlags.OWNER.intValue() == status
                                ? R.string.publish_enter_action_has_enroll
                                : R.string.publish_enter_action_un_enroll;
                    } else {
                        // 发布人显示查看结果
                        textRes = R.string.publish_enter_action_check_result;
                    }
                } else {
                    // 我的报名/取消报名
                    int status = item.getRecipientStatus();
                    // MEMBER and OWNER flags pick the two enroll labels.
                    if (Constants.AnswerFlags.MEMBER.intValue() == status) {
                        textRes = R.string.my_enroll_title;
                    } else if (Constants.AnswerFlags.OWNER.intValue() == status) {
                        textRes = R.string.cancel_enroll_title;
                    } else {
                        // Any other status leaves the label as it was.
                        return;
                    }
                }
                // Reached by branches that only chose textRes.
                textView.setText(textRes);
			} else {
				// Hidden button path: in expanded mode an attachment named in the info JSON turns
				// the action into a link to it.
				View actionItem;
				// Only the expanded mode inflates here; otherwise an existing action item is
				// merely hidden.
				if (expanded) {
					actionItem = getActionItemView(true);
					if (actionItem == null) {
						return;
					}

					// With no info JSON the item is hidden below like in the non-expanded case.
					String attachmentInfojson = item.getInfoJson();
					if (!StringUtils.isEmpty(attachmentInfojson)) {
						// A JSON that does not parse hides the item.
						MessageModel.CardAttachment attachment = MessageModel.CardAttachment.parse(attachmentInfojson);
						if (attachment == null) {
							actionItem.setVisibility(View.GONE);
							return;
						}
						actionItem.setVisibility(View.VISIBLE);
						actionItem.setTag(item);
						actionItem.setOnClickListener(onClickListener);
						TextView name = (TextView) actionItem.findViewById(R.id.key);
						// The attachment's name becomes the label; a null name shows "".
						name.setText(StringUtils.nullToEmpty(attachment.name));
						return;
					}
				} else {
					// Without inflation, null means nothing was ever inflated and nothing needs
					// hiding.
					actionItem = getActionItemView(false);
					if (actionItem == null) {
						return;
					}
				}

				// Every path that decided against the button ends here.
				actionItem.setVisibility(View.GONE);
			}

			// Ends the once-run block so the status hiding below only runs after break.
			return;
		} while (false);

		// Reached only through break for statuses -14, -12, -13.
		View actionItem = getActionItemView(false);
		if (actionItem != null) {
            actionItem.setVisibility(View.GONE);
        }
	}


    public ViewStub styleStub;

    /**
     * Alias of actionSignView set by obtainActionSignView and obtainKeyText; bindVisitAction
     * changes its background and margins.
     */
    private View signActionItemView;

    private View extraView;

    public ImageView iconView;

    public TextView descText;



    /**
     * 绑定消息列表点赞或评论view
     * @param context
     * @param model 消息数据Model
     * @param l 链接点击监听
     */
    public void bindCommend(final Context context, final MessageModel model,
                            final ItemView.LinkClickListener l) {
        // Inflates the template on first use; a missing stub means the card has no commend part.
        View v = getCommendTemplateView(true, l);
        if (v == null) {
            return;
        }
        v.setVisibility(View.VISIBLE);
        // The create time in milliseconds is shown through DateUtils.formatTime.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(model.getCreateTime());
        timeText.setText(DateUtils.formatTime(context, c.getTime()));

        // Name and avatar come from the message content; a missing name falls back to the sender's
        // name.
        MessageContent mc = model.getMessageContent();
        String title = null;
        String avatarUrl = null;
        if (mc != null) {
            title = mc.getName();
            avatarUrl = mc.getAvatar();
        }
        // An empty title from the content also falls back.
        if (StringUtils.isEmpty(title)) {
            title = model.getSenderName();
        }
        primaryText.setText(StringUtils.nullToEmpty(title));
        ImageLoader2.loadImage(backgroundImage, ImageUrls.Avatar.getUrl(avatarUrl), ImageLoader2.DEFAULT_OPTIONS, null,
                R.drawable.bg_card_message_list_item_commend);

        // The commend text is built once and cached in the model; a cached text skips straight to
        // the layout step.
        final CharSequence commendText = model.getCommendText();
        // 如果没有可显示的详细信息
        if (commendText == null) {
            // Only recipients with receipt mode "to" are named.
            List<MessageModel.MessageRecipient> recipientList = model.getRecipients();

            // 筛选出接收人
            List<MessageModel.MessageRecipient> receiverList = null;
            // A null or empty recipient list leaves receiverList null and no names are shown.
            if (Utility.isNotEmpty(recipientList)) {
                receiverList = new ArrayList<>();
                for (MessageModel.MessageRecipient r : recipientList) {
                    if ("to".equals(r.getReceiptMode())) {
                        receiverList.add(r);
                    }
                }
            }

            // h becomes the offset where the "and others" text starts, used for its link span.
            int h = 0;
            String endText = null;
            StringBuilder sb = new StringBuilder();
            if (receiverList != null && !receiverList.isEmpty()) {
                // total counts "to" recipients; type counts those that are classes or groups.
                int total = receiverList.size();
                int type = 0;
                // Names are joined with this separator; the leading one is removed after the loop.
                String symbol = context.getString(R.string.symbol_stop);
                boolean onlyClass = true;
                // onlyClass stays true only when every recipient is a class or group.
                for (MessageModel.MessageRecipient r : receiverList) {
                    if ("class".equals(r.getType()) || "group".equals(r.getType())) {
                        ++type;
                    } else {
                        onlyClass = false;
                    }
                }
                boolean hasMore = false;

                // Recipients of type "2" add their type value parsed as an integer, i.e. 2 each,
                // to studentCount.
                int studentCount = 0;

                // A name is added only while the text stays within 20 characters; a skipped name
                // sets hasMore, and a later shorter one can still fit.
                for (MessageModel.MessageRecipient r : receiverList) {
                    if ("2".equals(r.getType())) {
                        try {
                            studentCount += Integer.parseInt(r.getType());
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                    }
                    // Example with separator "、": "Ann" gives 0+3+1 = 4, so "、Ann"; "Bob" gives
                    // 4+3+1 = 8, so "、Ann、Bob".
                    if (sb.length() + r.getName().length() + symbol.length() <= 20) {
                        sb.append(symbol).append(r.getName());
                    } else {
                        hasMore = true;
                    }
                }
                // Removes the leading separator; on an empty builder the end is clamped, so
                // nothing fails.
                sb.delete(0, symbol.length());

                // When names were left out, "..." and a count text follow.
                if (hasMore) {
                    sb.append("...");
                    // h marks the start of the count text that is appended next.
                    h = sb.length();

                    // A count already stored in the model is reused unless it is empty or "0" or
                    // all recipients are classes or groups.
                    String count = model.getCount();

                    // In that case the count is recomputed and stored in the model.
                    if (StringUtils.isEmpty(count) || count.equals("0") || total == type) {
                        // All classes or groups: total + studentCount; otherwise classes are taken
                        // out: 5 recipients with 2 classes give 3 + studentCount.
                        count = String.valueOf(total == type ? total + studentCount : total + studentCount - type);
                        model.setCount(count);
                    }
                    // The class-only wording is used when every recipient is a class or group.
                    if (onlyClass) {
                        endText = context.getString(R.string.card_message_list_commend_etc_fmt_class, model.getCount());
                    } else {
                        endText = context.getString(R.string.card_message_list_commend_etc_fmt, model.getCount());
                    }
                    sb.append(endText);
                }
            }

            // A remark follows the names after one space.
            String remark = model.getRemark();
            if (!StringUtils.isEmpty(remark)) {
                // No leading space when there are no names.
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(remark);
            }

            CharSequence text = sb.toString();

            // Only texts with a count part get the prefix and link span.
            if (endText != null) {
                // The two_chinese_space prefix is put in front of the text.
                SpannableStringBuilder strBuilder = new SpannableStringBuilder(context.getString(R.string.two_chinese_space, "") + text);
                text = strBuilder;
                // The span offset adds 2 for the prefix, so that prefix must be two characters for
                // the span to land on the count text.
                h += 2;

                // The count text is a link built from the model, colored with the user's theme
                // color when one is set.
                ItemView lcListener = new ItemView(model);
                int color = context.getResources().getColor(R.color.link_text);
                //获取用户信息
                UserInfo mUserInfo = UserInfo.get();
                // Without a theme color the default link color stays.
                if (mUserInfo != null && !StringUtils.isEmpty(mUserInfo.getThemeColor())) {
                    color = mUserInfo.getThemeColor(context);
                }
                lcListener.setLinkColor(color);

                // The span covers exactly the count text, which sits before any remark.
                strBuilder.setSpan(lcListener, h, h + endText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            // Emotion codes are replaced with images before caching.
            final CharSequence commendText1 = Utility.replaceEmotions(context, text, SpanHelper.SpanStyle.defaultStyle(context));
            // Cached so later binds of the same message reuse it.
            model.setCommendText(commendText1);

            final CharSequence finalText = endText;
            // The max lines are set after layout, when the view's height is known; the listener
            // removes itself after its first call.
            contentText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    //1.得到textView的高度
                    //2.得到line的高度
                    //3.通过高度/行高=行数，设置最大行数
                    final int measuredHeight = contentText.getMeasuredHeight();
                    final int lineHeight = contentText.getLineHeight();

                    // Integer division already rounds down: a measured height of 100 with line
                    // height 30 gives 3 lines.
                    int maxLine = (int) Math.floor(measuredHeight / lineHeight);
                    contentText.setMaxLines(maxLine);

                    // A single line is centered; more lines are left-aligned and vertically
                    // centered.
                    if (contentText.getLineCount() == 1) {
                        contentText.setText(commendText1);
                        contentText.setGravity(Gravity.CENTER);
                    } else {
                        if (StringUtils.isBlank(finalText)) {
                            contentText.setText(commendText1);
                        } else {
                            contentText.setText(commendText1);
                        }
                        contentText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }

                    // Removing the listener keeps later layouts from resetting the text.
                    contentText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else {
            // Cached path: the same layout handling with the stored text.
            contentText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    //1.得到textView的高度
                    //2.得到line的高度
                    //3.通过高度/行高=行数，设置最大行数
                    final int measuredHeight = contentText.getMeasuredHeight();
                    final int lineHeight = contentText.getLineHeight();

                    int maxLine = (int) Math.floor(measuredHeight / lineHeight);
                    contentText.setMaxLines(maxLine);

                    if (contentText.getLineCount() == 1) {
                        contentText.setText(commendText);
                        contentText.setGravity(Gravity.CENTER);
                    } else {
                        contentText.setText(commendText);
                        contentText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }

                    contentText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }


    /**
     * 绑定消息列表点赞或评论view, 如果没有点赞评论则隐藏点赞评论对应view的容器,View.GONE
     * @param context
     * @param model 消息数据Model
     * @param l 链接点击监听
     * @param show 标志,值为false则直接隐藏容器
     */
    public void bindCommendOrHide(final Context context, final MessageModel model, final ItemView.LinkClickListener l, boolean show) {

        // With show false, only an already inflated template is hidden; nothing is inflated.
        if (show) {
            bindCommend(context, model, l);
        } else {

            // getCommendTemplateView(false, null) never inflates.
            View v = getCommendTemplateView(false, null);
            if (v == null) {
                return;
            }
            v.setVisibility(View.GONE);
        }
    }


    //绑定消息列表关键字所在的layout
    public void bindKeyWords(Context context, MessageModel model, String type, View.OnClickListener listener) {

        // Keywords show only for type 1181 when the card type is not "5"; bindTags passes null,
        // which also shows them.
        boolean visible = false;
        String modelType = model.getType();
        // "5".equals(type) is false for null, so a null card type still allows keywords.
        if (!"5".equals(type) && "1181".equals(modelType)) {
            visible = true;
        }
        if (visible) {
            FlowLayout v = obtainKeywordLayout(true);
            if (v == null) {
                return;
            }
            // Keywords come from the extension JSON; a missing or unparsable JSON or an empty list
            // hides the layout.
            String keyWordJson = model.getExtensionJson();
            if (StringUtils.isEmpty(keyWordJson)) {
                v.setVisibility(View.GONE);
                return;
            }
            // The keyword list is read from the parsed content.
            MessageContent messageContent = MessageContent.fromJson(keyWordJson);
            if (messageContent == null) {
                v.setVisibility(View.GONE);
                return;
            }
            List<String> words = messageContent.getKeywords();
            if (words == null || words.isEmpty()) {
                v.setVisibility(View.GONE);
                return;
            }
            v.setVisibility(View.VISIBLE);
            // Children are cleared before adding, so a recycled layout does not keep the previous
            // message's keywords.
            v.removeAllViews();
            for (String m : words) {
                if (!StringUtils.isEmpty(m)) {
                    // Each keyword is its own view inflated from the item layout without
                    // attaching, then added.
                    TextView textView = (TextView) LayoutInflater.from(context)
                            .inflate(R.layout.card_key_word_item_view, v, false);
                    textView.setText(m);
                    textView.setOnClickListener(listener);
                    // The keyword and the model are stored as tags for the click listener.
                    textView.setTag(R.id.key_word_id, m);
                    textView.setTag(R.id.tag_message_id, model);
                    v.addView(textView);
                }
            }
        } else {
            // Other cards only hide an existing layout.
            FlowLayout v = obtainKeywordLayout(false);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 绑定消息列表 看到/家校互访写内容按钮
     * @param context
     * @param model 消息数据Model
     * @param userId 当前用户Id
     * @param l 看到/家校互访写内容监听
     * @param show 标志,值为false则直接隐藏容器
     */
    public void bindVisitAction(final Context context, final MessageModel model, final String userId, final View.OnClickListener l, boolean show) {

        // The share type codes -14, -12, -13 or show false hide the visit action.
        int shareType = model.getShareType();
        // The hiding path does not inflate the sign stub.
        if (shareType == -14
                || shareType == -12
                || shareType == -13
                || !show) {
            View v = obtainActionSignView(false);
            if (v == null) {
                return;
            }
            v.setVisibility(View.GONE);
            return;
        }

        // Only type 1033 with answer flag "2" can show the action.
        boolean isShow = false;
        String modelType = model.getType();
        String answerFlag = model.getAnswerFlag();
        String fromId = model.getFromId();
        int responseCount = model.getResponseCount();

        // For other users' messages it needs responseCount equal to the REPLIED flag; the sender
        // always sees it.
        if ("1033".equals(modelType)) {
            if ("2".equals(answerFlag)) {
                if (!StringUtils.isEqual(fromId, userId)) {
                    // responseCount is compared with the flag, not tested as a count.
                    if (responseCount == Constants.AnswerFlags.REPLIED.intValue()) {
                        isShow = true;
                    }

                } else {
                    // The sender's own message always shows the action.
                    isShow = true;
                }
            }
        }

        if (isShow) {
            // Inflates the sign stub if needed; obtainKeyText below then finds it already
            // inflated.
            View v = obtainActionSignView(true);
            if (v == null) {
                return;
            }
            // Both accessors check actionSignView, so the stub is inflated once whichever runs
            // first.
            TextView visitActionText = obtainKeyText(true);
            if (visitActionText == null) {
                return;
            }

            v.setVisibility(View.VISIBLE);
            v.setTag(model);
            v.setTag(R.id.tag_type, modelType);
            v.setOnClickListener(l);
            // New layout params each bind so the margins below are always set fresh.
            LinearLayout.LayoutParams actionLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The sender sees view or write, depending on whether a reply exists.
            if (StringUtils.isEqual(fromId, userId)) {
                if (Constants.AnswerFlags.REPLIED.intValue() == responseCount) {
                    visitActionText.setText(R.string.view_visit_content);
                } else {
                    visitActionText.setText(R.string.visit_content);
                }

                // Without content the action sits flush with no top margin and uses the sign
                // background.
                if (StringUtils.isEmpty(model.getContent())) {
                    actionLp.setMargins(0, 0, 0, 0);
                    UIAction.setBackgroundResource(signActionItemView, R.drawable.bg_sign_action_item);
                } else {
                    actionLp.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top), 0, 0);
                    UIAction.setBackgroundResource(signActionItemView, R.drawable.bg_card_action_item);
                }
            } else {
                // Recipients always see the view label with a top margin.
                actionLp.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top), 0, 0);
                UIAction.setBackgroundResource(signActionItemView, R.drawable.bg_card_action_item);
                visitActionText.setText(R.string.view_visit_content);
            }
            // signActionItemView is the same view as actionSignView.
            signActionItemView.setLayoutParams(actionLp);
        } else {
            View v = obtainActionSignView(false);
            if (v == null) {
                return;
            }
            v.setVisibility(View.GONE);
        }
    }


    /**
     * 绑定消息列表子项状态对应view及监听
     * @param context 上下文对象
     * @param model 消息数据Model
     * @param firstName 消息Model详细数据,这里用于TextView的显示
     * @param userId 当前用户Id
     * @param l 子项状态监听
     */
    public void bindStatus(final Context context, final MessageModel model, final String firstName, final String userId, final View.OnClickListener l) {

        // Sets the card's name line: a title for title types and a few others, otherwise the title
        // or a formatted name that is clickable; a signature's group name replaces any of these.
        String type = model.getType();
        nameText.setVisibility(View.VISIBLE);
        // The tag remembers which style (title or user name) this view already has, so recycling
        // with the same style skips re-styling.
        String oldT = (String)nameText.getTag(R.id.tag_item_view_type);
        int lines = 1;
        String t;
        // MessageService.isTitleType decides between the two styles.
        if (MessageService.isTitleType(type)) {
            t = "title";
        } else {
            t = "fromUserName";
        }
        Resources res = context.getResources();
        // Styling is applied only when the style changes.
        if (oldT == null || !oldT.equals(t)) {
            if ("title".equals(t) || "appName".equals(t)) {
                nameText.setTextColor(res.getColor(R.color.first_text_color));
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.ts_36));
            } else {
                // The name style uses the theme color when the user has one.
                int color = res.getColor(R.color.link_text);
                //获取用户信息
                UserInfo mUserInfo = UserInfo.get();
                if (mUserInfo != null && !StringUtils.isEmpty(mUserInfo.getThemeColor())) {
                    color = mUserInfo.getThemeColor(context);
                }
                nameText.setTextColor(color);
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.ts_30));
            }
            // Stores the applied style for the next bind.
            nameText.setTag(R.id.tag_item_view_type, t);
        }

        // Title types, 1170 and 1048, and 1161, 1163, 1177 when not from me, use fixed two-line
        // text without click.
        if (MessageService.isTitleType(type)
                || ("1161".equals(type) && !model.isFromMe())
                || ("1163".equals(type) && !model.isFromMe())
                || "1170".equals(type)
                || ("1177".equals(type) && !model.isFromMe())
                || "1048".equals(type)) {
            if ("1161".equals(type) || "1163".equals(type)) {
                // 1161 and 1163 show the model's count in the name line.
                nameText.setText(StringUtils.nullToEmpty(model.getCount()));
            } else if ("1170".equals(type)) {
                // 1170 keeps the line's space but hides it.
                nameText.setVisibility(View.INVISIBLE);
            } else if ("1177".equals(type) || "1194".equals(type)) {
                // 1177 shows the sender's user name.
                nameText.setText(StringUtils.nullToEmpty(model.getFromUserName()));
            } else {
                if ("1048".equals(type)) {
                    nameText.setText(StringUtils.nullToEmpty(model.getTitle()));
                } else {
                    nameText.setText(StringUtils.nullToEmpty(model.getGroupName()));
                }
            }
            // These texts may take two lines.
            lines = 2;
            nameText.setClickable(false);
        } else {
            if ("appName".equals(t)) {
                nameText.setText(StringUtils.nullToEmpty(firstName));
            } else {
                // Other types show the title, possibly changed below.
                String mainTitle = model.getTitle();
                // 1193 with evaluate flag "1" in the extension shows the evaluate label instead.
                if ("1193".equals(type)) {
                    String keyWord = model.getExtensionJson();
                    if (!StringUtils.isEmpty(keyWord)) {
                        MessageContent mg = MessageContent.fromJson(keyWord);
                        if (StringUtils.isEqual(mg.getEvaluateFlag(), "1")) {
                            mainTitle = context.getString(R.string.evaluate);
                        }

                    }
                }
                // 1171 类型在标题后追加灰色的补充信息
                StringBuilder message = null;
                // 1171 appends subtitle and extra info, each after a space.
                if ("1171".equals(type)) {
                    String keyWord = model.getExtensionJson();
                    if (!StringUtils.isEmpty(keyWord)) {
                        MessageContent mg = MessageContent.fromJson(keyWord);
                        if (mg != null) {
                            message = new StringBuilder();
                            if (!StringUtils.isEmpty(mg.getSubTitle())) {
                                message.append(" ");
                                message.append(mg.getSubTitle());
                            }
                            if (!StringUtils.isEmpty(mg.getExtraInfo())) {
                                message.append(" ");
                                message.append(mg.getExtraInfo());
                            }
                        }
                    }
                }
                if (message != null && message.length() > 0) {
                    // The title and suffix are joined before the suffix is greyed.
                    String textStr = StringUtils.nullToEmpty(mainTitle) + message.toString();
                    final SpannableStringBuilder text = new SpannableStringBuilder(textStr);
                    // Example: title "Report" (6 chars) and suffix " A B" grey from offset 6 to
                    // the end.
                    int start = StringUtils.isEmpty(mainTitle) ? 0 : mainTitle.length();
                    // Only the suffix is grey; the title keeps its color.
                    text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.second_text_color)), start, textStr.length(), Spanned.SPAN_INTERMEDIATE);
                    nameText.setText(text);
                } else {
                    nameText.setText(StringUtils.nullToEmpty(mainTitle));
                }
                // This line opens the message through l.
                nameText.setClickable(true);
                nameText.setOnClickListener(l);
            }
        }

        // 有签名时显示签名中的组织名称
        MessageContent content = model.getMessageContent();
        // A signature overrides whatever text was set above.
        if (content != null) {
            MessageContent.Signature signature = content.signature;
            if (signature != null) {
                nameText.setText(signature.groupName);
            }
        }

        // Two lines are allowed only for the fixed title texts.
        if (lines > 1) {
            nameText.setSingleLine(false);
            nameText.setMaxLines(2);
        } else {
            nameText.setSingleLine(true);
        }

    }


    /**
     * 绑定Title
     * @param context
     * @param model 消息Model
     * @param show 是否显示Title
     * @param oriName 原发送人的名字,在没有Title情况下用于拼接Title
     * @param l 监听
     */
    public void bindTitle(final Context context, final MessageModel model, final boolean show, final String oriName, final View.OnClickListener l) {
        // Layouts without a business name skip this.
        if (businessNameView == null) {
            return;
        }
        String type = model.getType();
        // Shown only when asked and the type is not a title type, since those already show the
        // title in the name line.
        if (show && !MessageService.isTitleType(type)) {

            // The derived title is cached in the model; a cached one is shown as is.
            String name = model.getDisplayTitle();
            if (name == null) {
                // oriName overrides the sender name as the base display name.
                String displayName = oriName;
                if (displayName == null) {
                    displayName = model.getFromUserName();
                }
                // 1002: group name followed by the display name with no separator.
                if ("1002".equals(type)) {
                    String from =  model.getGroupName();
                    // A null display name becomes "" here.
                    name = String.format("%s%s", StringUtils.nullToEmpty(from), displayName != null ? displayName : "");
                } else if ("1039".equals(type) || "1033".equals(type) || "1235".equals(type)) {
                    // 1039, 1033, 1235 use the trimmed group name when it is not empty.
                    String n = model.getGroupName();
                    if (n != null) {
                        n = n.trim();
                        if (n.length() > 0) {
                            name = n;
                        }
                    }

                } else if ("1079".equals(type) || "1094".equals(type)|| "1102".equals(type) || "1111".equals(type) || "1117".equals(type) || "1185".equals(type)
                        || "121201".equals(type)
                        || "1011".equals(type) || Utility.isRealNameType(type)) {
                    // These types prefer the real name and fall back to the user name.
                    String userName = model.getRealName();
                    name = StringUtils.firstNotEmpty(userName, StringUtils.nullToEmpty(model.getFromUserName()));
                } else if ("1234".equals(type) || "1142".equals(type) || "1016".equals(type) || "130501".equals(type) || "1170".equals(type)) {
                    // These use the sender's user name.
                    name = model.getFromUserName();
                }
                // Types without their own rule use the display name.
                if (name == null) {
                    name = displayName;
                }
                // Only forwarded messages (see shouldFormatTitle) with a non-empty title get the
                // framed form.
                if (name != null && shouldFormatTitle(model)) {
                    name = name.trim();
                    if (!StringUtils.isEmpty(model.getTitle()) && name.length() > 0) {
                        // The name is trimmed first; an empty name stays unframed.
                        name =  context.getString(R.string.title_fmt_str,  name);
                    }

                }

                if (name == null) {
                    name = "";
                }
                // Cached even when empty, so later binds skip the derivation.
                model.setDisplayTitle(name);
            }

            // The click on the name goes to l.
            businessNameView.setVisibility(View.VISIBLE);
            businessNameView.setText(name);
            businessNameView.setOnClickListener(l);
        } else {
            // Hidden for title types or when show is false.
            businessNameView.setVisibility(View.GONE);
        }
    }



    public View headerView;

    /**
     * Looked up by R.id.style_content, the same view as styleDescText; bindSummary fills it.
     */
    private TextView summaryText;


    public interface ContentSplitter {
        String[] split(MessageModel model, String content);
    }


    /**
     * Fills summaryText with a summary limited to maxLineCount2 lines, and moreText with the
     * overflow. Types 1163 and 1161 are cut by character count once an estimate exists for
     * sourceId. Otherwise the laid-out text is measured, which also records the estimate for later
     * binds. The early returns happen after moreText has been set.
     */
    public void bindSummary(final Context context, final String sourceId, MessageModel m, final int maxLineCount2, final boolean expandState) {
        // Only 1163, 1161 and 115002 show a summary; other types hide it.
        final String type = m.getType();

        // These two types use the stored characters-per-line estimate when there is one.
        if("1163".equals(type) || "1161".equals(type)) {
            // Example: 14.5 characters per line and 5 lines give ceil(72.5) = 73 characters.
            final int maxTextLen = (int)Math.ceil(UserPreferences.getCharsPerLine(context, sourceId) * maxLineCount2);
            // A zero estimate means none was recorded yet for this source, so the text is measured
            // below.
            if (maxTextLen > 0) {
                String text = StringUtils.emptyIfNull(m.getContent());
                if (StringUtils.isEmpty(text)) {
                    summaryText.setText("");
                } else {
                    // Text shorter than the limit is shown whole and moreText is hidden after this
                    // block.
                    if (Utility.getTextLength(text) < maxTextLen) {
                        summaryText.setText(text);
                    } else {
                        summaryText.setVisibility(View.VISIBLE);
                        // The first maxTextLen characters go to the summary, the rest to moreText.
                        summaryText.setText(Utility.subText(text, 0, maxTextLen));
                        summaryText.setMaxLines(maxLineCount2);
                        // Only a real remainder is shown; an empty one hides moreText.
                        if(maxTextLen < Utility.getTextLength(text)) {
                            String more = Utility.subText(text, maxTextLen, Utility.getTextLength(text));
                            if(!StringUtils.isEmpty(more)) {
                                moreText.setText(more);
                                moreText.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        moreText.setVisibility(View.GONE);
                        return;
                    }
                }
                // Reached for empty text or text that fits.
                moreText.setVisibility(View.GONE);
            } else {
                // No estimate: the whole text is set and cut once the layout is known.
                summaryText.setVisibility(View.VISIBLE);
                String text = StringUtils.emptyIfNull(m.getContent());
                summaryText.setText(text);
                final int maxLineCount = maxLineCount2;
                // With a limit of zero or less, the whole text stays uncut and moreText keeps its
                // previous visibility. This happens when timeView already uses seven or more
                // lines.
                if (maxLineCount > 0) {
                    // The expanded state waits 200 ms; the other state waits for the next layout
                    // pass.
                    if (expandState) {
                        // Posted so that the summary has been laid out when its line count is
                        // read.
                        summaryText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Only text longer than the limit is cut.
                                final int lineCount = summaryText.getLineCount();
                                if (lineCount > maxLineCount) {
                                    TextView textView = summaryText;
                                    // getLineStart(maxLineCount) is where line maxLineCount + 1
                                    // begins; with 5 lines and the sixth starting at 120, the
                                    // summary keeps characters 0 to 120.
                                    int start = textView.getLayout().getLineStart(maxLineCount);
                                    String text = textView.getText().toString();
                                    // The TextView now holds only the first maxLineCount lines.
                                    textView.setText(text.substring(0, start));
                                    // Characters per line measured from the cut text: 120
                                    // characters over 5 lines give 24.
                                    final float value = Utility.getTextLength(summaryText.getText()) / ((float) maxLineCount);
                                    final float preValue = UserPreferences.getCharsPerLine(context, sourceId);
                                    // The estimate is stored when none exists or the new value is
                                    // larger, so it only grows.
                                    if (preValue == 0F || preValue < value) {
                                        UserPreferences.setCharsPerLine(context, sourceId, value);
                                    }
                                    // The rest of the text goes to moreText.
                                    if (start < text.length()) {
                                        String more = text.substring(start);
                                        if (!StringUtils.isEmpty(more)) {
                                            moreText.setText(more);
                                            moreText.setVisibility(View.VISIBLE);
                                            return;
                                        }
                                    }
                                } else if (null == moreText) {
                                    return;
                                }
                                moreText.setVisibility(View.GONE);
                            }
                        }, 200L);
                    } else {
                        // Same cut after the next layout pass; the listener removes itself after
                        // running once.
                        summaryText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                final int lineCount = summaryText.getLineCount();
                                if (lineCount > maxLineCount) {
                                    TextView textView = summaryText;
                                    int start = textView.getLayout().getLineStart(maxLineCount);
                                    String text = textView.getText().toString();
                                    textView.setText(text.substring(0, start));
                                    // Same estimate update as in the posted variant.
                                    final float value = Utility.getTextLength(summaryText.getText()) / ((float) maxLineCount);
                                    final float preValue = UserPreferences.getCharsPerLine(context, sourceId);
                                    if (preValue == 0F || preValue < value) {
                                        UserPreferences.setCharsPerLine(context, sourceId, value);
                                    }

                                    if (start < text.length()) {
                                        String more = text.substring(start);
                                        if (!StringUtils.isEmpty(more)) {
                                            moreText.setText(more);
                                            moreText.setVisibility(View.VISIBLE);
                                        } else {
                                            moreText.setVisibility(View.GONE);
                                        }
                                    } else {
                                        moreText.setVisibility(View.GONE);
                                    }

                                } else if (null != moreText) {
                                    moreText.setVisibility(View.GONE);
                                }
                                // Removing the listener keeps later layouts from cutting again.
                                summaryText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                    }
                }

            }
        } else if("115002".equals(type)) {
            // 115002 summarizes the book in the extension: title, quantity and amount in one
            // format.
            String bookInfo = m.getExtension();
            if (!StringUtils.isEmpty(bookInfo)) {
                BookAlmsData.BookInfo bi = BookAlmsData.BookInfo.fromJson(bookInfo);
                if(bi != null) {
                    summaryText.setVisibility(View.VISIBLE);
                    // The three values are read from the parsed book info.
                    summaryText.setText(context.getString(R.string.v_book_alms_fmt, bi.getTitle(), bi.getQuantity(), bi.getAmount()));
                    return;
                }
            }
            // A missing or unparsable extension hides the summary.
            summaryText.setVisibility(View.GONE);
        } else {
            // Other types hide both texts.
            summaryText.setVisibility(View.GONE);
            if (null == moreText) {
                return;
            }
            moreText.setVisibility(View.GONE);
        }
    }


    public void bindDetail(Context context, String sourceId, MessageModel model, AtSpan.AtClickListener linkCallback) {
        // Shows the detail line (atView) with the title for a fixed set of types; some only when
        // the source is not "5".
        final String msgType = model.getType();
        // 1269 always qualifies; the group in parentheses only when sourceId is not "5"; the types
        // after the closing parenthesis qualify regardless of source.
        final boolean showDetail = "1269".equals(msgType) || (!"5".equals(sourceId) && (
                "1006".equals(msgType) || "1020".equals(msgType) || "1040".equals(msgType) ||
                "url".equals(model.getContentType()) || "1047".equals(msgType) ||
                "1021".equals(msgType) || "1075".equals(msgType) ||
                "1077".equals(msgType) || "1062".equals(msgType))) || "1080".equals(msgType) ||
                "1087".equals(msgType) || "1088".equals(msgType) ||
                "1082".equals(msgType) || "1093".equals(msgType) ||
                "1094".equals(msgType) || "1111".equals(msgType) || "1126".equals(msgType) ||
                "1069".equals(msgType) || "1186".equals(msgType) || "1157".equals(msgType) ||
                "10029".equals(msgType) || "1158".equals(msgType) ||
                "1159".equals(msgType) || "1055".equals(msgType);
        if(showDetail) {
            // The title is the default detail.
            String detail = model.getTitle();
            // 1021 uses the summary of the ApprovalData in the extra data, or "" when it is
            // missing.
            if ("1021".equals(msgType)) {
                String content = model.getExtraData();
                if (!StringUtils.isEmpty(content)) {
                    ApprovalData ad = ApprovalData.fromJson(content);
                    detail = ad != null ? ad.getSummary() : "";
                } else {
                    detail = "";
                }
            } else if("1077".equals(msgType) || "1079".equals(msgType)) {
                // 1077 and 1079 prefix a non-empty label: "label：detail".
                String title = model.getLabel();
                if (!StringUtils.isEmpty(title)) {
                    detail = String.format("%1$s：%2$s", title, StringUtils.emptyIfNull(detail));
                }
            }
            // Inflates the detail view with the @ listener if needed.
            TextView at = getAtView(true, linkCallback);
            if(ViewUtil.isAvailable(at)) {
                // An empty detail hides the line.
                at.setVisibility(StringUtils.isNotEmpty(detail) ? View.VISIBLE : View.GONE);
                if (StringUtils.isNotEmpty(detail)) {
                    // The detail is rendered as HTML.
                    at.setText(HtmlTextUtils.fromHtml(context, detail));
                }
            }
        } else {
            // Other types hide an existing line without inflating.
            final TextView at = getAtView(false, linkCallback);
            if (null != at) {
                at.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The summary gets whatever is left of seven lines after timeView. For example, 2 lines in
     * timeView leave 5. The work is posted so that timeView has been laid out before its
     * line count is read. Nothing is bound when summaryText is absent.
     */
    public void bindExpandText(final Context context, final String sourceId, final MessageModel m, final boolean expandState) {
        // bindSummary writes to summaryText, so nothing can be bound without it.
        if (null == summaryText) {
            return;
        }

        if (null != timeView) {
            // Posted so that timeView has a line count.
            timeView.post(new Runnable() {
                @Override
                public void run() {
                    // timeView's current line count is subtracted from the 7-line budget.
                    final int curLineCount = timeView.getLineCount();
                    // Zero or a negative remainder makes bindSummary leave the text uncut.
                    final int remainLineCount = 7 - curLineCount;
                    bindSummary(context, sourceId, m, remainLineCount, expandState);
                }
            });
        } else {
            // Without timeView the full 7 lines are available.
            bindSummary(context, sourceId, m, 7, expandState);
        }
    }


    /**
     * Shorter form that keeps the layout's own text color by passing Integer.MAX_VALUE as
     * textColorResId.
     */
    public void bindMessage(Fragment f, MessageModel m, Context context, int width,
                            TopicClickSpan.Listeners.OnTopicClickListener touchCallback,
                            AtSpan.AtClickListener linkClickCallback,
                            ExpandTextLayout.ClickCallback clickCallback, ArrayList<String> rememberMsgIds, String msgType,
                            boolean isImageMemory, View.OnClickListener l,
                            int maxLines, TextFormatter formatter, String sourceId) {
        // Integer.MAX_VALUE means "do not change the text color".
        bindMessage(f, m, context, width, touchCallback, linkClickCallback,
                clickCallback, rememberMsgIds, msgType,
                isImageMemory, l, maxLines, formatter, Integer.MAX_VALUE, sourceId);
    }


    /**
     * Builds and shows the message text in the expandable layout: formatContentText gives the raw
     * text, a formatter or the default path turns it into formatted content cached on the model,
     * and per-type additions are applied on top at each bind.
     */
    public void bindMessage(Fragment f, MessageModel m, Context context, int width,
                            TopicClickSpan.Listeners.OnTopicClickListener touchCallback,
                            AtSpan.AtClickListener linkClickCallback,
                            ExpandTextLayout.ClickCallback clickCallback, ArrayList<String> rememberMsgIds, String msgType,
                            boolean isImageMemory, View.OnClickListener l,
                            int maxLines, TextFormatter formatter, int textColorResId, String sourceId) {
        String messageType = m.getType();
        // 1048 and 132501 have no content text and only hide the layout.
        boolean isNotPrivateMessage = !("1048".equals(messageType) || "132501".equals(messageType));
        if (isNotPrivateMessage) {
            // The raw text is cached in the model by formatContentText.
            String content = formatContentText(context, m, msgType, formatter);
            // Empty text hides the layout below.
            if (content != null && content.length() > 0) {
                // The layout is wired with listeners only on its first inflate.
                final ExpandTextLayout layout = getExpandTextLayout(true, touchCallback, linkClickCallback, clickCallback, isImageMemory, maxLines, context, sourceId);
                if (null == layout) {
                    return;
                }
                // 1011 is shown single-line; all others multi-line.
                boolean isMultilineText = !"1011".equals(messageType);
                layout.setMultiLine(isMultilineText);
                // The raw content is what a copy action takes, not the formatted text.
                layout.setCopyContent(m.getContent());
                layout.setOnClickListener(l);
                layout.getTextView().setOnClickListener(l);
                // The fragment is held through a WeakReference so the view's tag does not keep it
                // from being collected.
                layout.getTextView().setTag(R.id.tag_fragment, f != null ? new WeakReference<Fragment>(f) : null);
                // The list of expanded message ids lets the layout restore expansion across
                // recycling.
                layout.setRememberExpandMsgIds(rememberMsgIds);
                layout.getTextView().setTag(R.id.tag_message_id, m);
                // The formatted content is cached in the model and reused even if the width has
                // changed since.
                CharSequence formatContent = m.getFormattedContent();
                if (null == formatContent) {
                    // A formatter builds the displayed text itself; otherwise the text is
                    // normalized.
                    if (null != formatter) {
                        formatContent = formatter.formatContent(m, content);
                    } else {
                        // Some types merge repeated line breaks.
                        boolean isControlLine = MessageService.shouldMergeLineBreaks(m.getType());
                        String text = Utility.normalizeText(content);
                        if (isControlLine) {
                            // "a\n\n\nb" becomes "a\nb".
                            text = text.replaceAll("\n+", "\n");
                        }
                        formatContent = text.trim();
                    }

                    // Spans are added to the text before the width-dependent layout step.
                    formatContent = TextSpanConverter.convert(context, formatContent);
                    // 1005, 126401 and 114401 include the message id in the built content.
                    if ("1005".equals(messageType) || "126401".equals(messageType)
                            || "114401".equals(messageType)) {
                        formatContent = Utility.buildContentWithId(context, formatContent, m.getMsgId(), width);
                    } else {
                        formatContent = Utility.buildContent(context, formatContent, width);
                    }
                    // Cached so later binds skip the conversion.
                    m.setFormattedContent(formatContent);
                }
                // 1181 turns carriage returns into newlines; the result is a plain String, so
                // spans are dropped.
                if ("1181".equals(messageType)
                        && !StringUtils.isEmpty(formatContent.toString())
                        && formatContent.toString().contains("\r")) {
                    // The regex \r matches each carriage return.
                    formatContent = formatContent.toString().replaceAll("\\r", "\n");
                } else if ("108501".equals(messageType)) {
                    // a copy: formatClientInfo cuts the first line out of what it gets; the cache stays whole
                    formatContent = formatClientInfo(context, new SpannableStringBuilder(formatContent), messageType, m);

                } else if ("106501".equals(messageType)) {
                    // 106501 adds the contract line and client lines to the cached content.
                    formatContent = formatClientInfo(context, formatContent, messageType, m);

                } else if ("1104".equals(messageType) || "1287".equals(messageType)
                        || "1291".equals(messageType)) {
                    // These three types use formatClientInfo with the plain builder.
                    formatContent = formatClientInfo(context, formatContent, messageType, m);

                } else if ("120903".equals(messageType) && StringUtils.isNotEmpty(m.getTitle())) {
                    // 120903 and 120901 put the title in front using the panorama format;
                    // getString returns a String, so spans of the content are not kept.
                    formatContent = context.getString(R.string.panorama_moment_content_fmt, m.getTitle(), formatContent);

                } else if ("120901".equals(messageType) && StringUtils.isNotEmpty(m.getTitle())) {
                    formatContent = context.getString(R.string.panorama_moment_content_fmt, m.getTitle(), formatContent);

                } else if ("1265".equals(messageType) && StringUtils.isNotEmpty(m.getTitle())) {
                    // 1265 puts the title on its own line above the content.
                    formatContent = m.getTitle() + "\n" + formatContent;
                } else if ("1266".equals(messageType) && BorrowedGoodsData.fromJson(m.getExtension()) != null) {
                    // 1266 replaces the content with agent, client and project lines, a price line
                    // and the special clause.
                    BorrowedGoodsData bgd = BorrowedGoodsData.fromJson(m.getExtension());
                    bgd.messageGroupNumber = m.getGroupNumber();
                    SpannableStringBuilder contentViewText = new SpannableStringBuilder();
                    if (StringUtils.isNotEmpty(bgd.getAgentName())) {
                        contentViewText.append(context.getString(R.string.agent_name_fmt, bgd.getAgentName()));
                        contentViewText.append("\n");
                    }
                    if (StringUtils.isNotEmpty(bgd.getClientName())) {
                        contentViewText.append(context.getString(R.string.client_name_fmt, bgd.getClientName()));
                        contentViewText.append("\n");
                    }
                    if (StringUtils.isNotEmpty(bgd.getProjectName())) {
                        contentViewText.append(context.getString(R.string.project_name_fmt, bgd.getProjectName()));
                        contentViewText.append("\n");
                    }
                    // The price line shows the requested price and discount.
                    String discountAndMoney = context.getString(R.string.yuan_and_discount_fmt, bgd.requestPrice, bgd.discount);
                    SpannableString spanText = new SpannableString(discountAndMoney);
                    // The price line is a link carrying the data and the current linkListener.
                    ItemView span = new ItemView(bgd, this.linkListener);
                    spanText.setSpan(span, 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentViewText.append(spanText);
                    contentViewText.append("\n");
                    // The special clause uses the message content.
                    String clause = context.getString(R.string.special_clause_name_fmt, m.getContent());
                    contentViewText.append(clause);
                    formatContent = contentViewText;
                }
                // The message id lets the layout keep its expanded state per message.
                layout.setContent(m.getMsgId(), formatContent);
                //textColor
                if (textColorResId != Integer.MAX_VALUE) {
                    // The color comes from the resource given, e.g. a grey for secondary cards.
                    layout.setTextColor(context.getResources().getColor(textColorResId));
                }
                // 1016 hides the layout when the final text is empty.
                layout.setVisibility("1016".equals(messageType) && (null == formatContent
                        || formatContent.length() == 0) ? View.GONE : View.VISIBLE);

                // The layout is shown; the hiding code below is for the other paths.
                return;
            }
        }
        // Passing false never inflates, so cards without text never create the layout.
        final ExpandTextLayout layout = getExpandTextLayout(false, null, null, null, false, 7, context, sourceId);
        if (null == layout) {
            return;
        }

        layout.setVisibility(View.GONE);
    }


    /**
     * The bottom bar is hidden only while likeButton is GONE. The like button's visibility
     * must therefore be settled before this call, or the bar may be hidden under a visible button.
     * Only types 1007, 1018 and 1013 with a positive count show the count; 1007 uses its own text.
     */
    public void bindActionButton(MessageModel model, Context context, View.OnClickListener l) {
        // 1007, 1018 and 1013 can show a join count.
        String type = model.getType();
        boolean isNeedShowActionCount = "1007".equals(type) || "1018".equals(type) || "1013".equals(type);
        if (isNeedShowActionCount) {
            // The count comes from the questionnaire JSON through getDisplayState.
            int count = getDisplayState(model);
            if (count > 0) {
                bottomBar.setVisibility(View.VISIBLE);
                statusImage.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                if("1007".equals(type)) {
                    countView.setText(context.getString(R.string.answer_join_title_fmt, count));
                } else {
                    countView.setText(context.getString(R.string.join_title_fmt, count));
                }
                countView.setOnClickListener(l);
                countView.setTag(model);
            } else {
                // The bar is hidden only when the like button is gone too, because they share it.
                if (likeButton.getVisibility() == View.GONE) {
                    bottomBar.setVisibility(View.GONE);
                }
                statusImage.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
                countView.setClickable(false);
            }
        } else {
            if (likeButton.getVisibility() == View.GONE) {
                bottomBar.setVisibility(View.GONE);
            }
            statusImage.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }
    }


    /**
     * Greeting card action only for type 1071; others hide an existing one.
     */
    public void bindGreetingCard(MessageModel model, View.OnClickListener l) {
        if ("1071".equals(model.getType())) {
            // The click listener is applied only when the view is first inflated.
            View view = getGreetingCardView(true, l);
            if (view == null) {
                return;
            }
            view.setVisibility(View.VISIBLE);
            view.setTag(model);
        } else {
            View view = getGreetingCardView(false, null);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }


    public void bindAttachments(MessageModel model,
                                AttachmentsView.ValueGetter valueGetter,
                                ArrayList<View> list, AttachmentsView.AttachmentListener clickListener, boolean imgPb,
                                VideoView.VideoListener videoListener, String sourceId) {

        // Attachments go to the attachment list and, when imgPb is true, videos are split into the
        // video view.
        ArrayList<ContentHelper.AttachmentRecord> records = model.getAttachments();
        ArrayList<ContentHelper.AttachmentRecord> videoRecords = null;
        // Without imgPb, videos are not split and the video view is hidden below.
        if (!imgPb) {
            // 1278 keeps only photos in the list; other types keep all attachments.
            if ("1278".equals(model.getType())) {
                if (records != null && !records.isEmpty()) {
                    ArrayList<ContentHelper.AttachmentRecord> allRecords = records;
                    records = null;
                    // New lists are built; the model's list is not changed.
                    for (ContentHelper.AttachmentRecord record : allRecords) {
                        if ("photo".equals(record.getType())) {
                            if (null == records) {
                                records = new ArrayList<>();
                            }
                            records.add(record);
                        }
                    }
                } else {
                    records = null;
                }
            }
        } else {
            // imgPb true: records of type "video" or extension "mp4" go to the video view,
            // everything else to the list.
            if (records != null && !records.isEmpty()) {
                // Split the attachments into videos and everything else
                ArrayList<ContentHelper.AttachmentRecord> allRecords = records;
                records = null;
                for (ContentHelper.AttachmentRecord record : allRecords) {
                    // Either test is enough to count as a video.
                    if ("video".equals(record.getType()) || "mp4".equals(record.getFileExtension())) {
                        if (null == videoRecords) {
                            videoRecords = new ArrayList<>();
                        }
                        videoRecords.add(record);
                    } else {
                        if (null == records) {
                            records = new ArrayList<>();
                        }
                        records.add(record);
                    }
                }
            } else {
                records = null;
            }
        }
        // Empty or null lists hide the attachment view.
        if (null != records && !records.isEmpty()) {
            AttachmentsView attachView = getAttachmentsView(true, list);
            if (attachView != null) {
                attachView.setValueGetter(valueGetter);
                attachView.setOnClickListener(clickListener);
                // Send states -13 and -12 are passed as the view's third argument.
                int messageType = model.getSendState();
                attachView.setAttachments(model, records, messageType == -13 || messageType == -12);
                attachView.setVisibility(View.VISIBLE);
            }
        } else {
            LinearLayout attachView = getAttachmentsView(false, null);
            if (attachView != null) {
                attachView.setVisibility(View.GONE);
            }
        }
        // The video view is only inflated when there are videos.
        if (null != videoRecords && !videoRecords.isEmpty()) {
            VideoView videoView = obtainVideoView(true);
            if (null != videoView) {
                videoView.setVideos(videoRecords, videoListener, model.getType());
                videoView.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding does not inflate.
            LinearLayout videoView = obtainVideoView(false);
            if (null != videoView) {
                videoView.setVisibility(View.GONE);
            }
        }

    }


    public void bindImages(MessageModel model, ImagesView.ImagesClickListener imageClickListener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener,
                           ArrayList<String> imageList, boolean loadThumb, ArrayList<String> thumbList) {
        // No user id and isSelfMade false, so the QR code special case below never applies through
        // this form.
        bindImages(model, imageClickListener, imageLoadingListener, imageList, loadThumb, thumbList, null, false);
    }



    /**
     * 绑定图片附件
     */
    public void bindImages(MessageModel model, ImagesView.ImagesClickListener listener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener l,
                           ArrayList<String> averageList, boolean showPlayIcon, ArrayList<String> expandList, String userId, boolean isSelfMade) {
        // Builds the image attachments: a QR code marker for some 1040 messages, category cards
        // for 1005/114401/126401, and a position entry for location types, then shows them in the
        // grid or single image view.
        String categoryId = model.getType();
        ArrayList<ContentHelper.AttachmentRecord> attachments = model.getAttachments();
        String s = model.getSubType();
        // 1040 with sub type QR_CODE, shown to its creator or a self-made card, turns its first
        // attachment into the QR code image.
        if ("1040".equals(categoryId) && String.valueOf(Constants.AnswerFlags.QR_CODE).equals(s)
                && (model.getUserId().equals(userId) || isSelfMade) && Utility.isNotEmpty(attachments)) {
            // The record is changed in place, so the model keeps the QR form.
            ContentHelper.AttachmentRecord attachmentRecord = attachments.get(0);
            attachmentRecord.setType("qrCode");
            attachmentRecord.setData(Integer.valueOf(R.drawable.ic_qr_code));
        }

        // showPlayIcon uses the single image view for all attachments and hides the grid.
        if (showPlayIcon) {
            LinearLayout videoLayout = obtainImagesView(false);
            if (videoLayout != null) {
                videoLayout.setVisibility(View.GONE);
            }

            // An empty list hides the single image view.
            if (attachments != null && !attachments.isEmpty()) {
                SingleImageView v = obtainSingleImageView(true);
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                    v.setData(attachments, l, averageList);
                }
                // Returns before the category and position steps.
                return;
            }
            SingleImageView v = obtainSingleImageView(false);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            return;
        }

        // The category is parsed from the extension at most once and cached.
        CategoryResp.Category category = getCategory(model);
        // 1005, 114401 and 126401 get one attachment per category after their own attachments.
        if (("1005".equals(model.getType()) || "114401".equals(model.getType()) || "126401".equals(model.getType()))
                && attachments != null && !attachments.isEmpty() && category != null) {
            // A category with sub data contributes each entry; otherwise the category itself.
            ArrayList<CategoryResp.Category> cs = new ArrayList<>();
            List<CategoryResp.Category> c = category.getDatas();
            if (c != null && !c.isEmpty()) {
                cs.addAll(c);
            } else {
                cs.add(category);
            }
            if (!cs.isEmpty()) {
                ArrayList<ContentHelper.AttachmentRecord> l2;
                if (attachments == null) {
                    l2 = new ArrayList<>();
                } else {
                    l2 = attachments;
                }

                // 先去掉已有的分类附件，再按分类重新添加
                ArrayList<ContentHelper.AttachmentRecord> c2 = new ArrayList<>();
                // Old "category" records are removed first, so rebinding does not add them twice.
                if (l2.size() > 0) {
                    for (ContentHelper.AttachmentRecord item : l2) {
                        if (!"category".equals(item.getType())) {
                            c2.add(item);
                        }
                    }
                }
                // The model keeps the new list, which receives the category records below.
                model.setAttachments(c2);
                // One record per category with the category as data.
                for (CategoryResp.Category item : cs) {
                    ContentHelper.AttachmentRecord a = new ContentHelper.AttachmentRecord();
                    a.setType("category");
                    a.setData(item);
                    c2.add(a);
                }
                // The list shown below includes the categories.
                attachments = c2;
            }
        }

        // These types add a position record built from their location tags.
        if ("1033".equals(categoryId) || "1083".equals(model.getType()) || "1098".equals(model.getType()) || "1082".equals(model.getType())
                || "1119".equals(model.getType()) || "1120".equals(model.getType()) || "1198".equals(model.getType())
                || "123701".equals(model.getType())) {
            //位置标签
            ArrayList<MessageModel.MessageTag> tags = model.getTags();
            // Without tags nothing is added.
            if (tags != null && !tags.isEmpty()) {
                ContentHelper.AttachmentRecord record2 = null;
                if (attachments == null) {
                    attachments = new ArrayList<>();
                }
                // Checks whether the first record is already a position.
                if (attachments.size() > 0) {
                    record2 = attachments.get(0);
                }
                // A position is added once; later binds find it at index 0.
                if (record2 == null || !"position".equals(record2.getType())) {
                    // At most two coordinate pairs: three tags give two rows.
                    double coordinate[][] = new double[Math.min(2, tags.size())][];
                    for (int i = 0; i < coordinate.length; i++) {
                        MessageModel.MessageTag tag = tags.get(i);
                        // A tag with neither latitude nor longitude ends the bind at once, leaving
                        // the image views as they were.
                        if (StringUtils.isEmpty(tag.getLatitude()) && StringUtils.isEmpty(tag.getLongitude())) {
                            return;
                        }
                        coordinate[i] = new double[2];
                        // An unparsable value stays 0.0.
                        try {
                            coordinate[i][0] = Double.parseDouble(tag.getLatitude());
                        } catch (Exception e) {
                        }
                        try {
                            coordinate[i][1] = Double.parseDouble(tag.getLongitude());
                        } catch (Exception e) {
                        }
                    }

                    // The position record carries the coordinate array.
                    ContentHelper.AttachmentRecord a = new ContentHelper.AttachmentRecord();
                    a.setType("position");
                    a.setData(coordinate);
                    // Added in front of the other attachments and saved in the model.
                    attachments.add(0, a);
                    model.setAttachments(attachments);
                }
            }
        }

        // An empty list hides the grid.
        if (attachments != null && !attachments.isEmpty()) {
            ImagesView v = obtainImagesView(true);
            if (v == null) {
                return;
            }
            // The keys of expanded grids are passed only when given.
            if (expandList != null) {
                v.setExpandKeys(expandList);
            }

            v.setOnClickListener(listener);
            // The grid gets the list, the loading listener and the message id.
            v.setData(attachments, l, averageList, model.getMessageId(), model);
            v.setTag(model);
            v.setVisibility(View.VISIBLE);
        } else {
            LinearLayout videoLayout = obtainImagesView(false);
            if (videoLayout != null) {
                videoLayout.setVisibility(View.GONE);
            }
        }

        // The grid path always hides the single image view.
        SingleImageView v = obtainSingleImageView(false);
        if (v == null) {
            return;
        }
        v.setVisibility(View.GONE);
    }


    /**
     * 显示赞
     */
    public void bindPraise(MessageModel model,
                           PraiseShowView.PraiseListener listener,
                           PraiseShowView.PraiseItemListener.PraiseCallback itemClickListener) {
        // Praises show unless the list is empty or the type is courseware or 124401.
        ArrayList<MessageModel.Praise> praises = model.getPraises();
        String type = model.getType();
        // The divider is hidden too when no praises show.
        if (praises == null || praises.isEmpty() || MessageService.isCoursewareType(type)
                || "124401".equals(type)) {
            PraiseShowView view = obtainPraiseView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            if (praiseDivider != null) {
                praiseDivider.setVisibility(View.GONE);
            }
            return;
        }
        // Inflated only when there are praises.
        PraiseShowView view = obtainPraiseView(true);
        if (view != null) {
            view.setPraises(praises, listener, itemClickListener);
            view.setVisibility(View.VISIBLE);
            // The divider shows with praises; bindReplies also shows it for replies.
            if (praiseDivider != null) {
                praiseDivider.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Inflates the question view and hides it; the model and listener are not read.
     */
    public void bindQuestion(MessageModel model, QuestionView.QuestionListener listener) {
        LinearLayout view = obtainQuestionView(true);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * 显示卡片网格
     */
    public void bindCardGrid(MessageModel message, ShowCardGridLayout.OnCardClickListener listener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener,
                             ArrayList<String> averageList) {
        // The card grid shows the message's attachments; an empty list hides it.
        ArrayList<ContentHelper.AttachmentRecord> records = message.getAttachments();
        if (records == null || records.isEmpty()) {
            LinearLayout view = obtainGridLayout(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return;
        }
        // Inflates the grid on first need.
        ShowCardGridLayout view = obtainGridLayout(true);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setData(message, records, listener, averageList, imageLoadingListener);
        }
    }


    /**
     * 绑定会议记录
     */
    public void bindMeetingNote(MessageModel model, FileListView.Holder.OnFileClickListener listener, LinkListView.Holder.OnLinkClickListener l,
                                MeetingNoteView.OnSignClickListener signListener, int position, String userId) {
        // Only 1040 has a meeting note.
        if (model == null || (!"1040".equals(model.getType()))) {

            LinearLayout view = getMeetingNoteView(false, listener, l, signListener);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return;
        }
        // The view binds itself with the current user and position.
        MeetingNoteView view = getMeetingNoteView(true, listener, l, signListener);
        if (view != null) {
            view.bind(model, userId, position);
        }
    }


    public void bindTeacherDesign(MessageModel model, FileListView.Holder.OnFileClickListener listener, LinkListView.Holder.OnLinkClickListener l,
                                  PlanLogView.OnPlanUrlClickListener planUrlListener, int position, boolean isAdmin) {
        // Teacher design shows only for admins and type 1031.
        if (model == null || (!isAdmin) || !("1031".equals(model.getType()))) {
            LinearLayout v = getTeacherDesignView(false, listener, l, planUrlListener);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            return;
        }

        // The listeners go to the view only on first inflate.
        TeacherDesignView teacherDesignView = getTeacherDesignView(true, listener, l, planUrlListener);
        if (teacherDesignView != null) {
            teacherDesignView.bind(model, position);
        }
    }


    /**
     * 绑定计划
     */
    public void bindPlanLog(MessageModel model, FileListView.Holder.OnFileClickListener listener, LinkListView.Holder.OnLinkClickListener l,
                            PlanLogView.OnPlanUrlClickListener planUrlListener, int position, boolean isNeedHandle, String userId) {
        // Only 1034 has a plan log.
        if (model == null || (!"1034".equals(model.getType()))) {

            LinearLayout view = getPlanLogView(false, listener, l, planUrlListener);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return;
        }

        // The view binds the model with position, handling flag and user id.
        getPlanLogView(true, listener, l, planUrlListener).bind(model, position, isNeedHandle, userId);
    }


    /**
     * 绑定描述文字
     *
     * @param model    实体对象
     * @param listener 点击查看的监听器
     */
    public void bindSubtitle(MessageModel model, String className, View.OnClickListener listener, boolean isAdmin) {
        // Shows the category name line for most types; card type "5" and the listed types never
        // show it.
        String type = model.getType();
        // The ternary gives false for the listed types and class "5", true otherwise.
        boolean show = ("5".equals(className) || "1001".equals(type) || "1039".equals(type)
                || "1235".equals(type) || CardTypeUtil.isCardType(type) || "1075".equals(type) || "1077".equals(type)
                || "1079".equals(type) || "1094".equals(type) || "1111".equals(type)
                || "1109".equals(type) || "1117".equals(type) || "1112".equals(type) || "1113".equals(type) || "1114".equals(type)
                || "1115".equals(type) || "1116".equals(type) || "1121".equals(type) || "1107".equals(type)
                || "1149".equals(type) || "1170".equals(type) || "1185".equals(type)
                || "1048".equals(type) || "121201".equals(type) || "1142".equals(type) || "1198".equals(type) || "1248".equals(type)
        || "123701".equals(type) || "129001".equals(type))  ? false : true;
        // Inflates the category name view with the listener.
        if (show) {
            TextView view = getCategoryNameView(true, listener);
            if (view == null) {
                return;
            }
            // An empty category id hides the line, except for the types that take their text
            // elsewhere.
            String a = model.getCategoryId();
            // These types read their text from description, link or other fields below.
            if (StringUtils.isEmpty(a) && !"1065".equals(type) && !"1081".equals(type) && !"1084".equals(type)
                    && !"1083".equals(type) && !"1098".equals(type) && !"1095".equals(type)
                    && !"1102".equals(type) && !"1119".equals(type) && !"1126".equals(type)) {
                view.setVisibility(View.GONE);
                return;
            }
            // The category name is the default text.
            String content = model.getCategoryName();
            // 1033 uses the first group's name from the content data; any missing piece hides the
            // line.
            if ("1033".equals(type)) {
                String pay = model.getContentData();
                if(StringUtils.isEmpty(pay)){
                    view.setVisibility(View.GONE);
                    return;
                }
                MessageContent messageContent = MessageContent.fromJson(pay);
                if(messageContent == null){
                    view.setVisibility(View.GONE);
                    return;
                }
                // The groups list comes from the parsed content.
                List<GroupBaseInfo> group  = messageContent.getGroups();
                if (group == null || group.isEmpty()) {
                    view.setVisibility(View.GONE);
                    return;
                }
                GroupBaseInfo groupInfo = group.get(0);
                if(groupInfo == null){
                    view.setVisibility(View.GONE);
                    return;
                }
                // The first group's name replaces the category name.
                content = groupInfo.getName();
            }else if ("1065".equals(type) || "1081".equals(type) || "1084".equals(type)
                    || "1083".equals(type) || "1098".equals(type) || "1095".equals(type)
                    || "1102".equals(type) || "1119".equals(type)) {
                // These types show the description instead.
                content = model.getDescription();
            } else if ("1126".equals(type)) {
                // 1126 shows the link title when the content parses; otherwise the category name
                // stays.
                String pay = model.getContentData();
                if (!StringUtils.isEmpty(pay)) {
                    LinkInfo linkInfo = LinkInfo.fromJson(pay);
                    if (linkInfo != null) {
                        content = linkInfo.getTitle();
                    }
                }
            }else if("1002".equals(type)){
                // 1002 shows the appraise category name; a missing or unparsable JSON gives no
                // text.
                String json = model.getExtData();
                if(!StringUtils.isEmpty(json)){
                    Message.Appraise appraise = Message.Appraise.fromJson(json);
                    if(appraise != null){
                        content = appraise.getCategoryName();
                    } else {
                        content = null;
                    }
                } else {
                    content = null;
                }
            }
            // Empty text hides the line.
            if (StringUtils.isEmpty(content)) {
                view.setVisibility(View.GONE);
                return;
            }
            view.setVisibility(View.VISIBLE);
            // The text is formatted through StringUtils.formatText.
            view.setText(StringUtils.formatText(content));
            view.setTag(model);
        } else {
            TextView view = getCategoryNameView(false, listener);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }


    public void bindReturn(MessageModel model, String from, ReturnView.ReturnListener listener) {
        // The return part shows only for 1105 with status not -14, -12 or -13.
        int status = model.getStatus();
        String type = model.getType();
        // Any of those statuses hides it.
        boolean show = ("1105".equals(type) && status != -14
                && status != -12 && status != -13);
        if (show) {
            ReturnView view = obtainReturnView(true);
            if (view != null) {
                view.bind(model, from, listener);
            }
        } else {
            LinearLayout view = obtainReturnView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 显示群组名称和分类名称
     *
     * @param model                    消息实体
     * @param onGroupNameClickListener 点击群组名称
     * @param onModelClickListener     点击分类名称
     */
    public void bindNameSpans(MessageModel model, String from, GroupNameSpan.OnGroupNameClickListener onGroupNameClickListener, CategoryNameSpan.ModelClickListener onModelClickListener) {
        // Layouts without the column name line skip this.
        if(columnNameText == null){
            return;
        }
        // Group names show only when from is "10"; category names only for courseware types.
        boolean showGroup = "10".equals(from);
        boolean isCourseware = MessageService.isCoursewareType(model.getType());
        // Neither case: hidden.
        if (!showGroup && !isCourseware) {
            columnNameText.setVisibility(View.GONE);
            return;
        }
        // A group name needs showGroup and a non-empty name.
        String groupName = model.getGroupName();
        boolean isGroupNone = !showGroup || StringUtils.isEmpty(groupName);
        String categoryName = model.getCategoryName();
        // 1051 and 1292, or an empty category name, use the title.
        if (StringUtils.isEmpty(categoryName) || "1051".equals(model.getType()) || "1292".equals(model.getType())) {
            categoryName = model.getTitle();
        }
        // A category needs a courseware type and a non-empty name.
        boolean isCategoryNone = !isCourseware || StringUtils.isEmpty(categoryName);
        // Nothing to show hides the line.
        if (isGroupNone && isCategoryNone) {
            columnNameText.setVisibility(View.GONE);
        } else {
            StringBuilder sb = new StringBuilder();
            if (!isGroupNone) {
                sb.append(groupName).append(" ");
            }
            if (!isCategoryNone) {
                sb.append(categoryName).append(" ");
            }
            // Drops the trailing space: "G1 Math " becomes "G1 Math".
            sb.deleteCharAt(sb.length() - 1);

            SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
            if (!isGroupNone) {
                // The group span covers the group name from offset 0.
                builder.setSpan(new GroupNameSpan(groupName, model.getGroupId()), 0, groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (!isCategoryNone) {
                // 分类名称排在群组名称和空格之后
                int categoryStart = isGroupNone ? 0 : groupName.length() + 1;
                // After a group the category starts one past its name: "G1 Math" gives group 0–2
                // and category 3–7.
                builder.setSpan(new CategoryNameSpan(model), categoryStart, categoryStart + categoryName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            columnNameText.setVisibility(View.VISIBLE);
            columnNameText.setText(builder);

            // Listeners are stored as tags because the spans look them up at click time.
            if (onGroupNameClickListener != null) {
                columnNameText.setTag(R.id.tag_on_group_name_listener, onGroupNameClickListener);
            }
            if (onModelClickListener != null) {
                columnNameText.setTag(R.id.tag_on_category_name_listener, onModelClickListener);
            }
            // The movement method is set once and kept across binds.
            if (columnNameText.getMovementMethod() == null) {
                columnNameText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }


    /**
     * 绑定头像
     */
    public void bindAvatar(MessageModel model, String from, AvatarUrlResolver resolver) {
        // Loads the avatar for the type: courseware uses the model avatar when expanded, a fixed
        // list and system types the model avatar, 1072 and the default the resolver's first text.
        ImageView avatarImage = iconImage;
        if (avatarImage == null) {
            return;
        }

        String type = model.getType();
        // Courseware types show the avatar only in expanded mode and return before the tag and
        // visibility step.
        if (MessageService.isCoursewareType(type)) {
            // Expanded: the model's avatar, if any, is loaded; visibility is not changed.
            if (expanded) {
                String url = model.getAvatar();
                if (url != null) {
                    ImageLoader.loadImage(avatarImage.getContext(),
                            url, avatarImage, R.drawable.white);
                }
            } else {
                // Not expanded: the avatar is hidden.
                avatarImage.setVisibility(View.GONE);
            }
            // Reached by the courseware path only.
            return;
        } else if (StringUtils.isEmpty(type) || "0".equals(type) || "1068".equals(type)
                || "1019".equals(type) || "1060".equals(type) || "1182".equals(type)
                || "1187".equals(type) || "120801".equals(type) || "1193".equals(type)
                || "1090".equals(type) || "1076".equals(type) || "1067".equals(type)
                || "1071".equals(type) || "1091".equals(type) || "1107".equals(type)
                || "1130".equals(type) || "115001".equals(type) || "122101".equals(type)
                || "122104".equals(type) || "121602".equals(type) || "122102".equals(type)
                || "122103".equals(type) || "125501".equals(type) || "125701".equals(type)
                || Utility.isSystemType(type)) {
            // The model avatar for these types.
            String avatarUrl = model.getAvatar();
            // 1193 messages with anonymous flag "1" in their content load an empty URL.
            if ("1193".equals(type)) {
                String content = model.getContentData();
                if (!StringUtils.isEmpty(content)) {
                    MessageContent messageContent = MessageContent.fromJson(content);
                    String flag = messageContent.getAnonymousFlag();
                    if (StringUtils.isEqual(flag, "1")) {
                        avatarUrl = "";
                    }
                }
            }
            ImageLoader.loadImage(iconImage.getContext(),
                    avatarUrl, iconImage, R.drawable.white);
        } else if ("1072".equals(type)) {
            String avatarUrl = null;
            // 1072 takes the first of exactly two texts; otherwise the URL is null.
            String[] texts = resolver.getTexts(model, type);
            if (texts != null) {
                if (texts.length == 2) {
                    avatarUrl = texts[0];
                }
            }
            ImageLoader.loadImage(iconImage.getContext(),
                    avatarUrl, iconImage, R.drawable.white);
        } else if ("10029".equals(type)) {
            // 10029 and 1159 load only a non-null avatar.
            String avatarUrl = model.getAvatar();
            if (avatarUrl != null) {
                ImageLoader.loadImage(iconImage.getContext(),
                        avatarUrl, iconImage, R.drawable.white);
            }
        } else if ("1159".equals(type)) {
            String avatarUrl = model.getAvatar();
            if (avatarUrl != null) {
                ImageLoader.loadImage(iconImage.getContext(),
                        avatarUrl, iconImage, R.drawable.white);
            }
        } else {
            // Default: the resolver's first of two texts.
            String avatarUrl = null;
            String[] texts = resolver.getTexts(model, type);
            if (texts != null) {
                if (texts.length == 2) {
                    avatarUrl = texts[0];
                }
            }

            // An empty resolver URL falls back to the model avatar.
            if (StringUtils.isEmpty(avatarUrl)) {
                avatarUrl = model.getAvatar();
                ImageLoader.loadImage(iconImage.getContext(),
                        avatarUrl, iconImage, R.drawable.white);
            } else {
                ImageLoader.loadImage(iconImage.getContext(),
                        avatarUrl, iconImage, R.drawable.white);
            }
        }
        // The model is the avatar's tag for the click handler.
        iconImage.setTag(R.id.avatar, model);
        avatarImage.setVisibility(View.VISIBLE);
    }


    /**
     * 绑定任务时间
     */
    public void bindTaskTime(MessageModel model, String from,
                             boolean showCallback,
                             TaskTimeView.TaskTimeListener itemClickListener) {
        // The task time shows only for 1039 with status not -14, -12 or -13.
        int status = model.getStatus();
        String type = model.getType();
        String userId = model.getReceiverId();
        // Other types or statuses hide an existing view.
        boolean show = ("1039".equals(type) && status != -14
                && status != -12 && status != -13);
        if (show) {
            TaskTimeView view = obtainTaskTimeView(true);
            if (view != null) {
                view.bind(model.getContent(), type, model.getMessageId(), from, userId,
                        showCallback, itemClickListener, model);
            }
        } else {
            LinearLayout view = obtainTaskTimeView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 绑定Action items
     */
    public void bindActionItems(final MessageModel model, final ArrayList<View> views, View.OnClickListener clickListener) {
        // Action items come from the model or are parsed from its JSON and stored back; a parse
        // failure counts as none.
        List<ActionItem> items = model.getActionItems();
        if (items == null) {
            // Only a non-empty JSON is parsed.
            String content = model.getActionItemsJson();
            if (content != null && content.length() > 0) {
                try {
                    // The list type is built once and reused.
                    if (genericType == null) {
                        genericType = new TypeToken<List<ActionItem>>() {
                        }.getType();
                    }
                    // The items are parsed with Gson into the list type.
                    items = JsonUtils.getGson().fromJson(content, genericType);

                    // Storing the parsed list is attempted separately, so a failure there still
                    // shows the items.
                    try {
                        model.setActionItems(items);
                    } catch (Exception ignored) {
                    }
                } catch (Exception e) {
                    // 解析失败时按没有操作项处理
                }
            }
        }

        CardActionItemsView view;
        // Inflated only when there are items.
        if (items != null && !items.isEmpty()) {
            view = getCardActionItemsView(true, views);
            if (view == null) {
                return;
            }
            // Old items are removed before new ones are added.
            view.removeAllItems();
            for (ActionItem item : items) {
                // Null entries are skipped.
                if (item == null) {
                    continue;
                }
                // Each item is stored as a tag on its own row for the click listener.
                view.addItem(item.getName(), clickListener).setTag(R.id.tag_obj, item);
            }

            // All items null: the view is hidden.
            if (view.getChildCount() > 0) {
                view.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // Hiding does not inflate.
            view = getCardActionItemsView(false, (ArrayList<View>) null);
            if (view == null) {
                return;
            }
        }

        // Reached when no row was added or there are no items.
        view.setVisibility(View.GONE);
    }


    /**
     * 显示数量
     *
     * @param model  消息实体
     * @param isShow 是否显示
     */
    public void bindCounts(MessageModel model,
                           boolean isShow) {
        // The like count view carries the view count and the reply count view the reply count.
        TextView cforTextView = likeCountText;
        TextView contentTextView2 = replyCountText;
        if (cforTextView == null || contentTextView2 == null) {
            return;
        }

        // Hidden state: the view-count line keeps its space, the reply line collapses.
        cforTextView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        contentTextView2.setVisibility(isShow ? View.VISIBLE : View.GONE);

        if (isShow) {
            // A zero count hides its text in the same way.
            cforTextView.setVisibility(model.getViewCount() == 0 ?
                    View.INVISIBLE : View.VISIBLE);
            contentTextView2.setVisibility(model.getReplyCount() == 0 ?
                    View.GONE : View.VISIBLE);

            // The counts are written as plain numbers, not through formatCount.
            cforTextView.setText(String.valueOf(model.getViewCount()));
            contentTextView2.setText(String.valueOf(model.getReplyCount()));
        }
    }


    public void bindStatus(MessageModel model, boolean isShow, Context context, View.OnClickListener onClickListener, String tag) {
        // Only the private mark is bound; the other arguments are not read.
        boolean isPrivate = "1".equals(model.getPrivateFlag());
        ViewUtil.setVisible(privateText, isPrivate);
    }


    private TextView tipsText;

    private MultipleEncourageView multipleEncourageView;

    /**
     * The card root; bindReplies tags the reply list with it.
     */
    public View convertView;

    private ImageView statusIcon;


    public void bindAudios(MessageModel message, boolean isSupportAudio, MessageAudiosView.ClickListener audioClickListener,
                           ArrayList<View> viewCaches, MessageAudiosView.ValueGetter audioValueGetter,
                           MessageAudiosView.ValueBinder valueBinder) {

        // 语音
        ArrayList<ContentHelper.AttachmentRecord> showableSounds = message.getAudios();
        // Category 1187 marks the audios as an online record.
        boolean isOnlineRecord = "1187".equals(StringUtils.normalize(message.getCategoryId()));

        // Shown only when audio is supported and there are audios.
        if (isSupportAudio && (showableSounds != null && !showableSounds.isEmpty())) {
            MessageAudiosView messageAudiosView = getMessageAudiosView(true, audioClickListener,
                    viewCaches, audioValueGetter);
            if (messageAudiosView != null) {
                messageAudiosView.setValueBinder(valueBinder);
                // The message id is the view's tag.
                messageAudiosView.setTag(R.id.tag_obj, message.getMessageId());
                messageAudiosView.setData(showableSounds, false, isOnlineRecord);
                messageAudiosView.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding does not inflate.
            LinearLayout view = getMessageAudiosView(false, audioClickListener, viewCaches, audioValueGetter);
            if (view != null) view.setVisibility(View.GONE);
        }
    }


    public void bindReplies(MessageModel message, boolean isSupportReply, ReplyListView.ValueGetter valueGetter,
                            ReplyListView.AttachmentValueGetter attachmentValueGetter, HashMap<String, ArrayList<View>> viewCaches,
                            ReplyListView.ReplyCallback replyClickListener, ReplyListView.ExpandClickListener expandClickListener,
                            ReplyListView.ReplyListener itemLongClickListener, int showPraiseMarginTop,
                            AtSpan.AtClickListener atClickListener, ReplyListView.ClickAudioListener clickAudioListener,
                            ArrayList<String> dontLoadImageUris, com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener,
                            ReplyListView.ValueBinder valueBinder) {

        // 回复内容
        ArrayList<MessageModel.Reply> showableReplies = message.getReplyList();
        // Replies show when supported and present.
        if (isSupportReply && (showableReplies != null && !showableReplies.isEmpty())) {
            ReplyListView replyListView = getReplyListView(true, viewCaches);
            // The card root is kept on the list for its handlers.
            replyListView.setTag(R.id.tag_convert_view, convertView);
            replyListView.setValueGetter(valueGetter);
            replyListView.setValueBinder(valueBinder);
            replyListView.setClickAudioListener(clickAudioListener);
            replyListView.setAttachmentValueGetter(attachmentValueGetter);
            replyListView.setExpandVisible(true);
            replyListView.setOnClickListener(replyClickListener);
            replyListView.setAtClickListener(atClickListener);
            replyListView.setOnItemLongClickListener(itemLongClickListener);
            replyListView.setOnExpandClickListener(expandClickListener);
            replyListView.setDontLoadImageUris(dontLoadImageUris);
            replyListView.setImageLoadingListener(imageLoadingListener);

            // The top margin stays 0 unless praises are visible above.
            int marginTop = 0;
            boolean needBindExpand = false;
            // Expand control exists only with an expand listener.
            if (expandClickListener != null) {
                int flags = message.getFlags();
                // Bit 1 of the flags asks for an expand control, bit 2 says it is expanded: flags
                // 3 show collapse with up to 200 rows, flags 1 expand with 7, flags 0 no control.
                if ((flags & 1) != 0) {
                    needBindExpand = true;
                    int maxRows;
                    // Expanded: collapse label and 200 rows.
                    if ((flags & 2) != 0) {
                        replyListView.setExpandText(R.string.reply_list_collapse);
                        maxRows = 200;
                    } else {
                        replyListView.setExpandText(R.string.reply_list_expand);
                        // Collapsed: expand label and 7 rows.
                        maxRows = 7;
                    }
                    replyListView.setMaxRows(maxRows);
                }
            }
            // The data is set after the limits, so the list uses them.
            replyListView.setData(message, showableReplies);
            if (expandClickListener != null) {
                // The control's visibility follows the flags.
                replyListView.setExpandVisible(needBindExpand);
            }
            replyListView.setVisibility(View.VISIBLE);

            if (praiseDivider != null) {
                praiseDivider.setVisibility(View.VISIBLE);
            }

            // bindPraise must run before this for the margin to follow the praises.
            if (praiseView != null && praiseView.getVisibility() == View.VISIBLE) {
                marginTop = showPraiseMarginTop;
            }

            // The list's layout params must be margin params.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) replyListView.getLayoutParams();
            // Params are only reset when the margin changes, avoiding a new layout pass.
            if (lp.topMargin != marginTop) {
                lp.topMargin = marginTop;
                replyListView.setLayoutParams(lp);
            }
        } else {
            // Hiding clears the data and does not inflate.
            ReplyListView view = getReplyListView(false, (HashMap<String, ArrayList<View>>) null);
            if (view != null) {
                // Clearing the data lets the list release its rows.
                view.setData(null, null);
                view.setVisibility(View.GONE);
            }
            if (praiseDivider != null) {
                // The divider stays when praises are still shown.
                if (praiseView == null || praiseView.getVisibility() != View.VISIBLE) {
                    praiseDivider.setVisibility(View.GONE);
                }
            }
        }
    }


    public void bindApproval(MessageModel message, boolean isRevise, String messageTitle, ApprovalView.ApprovalCallback approvalCallback,
                             boolean showListener, View.OnClickListener onClickListener) {
        // 1111 sets the revise flag and the message as tag, inflating the view if needed.
        if ("1111".equals(message.getCategoryId())) {
            ApprovalView approvalView = getApprovalView(true);
            if (approvalView != null) {
                approvalView.setIsShowRevise(isRevise);
                approvalView.setTag(message);
            }
        }

        // isVisibleCategory decides between the two approval forms.
        if (isVisibleCategory(message, message.getCategoryId())) {
            bindApprovalWithListener(message, messageTitle, approvalCallback, showListener, onClickListener);
        } else {
            bindApprovalCallback(message, messageTitle, approvalCallback);
        }
    }


    public void setMentionListener(ItemView.LinkClickListener l) {
        // Must be set before binds that build spans: appendLinkSpan and the 1266 price span read
        // it then.
        this.linkListener = l;
    }


    public void setSourceTag(String source) {
        // Read by bindActionView for 1228 and 1196.
        this.sourceTag = source;
    }


    public void bindRating(String type, MessageModel message, boolean isRating, Context context, View.OnClickListener listener, boolean approval) {
        // Rating requires the flag and a category id; otherwise only a visible rating layout is
        // hidden.
        if (isRating && !StringUtils.isBlank(message.getCategoryId())) {
            int code = message.getErrorCode();
            // These error codes hide the bar and evaluate text and return.
            if (-13 == code || -12 == code || -14 == code) {
                ratingBar.setVisibility(View.GONE);
                evaluateText.setVisibility(View.GONE);
                return;
            }
            // The category picks one of three rating paths.
            String categoryId = message.getCategoryId();
            boolean showRating = true;
            boolean showEvaluate = true;
            UserInfo userInfo = UserInfo.current();
            boolean dispay = true;
            float rating = 0;
            // The stored rating is a float string; a blank one counts as 0.
            if (!StringUtils.isBlank(message.getRating())) {
                rating = Float.parseFloat(message.getRating());
            }
            // 1060, 1067, 120801 and 1187 decide whether the evaluate action shows (dispay); other
            // categories show it.
            if ("1060".equals(categoryId) || "1067".equals(categoryId) || "120801".equals(categoryId) || "1187".equals(categoryId)) {
                if ("120801".equals(categoryId)) {
                    // 120801 without msgJson shows the action only to the creator.
                    if (StringUtils.isBlank(message.getMsgJson())) {
                        // The current user comes from UserInfo.current().
                        dispay = StringUtils.isSame(message.getUserId(), UserInfo.current().getUserId());

                    } else {
                        if (!StringUtils.isBlank(message.getMsgJson())) {
                            // With msgJson, the content status must be 1.
                            MessageContent content = MessageContent.parseContent(message.getMsgJson());
                            if (content == null || content.getStatus() == null || content.getStatus() != 1) {
                                dispay = false;
                            }
                        }
                    }
                } else if ("1187".equals(categoryId)) {

                    // 1187: only role "2" with a valid score shows the rating, using the score as
                    // rating.
                    String role = GroupSettings.getUserRole(context);
                    String score = message.getScore();
                    boolean total = GradeHelper.OnlineCardRenderer.isValidScore(score);
                    // Any other role or score hides both rating and evaluate action.
                    if (!"2".equals(role) || !total) {
                        showRating = false;
                        dispay = false;
                    } else {
                        // The score is an integer string here.
                        rating = Integer.valueOf(score).intValue();
                        showEvaluate = ReciteHelper.CardActionRenderer.isEnabled(message.getAppraiseJson());
                    }

                } else if ("1067".equals(categoryId)) {
                    // 1067 uses the user level and its own enable check.
                    String role = GroupSettings.getUserLevel(context);
                    String score = message.getScore();
                    boolean total = GradeHelper.OnlineCardRenderer.isValidScore(score);
                    if (!"2".equals(role) || !total) {
                        showRating = false;
                        dispay = false;
                    } else {
                        rating = Integer.valueOf(score).intValue();
                        showEvaluate = GradeHelper.OnlineCardRenderer.isEnabled(message.getAppraiseJson());
                    }
                } else {
                    // 1060: without appraise JSON, only the creator; with it, status 1.
                    if (StringUtils.isBlank(message.getAppraiseJson())) {
                        dispay = StringUtils.isSame(message.getUserId(), UserInfo.current().getUserId());
                    } else {
                        if (StringUtils.isBlank(message.getAppraiseJson())) {
                            dispay = false;
                        } else {
                            // A missing or unparsable appraise, or a status other than 1, hides
                            // the action.
                            Message.Appraise appraise = Message.Appraise.fromJson(message.getAppraiseJson());
                            if (appraise == null || appraise.getStatus() == null || appraise.getStatus().intValue() != 1) {
                                dispay = false;
                            }
                        }
                    }
                }
                // No action: the rating shows alone if it is set and not "0", and showRating
                // allows.
                if (!dispay) {
                    evaluateText.setVisibility(View.GONE);
                    // A blank or "0" rating hides the layout.
                    if (StringUtils.isBlank(message.getRating()) || "0".equals(message.getRating()) || !showRating) {
                        ratingLayout.setVisibility(View.GONE);
                    } else {
                        ratingBar.setRating(rating);
                        ratingLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Action shown: rating, evaluate text and bottom bar.
                    ratingBar.setRating(rating);
                    ratingLayout.setVisibility(View.VISIBLE);
                    evaluateText.setVisibility(showEvaluate ? View.VISIBLE : View.GONE);
                    // The bar is forced visible because the rating lives in it.
                    if (bottomBar != null && bottomBar.getVisibility() == View.GONE) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }

                    // 120801 with the FLAG status keeps an empty evaluate text.
                    if ("120801".equals(categoryId) && message.getStatus() == Constants.AnswerFlags.FLAG.intValue()) {
                        evaluateText.setText("");
                    } else {
                        evaluateText.setText(R.string.evaluate);
                    }
                    // The theme color is used when set.
                    int color = context.getResources().getColor(R.color.link_text);
                    if (userInfo != null && !StringUtils.isBlank(userInfo.getThemeColor())) {
                        color = userInfo.getThemeColorValue(context);
                    }
                    evaluateText.setTextColor(color);
                    if (listener != null) {
                        evaluateText.setOnClickListener(listener);
                    }
                    evaluateText.setTag(message);
                }

            } else if ("1039".equals(categoryId)) {

                // 1039 shows the rating first.
                ratingBar.setRating(rating);
                ratingLayout.setVisibility(View.VISIBLE);
                String showType = message.getShowType();
                String fromId = message.getUserId();
                String userId = UserInfo.current().getUserId();
                if ("1039".equals(categoryId)) {
                    // Other users' 1039 messages never get the evaluate action; show type "3"
                    // hides the rating too.
                    if (!StringUtils.isSame(fromId, userId)) {
                        if ("3".equals(showType)) {
                            ratingLayout.setVisibility(View.GONE);
                        }
                        evaluateText.setVisibility(View.GONE);
                        return;
                    }
                }
                // Show type "4": evaluate unless the status is FLAG.
                if ("4".equals(showType)) {
                    // The FLAG status hides the evaluate action.
                    if (message.getStatus() == Constants.AnswerFlags.FLAG.intValue()) {
                        evaluateText.setVisibility(View.GONE);
                        return;
                    }
                    evaluateText.setVisibility(View.VISIBLE);
                    evaluateText.setText(R.string.evaluate);
                    int color = context.getResources().getColor(R.color.link_text);
                    if (null != userInfo && !StringUtils.isBlank(userInfo.getThemeColor())) {
                        color = userInfo.getThemeColorValue(context);
                    }
                    evaluateText.setTextColor(color);
                    if (null != listener) {
                        evaluateText.setOnClickListener(listener);
                    }
                    evaluateText.setTag(message);
                } else if ("3".equals(showType)) {
                    // Show type "3" hides rating and action for the creator as well.
                    ratingLayout.setVisibility(View.GONE);
                    evaluateText.setVisibility(View.GONE);
                    return;
                }

            } else {

                // Other categories always show rating and evaluate.
                ratingBar.setRating(rating);
                ratingLayout.setVisibility(View.VISIBLE);
                evaluateText.setVisibility(View.VISIBLE);
                if (bottomBar != null && bottomBar.getVisibility() == View.GONE) {
                    bottomBar.setVisibility(View.VISIBLE);
                }

                // FLAG status shows the review count in grey without click.
                if (message.getStatus() == Constants.AnswerFlags.FLAG.intValue()) {
                    evaluateText.setText(context.getString(R.string.review_count_fmt, String.valueOf(message.getReviewCount())));
                    evaluateText.setTextColor(context.getResources().getColor(R.color.second_text_color));
                    evaluateText.setClickable(false);

                } else {
                    // Otherwise the evaluate link with the listener.
                    evaluateText.setText(R.string.evaluate);
                    int color = context.getResources().getColor(R.color.link_text);
                    if (userInfo != null && !StringUtils.isBlank(userInfo.getThemeColor())) {
                        color = userInfo.getThemeColorValue(context);
                    }
                    evaluateText.setTextColor(color);
                    if (listener != null) {
                        evaluateText.setOnClickListener(listener);
                    }
                    evaluateText.setTag(message);
                }
            }
        } else {
            // Only a visible rating layout is hidden.
            if (ViewUtil.isVisible(ratingLayout)) {
                ratingLayout.setVisibility(View.GONE);
                evaluateText.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Marks the like button selected when the user id appears among the message's action items
     * and returns that state; without a button it returns false.
     */
    public boolean updateLikeState(MessageModel message, String userId) {
        if (likeButton == null) {
            return false;
        }

        boolean added = false;
        List<ActionItem> list = message.getActionItems();
        if (list != null && !list.isEmpty()) {
            for (ActionItem item : list) {
                if (StringUtils.isSame(item.getUserId(), userId)) {
                    added = true;
                    break;
                }
            }
        }
        likeButton.setSelected(added);
        return added;
    }


    /**
     * Returns the questionnaire's join count from the score JSON, or from the question text for
     * 1013; blank or unparsable gives 0.
     */
    public int getDisplayState(MessageModel messageModel) {
        String content = messageModel.getScore();
        // 1013 keeps its questionnaire in the question text.
        if ("1013".equals(messageModel.getCategoryId())) {
            content = messageModel.getQuestionText();
        }
        if (StringUtils.isBlank(content)) {
            return 0;
        }
        QuestionInfo.Questionnaire questionnaire = QuestionInfo.Questionnaire.fromJson(content);

        // A failed parse gives 0.
        return questionnaire == null ? 0 : questionnaire.getJoinCount();
    }


    /**
     * Inflates the action stub once; footerContainerView is its root, actionItemView and keyText
     * are found inside.
     */
    public View getActionItemView(boolean show) {
        if (show) {
            if (actionItemView == null) {
                if (actionItemStub != null) {
                    // The stub's root becomes the footer container, which some bindActionView
                    // paths hide.
                    View view = footerContainerView = actionItemStub.inflate();
                    actionItemView = view.findViewById(R.id.action_item);
                    keyText = (TextView) view.findViewById(R.id.key);
                }
            }
        }
        return actionItemView;
    }


    /**
     * The listener is set on the inner button only on first inflate.
     */
    public View getGreetingCardView(boolean show, View.OnClickListener l) {
        if (show) {
            if (greetingCardView == null) {
                if (greetingCardStub != null) {
                    greetingCardView = greetingCardStub.inflate();
                    // Later listeners are not applied.
                    greetingCardView.findViewById(R.id.give_greeting_card_as_present).setOnClickListener(l);
                }
            }
        }
        return greetingCardView;
    }


    public ImageView getIconImage() {
        return iconImage;
    }


    /**
     * The @ listener is stored on first inflate only.
     */
    public TextView getAtView(boolean show, AtSpan.AtClickListener l) {
        if (show) {
            if (atView == null) {
                if (atStub != null) {
                    atView = (TextView) atStub.inflate();
                    atView.setTag(R.id.tag_on_at_click_listener, l);
                }
            }
        }
        return atView;
    }


    /**
     * Caches are given to the view only at first inflate.
     */
    public AttachmentsView getAttachmentsView(boolean show, ArrayList<View> caches) {
        if (show) {
            if (attachmentsView == null) {
                if (attachmentsStub != null) {
                    attachmentsView = (AttachmentsView) attachmentsStub.inflate();
                    attachmentsView.setViewCaches(caches);
                }
            }
        }
        return attachmentsView;
    }


    /**
     * The listeners are bound only on first inflate.
     */
    public TeacherDesignView getTeacherDesignView(boolean show, FileListView.Holder.OnFileClickListener callback,
                                                  LinkListView.Holder.OnLinkClickListener atListener, PlanLogView.OnPlanUrlClickListener planCallback) {
        if (show) {
            if (teacherDesignView == null) {
                if (teacherDesignStub != null) {
                    teacherDesignView = (TeacherDesignView) teacherDesignStub.inflate();
                    teacherDesignView.bind(callback, atListener, planCallback);
                }
            }
        }
        return teacherDesignView;
    }


    /**
     * Only 115002 shows the alms status, and only when its msgJson parses.
     */
    public void bindAlmsStatus(Context context, MessageModel message) {
        if (almsText == null) return;
        // Other categories hide the line.
        if ("115002".equals(message.getCategoryId())) {
            almsText.setVisibility(View.VISIBLE);
            String json = message.getMsgJson();
            // Blank or unparsable msgJson hides it.
            if (!StringUtils.isBlank(json) && BookAlmsData.BookInfo.parse(json) != null) {
                almsText.setVisibility(View.VISIBLE);
                // Score "1" shows the waiting label, otherwise the done label.
                almsText.setText(context.getString("1".equals(message.getScore()) ? R.string.v_book_alms_wait : R.string.v_book_alms_ok));
            } else {
                almsText.setVisibility(View.GONE);
            }
        } else {
            almsText.setVisibility(View.GONE);
        }
    }


    public void bindOperations(Context context, MessageModel message, View.OnClickListener listener) {
        // Positions show for the listed categories or in expanded mode; the listener is not read.
        String categoryId = message.getCategoryId();
        if ("1033".equals(categoryId) || "1083".equals(categoryId) || "1098".equals(categoryId)
                || "1119".equals(categoryId) || "1082".equals(categoryId) || expanded) {
            bindPositions(message);
        } else {
            // Otherwise an existing positions layout is hidden.
            LinearLayout view = getPositionsLayout(false);
            if (view != null) view.setVisibility(View.GONE);
        }
    }




    private ViewStub encourageStub;

    private View dividerView;




    public void bindDate(Context context, MessageModel vo) {

        // Layouts without a comment count view skip this binding.
        if (this.commentCountText == null) {
            return;
        }

        // Zero comments keep the view's space while hiding it.
        this.commentCountText.setVisibility(vo.getCommentCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        // 1500 comments show count_k_fmt with 1.
        this.commentCountText.setText(formatCount(context, vo.getCommentCount()));
    }








    /**
     * 绑定课堂名称
     */
    public void bindClassName(Context context, MessageModel vo, String clazzId, View.OnClickListener listener) {
        // Layouts without the class name view skip this.
        if (classNameView == null) {
            return;
        }
        // Only v-show types with extra JSON show it.
        boolean showClassName = Utility.isVShowType(vo.getMessageType()) &&
                !StringUtils.isEmpty(vo.getExtraJson());
        if (showClassName) {
            MessageContent content = vo.getMessageContent();
            classNameView.setOnClickListener(listener);
            classNameView.setTag(vo);
            if (content != null) {
                classNameView.setVisibility(View.VISIBLE);
                // Group and class names are shown through one format.
                classNameView.setText(context.getString(R.string.v_show_class_name_fmt, StringUtils.nullToEmpty(content.getGroupName()), StringUtils.nullToEmpty(content.getClassName())));
                return;
            }
        }
        classNameView.setVisibility(View.GONE);
    }


    /**
     * 绑定作文标题
     */
    public void bindEssayText(Context context, String cardType, MessageModel vo, AtSpan.AtClickListener listener) {
        // The essay title shows for 1181 when the card type is not "5".
        String msgType = vo.getMessageType();
        TextView view;
        // Card type "5" hides it.
        boolean show = !"5".equals(cardType) && "1181".equals(msgType);
        if (show) {
            String tittle = vo.getTitle();
            if (!StringUtils.isEmpty(tittle)) {
                // The title line is inflated with the @ listener.
                TextView titleView = getAtClickView(true, listener);
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
                    // The author name and title are formatted together.
                    titleView.setText(context.getString(R.string.message_type_model_essay_tittle, StringUtils.nullToEmpty(vo.getAuthorName()), tittle));
                }
                return;
            }
            view = getAtClickView(false, listener);
            if (view == null) {
                return;
            }
        }else {
            view = getAtClickView(false, listener);
            if (view == null) {
                return;
            }
        }
        view.setVisibility(View.GONE);
    }


    /**
     * 绑定书籍信息
     */
    public void bindBook(MessageModel vo, View.OnClickListener listener) {
        // The book part shows only for 1089 with a book info in its extra JSON.
        String type = vo.getMessageType();
        // getBookItemView inflates the stub on any card whose layout has one, even when it is
        // hidden next.
        View v = getBookItemView();
        if (v == null) {
            return;
        }
        // Other types hide it.
        if (!"1089".equals(type)) {
            v.setVisibility(View.GONE);
            return;
        }
        String json = vo.getExtraJson();
        if (StringUtils.isEmpty(json)) {
            v.setVisibility(View.GONE);
            return;
        }
        BookData data = BookData.fromJson(json);
        if (data == null) {
            v.setVisibility(View.GONE);
            return;
        }

        // A missing book info hides it.
        BookData.BookInfo info = data.getBookInfo();
        if (info == null) {
            v.setVisibility(View.GONE);
            return;
        }
        v.setVisibility(View.VISIBLE);
        // The book info and the message are tags for the click listener.
        v.setTag(info);
        v.setTag(R.id.tag_message_id, vo);
        v.setOnClickListener(listener);
        ImageLoader2.displayImage(bookIconView,info.getCoverUrl());
        bookNameView.setText(StringUtils.nullToEmpty(info.getName()));
        bookContentView.setText(StringUtils.nullToEmpty(info.getContent()));
    }


    /**
     * 显示消息的标题
     */
    public void bindTitle(MessageModel vo, String clazzId) {
        // The v-show title shows only for v-show types.
        String msgType = vo.getMessageType();
        if (Utility.isVShowType(msgType)) {
            VShowTitleView view = getVShowTitleView(true);
            if (view == null) {
                return;
            }
            view.setVisibility(View.VISIBLE);
            view.bindData(vo, clazzId);
        } else {
            VShowTitleView view = getVShowTitleView(false);
            if (view == null) {
                return;
            }
            view.setVisibility(View.GONE);
        }
    }



    public void bindCount(MessageModel vo, boolean isStatisticsMessage, Context context, View.OnClickListener listener, String clazzType) {
        // Binds the count line for statistics messages; others hide it.
        if (isStatisticsMessage) {
            String msgType = vo.getMessageType();
            // The bar follows the like button first; branches below may show it again.
            if (likeButton.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
            // 1032 shows "already encouraged" only when the questionnaire in content says so.
            if ("1032".equals(msgType)) {
                String content = vo.getContent();
                statusImage.setVisibility(View.GONE);
                if (StringUtils.isEmpty(content)) {
                    countView.setVisibility(View.GONE);
                    return;
                }

                // A missing or unparsable questionnaire hides the count.
                QuestionInfo.Questionnaire que = QuestionInfo.Questionnaire.fromJson(content);
                if (que == null) {
                    countView.setVisibility(View.GONE);
                    return;
                }
                // Encouraged: shown, not clickable.
                boolean isEncouraged = que.isEncouraged();
                if (isEncouraged) {
                    bottomBar.setVisibility(View.VISIBLE);
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(R.string.already_encourage);
                    countView.setClickable(false);
                } else {
                    countView.setVisibility(View.GONE);
                }
                return;
            }
            // card type "5" only lets enrolled "1185" messages open the member list
            boolean isCardFive = "5".equals(clazzType);
            // The click listener for the count is chosen below.
            View.OnClickListener countListener = null;
            View.OnClickListener enrollListener;
            // Only card type "5" with an enrolled 1185 message gets the enroll listener.
            if (isCardFive && "1185".equals(msgType) && !StringUtils.isEmpty(vo.getEnrollData())) {
                enrollListener = listener;
            } else {
                enrollListener = null;
            }
            // (not "5" and not "9") || one of the listed types gets the count listener.
            if (!"5".equals(clazzType) && !"9".equals(clazzType) || "1161".equals(msgType) || "1157".equals(msgType)
                    || "1163".equals(msgType) || "1058".equals(msgType) || "121201".equals(msgType)
                    || "1159".equals(msgType)) {
                countListener = listener;
            } else {
                // Otherwise the count is not clickable.
                countView.setClickable(false);
            }


            // The count shown is the read count.
            int count = getCount(vo);
            // A private message on non-"5" cards gets the private image, but the image is then
            // hidden.
            if ("1".equals(vo.getPrivateFlag()) && !"5".equals(clazzType)) {
                statusImage.setImageResource(R.drawable.bg_small_private);
            }
            // The status image stays hidden in all branches below.
            statusImage.setVisibility(View.GONE);




            // The bar and count are shown before the type-specific text.
            bottomBar.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
            // Preview cards never get a click.
            if (countListener != null && !CardTypeUtil.isPreviewCard(clazzType)) {
                countView.setTag(vo);
                countView.setClickable(true);
                countView.setOnClickListener(countListener);
            }

            // URL messages use a join count for 1042 or the content's count label.
            if ("url".equals(vo.getSourceType())) {
                // 1042 returns after setting its text.
                if ("1042".equals(msgType)) {
                    countView.setText(context.getString(R.string.join_title_fmt, count));
                    return;
                } else {
                    // A missing content hides the count.
                    MessageContent content = vo.getMessageContent();
                    if (content == null) {
                        countView.setVisibility(View.GONE);
                        return;
                    } else {
                        statusImage.setVisibility(View.GONE);
                        // Without a label, the plain number.
                        if (StringUtils.isEmpty(content.getCountLabel())) {
                            countView.setText(String.valueOf(count));
                        } else {
                            countView.setText(context.getString(R.string.url_count_fmt, count, content.getCountLabel()));
                        }
                    }
                }
            } else if ("1076".equals(msgType)) {
                // 1076 shows the voice score from the extra JSON; missing or unparsable data hides
                // it.
                String extra = vo.getExtraJson();
                if (StringUtils.isEmpty(extra)) {
                    countView.setVisibility(View.GONE);
                    statusImage.setVisibility(View.GONE);
                    return;
                } else {
                    // The score is read from the parsed info.
                    VoiceScoreInfo info = VoiceScoreInfo.fromJson(extra);
                    if (info == null) {
                        countView.setVisibility(View.GONE);
                        statusImage.setVisibility(View.GONE);
                        return;
                    } else {
                        float score = info.getScore();
                        // "#.##" keeps up to two decimals: 87.456 becomes "87.46", 87.0 becomes
                        // "87".
                        String formatScore = new DecimalFormat("#.##").format(score);
                        countView.setVisibility(View.VISIBLE);
                        countView.setText(context.getString(R.string.voice_score_fmt, String.valueOf(formatScore)));
                        statusImage.setVisibility(View.GONE);
                    }
                }
            } else if ("130201".equals(msgType)) {
                // 130201 shows the read count.
                statusImage.setImageResource(R.drawable.bg_small_private);
                statusImage.setVisibility(View.GONE);
                countView.setText(context.getString(R.string.read_msg_count_fmt, count));
            } else if ("1020".equals(msgType)) {
                countView.setText(context.getString(R.string.enroll_count_fmt, count));
            } else if ("1040".equals(msgType)) {
                countView.setText(context.getString(R.string.meeting_join_fmt, count));
            } else if ("1059".equals(msgType) || "1129".equals(msgType)) {
                countView.setText(context.getString(R.string.submit_home_work_fmt, count));
            } else if ("1002".equals(msgType)) {
                // 1002 shows the read count without source and submit type, otherwise the submit
                // count.
                if (StringUtils.isEmpty(vo.getSourceType()) && StringUtils.isEmpty(vo.getSubmitType())) {
                    countView.setText(context.getString(R.string.read_msg_count_fmt, count));
                } else {
                    countView.setText(context.getString(R.string.submit_home_work_fmt, count));
                }
            } else if ("1047".equals(msgType) || "1069".equals(msgType) || "1075".equals(msgType)) {
                countView.setText(context.getString(R.string.join_title_fmt, count));
            } else if ("1042".equals(msgType) || "1208".equals(msgType)) {
                countView.setText(context.getString(R.string.join_title_fmt, count));
            } else if ("1186".equals(msgType)) {
                // 1186 and 124401 show nothing for a zero count.
                countView.setText(count == 0 ? "" : context.getString(R.string.recitation_submit_count, String.valueOf(count)));
            } else if ("124401".equals(msgType)) {
                countView.setText(count == 0 ? "" : context.getString(R.string.sport_submit_count, String.valueOf(count)));
            } else if ("1185".equals(msgType)) {
                // 1185 with enroll data shows the enroll count and may be clicked through
                // enrollListener.
                if (!StringUtils.isEmpty(vo.getEnrollData())) {
                    countView.setText(context.getString(R.string.enroll_count_fmt, count));
                    if (enrollListener != null) {
                        countView.setTag(vo);
                        countView.setClickable(true);
                        countView.setOnClickListener(enrollListener);
                    }
                    return;
                } else {
                    countView.setText(context.getString(R.string.read_msg_count_fmt, count));
                }
            } else if ("1080".equals(msgType) || "1102".equals(msgType) || CardTypeUtil.isReadCountType(msgType)
                    || "1228".equals(msgType) || "1081".equals(msgType) || "1195".equals(msgType) || "108501".equals(msgType)) {
                // These types show the read count with the count listener.
                countView.setText(context.getString(R.string.read_msg_count_fmt, count));
                if (countListener != null) {
                    countView.setTag(vo);
                    countView.setClickable(true);
                    countView.setOnClickListener(countListener);
                }
            } else if ("121201".equals(msgType)) {
                countView.setText(context.getString(R.string.read_msg_count_fmt, count));
                if (countListener != null) {
                    countView.setTag(vo);
                    countView.setClickable(true);
                    countView.setOnClickListener(countListener);
                }
            } else if (StringUtils.isNotEmpty(msgType) || expanded) {
                // Any other non-empty type, or expanded mode, shows the read count.
                countView.setText(context.getString(R.string.read_msg_count_fmt, count));
            } else {
                // An empty type when not expanded hides the count.
                countView.setVisibility(View.GONE);
                return;
            }
            countView.setVisibility(View.VISIBLE);
        } else {
            // Not a statistics message: the count is hidden.
            statusImage.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }
    }


    public int getCount(MessageModel vo) {
        // The read count of the model.
        return vo.getReadCount();
    }


    /**
     * Inflates the book stub on first call and finds the book views; null without a stub.
     */
    public View getBookItemView() {
        ViewStub stub = bookStub;
        if (stub == null) {
            return null;
        }
        // Inflates once; a later call returns the cached item.
        if (bookItemView == null) {
            View view = stub.inflate();
            if (view == null) {
                return null;
            }
            bookItemView = view.findViewById(R.id.book_item);
            bookIconView = (ImageView) bookItemView.findViewById(R.id.icon);
            bookNameView = (TextView) bookItemView.findViewById(R.id.book_name);
            bookContentView = (TextView) bookItemView.findViewById(R.id.book_content);
        }
        return bookItemView;
    }


    /**
     * create true inflates on first need.
     */
    public ApprovalView getApprovalView(boolean create) {
        if (create && approvalView == null) {
            ViewStub stub = approvalStub;
            if (stub != null) {
                approvalView = (ApprovalView) stub.inflate();
            }
        }
        return approvalView;
    }



    public void bindActionButtons(Context context, MessageModel vo, View.OnClickListener listener, String currentUserId,
                                  String type, boolean isAdmin, boolean expanded) {

        // The card version codes -14, -12, -13 hide the action row.
        int cardVersion = vo.getCardVersion();

        // Hiding does not inflate.
        if(cardVersion == -14 || cardVersion ==-12 || cardVersion ==-13){
            View view = getActionItemView(false);
            if(view != null){
                view.setVisibility(View.GONE);
            }
            return;
        }

        String msgType = vo.getMessageType();
        String fromId = vo.getFromUserId();
        // Only the special categories use the two-button row; others hide it.
        if (isSpecialCategory(msgType)) {
            // obtainActionItemHolder returns a holder only while the action item is visible, so an
            // existing item is made visible first.
            if (actionItemView != null) {
                actionItemView.setVisibility(View.VISIBLE);
            }
            // Inflates the row if needed and returns its holder.
            ActionItemHolder holder = obtainActionItemHolder(true);
            if (holder == null) {
                return;
            }
            // Both buttons and spacers start hidden; each category shows what it needs.
            holder.setVisible(R.id.action_item, true);
            holder.setVisible(R.id.key_action_one, false);
            holder.setVisible(R.id.key_action_two, false);
            holder.setVisible(R.id.holderView1, false);
            holder.setVisible(R.id.holderView2, false);
            // Both buttons carry the message and the same listener.
            holder.setData(R.id.key_action_one, vo);
            holder.setData(R.id.key_action_two, vo);
            holder.setClickListener(R.id.key_action_one, listener);
            holder.setClickListener(R.id.key_action_two, listener);

            // 1040: the creator or an admin sees the sign-in detail; others get no row.
            if ("1040".equals(msgType)) { // 会议签到
                if (!currentUserId.equals(fromId) && !isAdmin) {
                    holder.setVisible(R.id.action_item, false);
                } else {
                    holder.setText(R.id.key_action_one, R.string.meeting_sign_in_detail);
                    holder.setVisible(R.id.key_action_one, true);
                    // The tag marks the button for the second action.
                    holder.setTag(R.id.key_action_one, R.id.action2, true);
                }

            } else if ("1007".equals(msgType)) {
                // 1007 reads an includeSelf flag from the extra JSON.
                String content = vo.getExtraJson();
                boolean canAnswer = true;
                int anonymous = 0;
                if (StringUtils.isNotEmpty(content)) {
                    JsonElement jsonElement = JsonParser2.parseJson(content);
                    if (jsonElement != null) {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        // includeSelf equal to the YES flag sets the flag to 1.
                        if (JsonParser2.hasMember(jsonObject, "includeSelf")) {
                            int includeSelf = jsonObject.get("includeSelf").getAsInt();
                            // Only the YES value counts.
                            if (includeSelf == Constants.AnswerFlags.YES.intValue()) {
                                anonymous = 1;
                            }
                        }
                    }
                }
                // The questionnaire comes from the content; a missing or unparsable one hides the
                // row.
                content = vo.getContent();
                if (StringUtils.isEmpty(content)) {
                    holder.setVisible(R.id.action_item, false);
                    return;
                }
                QuestionInfo.Questionnaire que = QuestionInfo.Questionnaire.fromJson(content);
                if (que == null) {
                    holder.setVisible(R.id.action_item, false);
                    return;
                }
                // The deadline is parsed when present.
                String deadline = que.getDeadline();
                Date deadlineDate = null;
                if (!StringUtils.isEmpty(deadline)) {
                    deadlineDate = DateUtils.parseDate(context, deadline);
                }

                // The status is compared with the YES flag to know whether the user answered.
                int status = vo.getStatus();
                boolean canView;
                // The creator and admins can always view results; others only after answering.
                if (vo.getFromUserId().equals(currentUserId) || isAdmin) {
                    canView = true;
                } else  if (status == Constants.AnswerFlags.YES.intValue()) {
                    canView = true;
                } else {
                    canView = false;
                }
                // The view button follows that rule.
                holder.setVisible(R.id.key_action_one, canView);

                holder.setText(R.id.key_action_one, R.string.view_answer_question_result_title);

                boolean ret;
                // The creator may answer only when includeSelf was YES, before the deadline,
                // without having answered.
                if (vo.getFromUserId().equals(currentUserId)) {
                    ret = (anonymous != 0)
                            && (status != Constants.AnswerFlags.YES.intValue())
                            && (deadlineDate != null) && (deadlineDate.after(new Date()));
                } else {
                    // Others may answer before the deadline when they have not yet answered.
                    ret = (status != Constants.AnswerFlags.YES.intValue())
                            && (deadlineDate != null) && (deadlineDate.after(new Date()));
                }
                holder.setVisible(R.id.key_action_two, ret);
                // The spacer shows only when both buttons show.
                holder.setVisible(R.id.holderView1, ret && canView && canAnswer);
                holder.setText(R.id.key_action_two, R.string.jon_answer_question_title);
                return;
            } else if ("1042".equals(msgType)) {
                // 1042 keeps its questionnaire in the extra JSON.
                String content = vo.getExtraJson();
                if (StringUtils.isEmpty(content)) {
                    holder.setVisible(R.id.action_item, false);
                    return;
                }
                QuestionInfo.Questionnaire que = QuestionInfo.Questionnaire.fromJson(content);
                if (que == null) {
                    holder.setVisible(R.id.action_item, false);
                    return;
                }
                String deadline = que.getDeadline();
                Date deadlineDate = null;
                if (!StringUtils.isEmpty(deadline)) {
                    deadlineDate = DateUtils.parseDate(context, deadline);
                }

                // Same view rule as 1007.
                boolean canView;
                if (vo.getFromUserId().equals(currentUserId) || isAdmin) {
                    canView = true;
                } else if (vo.getStatus() == Constants.AnswerFlags.YES.intValue()) {
                    canView = true;
                } else {
                    canView = false;
                }

                holder.setVisible(R.id.key_action_one, canView);
                holder.setText(R.id.key_action_one, R.string.praxis_action_detail);

                // Answer button before the deadline when not yet answered.
                boolean ret = (vo.getStatus() != Constants.AnswerFlags.YES.intValue())
                        && (deadlineDate != null) && (deadlineDate.after(new Date()));
                holder.setVisible(R.id.key_action_two, ret);
                holder.setText(R.id.key_action_two, R.string.praxis_start_question);
                // Spacer when both show.
                holder.setVisible(R.id.holderView1, ret && canView);
                return;
            }else if("1192".equals(msgType)) {
                // 1192: a score string marks that evaluation exists.
                boolean hasScore = StringUtils.isNotEmpty(vo.getScore());
                // Admins and the creator see evaluate without a score and always view results.
                if(isAdmin || fromId.equals(currentUserId)) {
                    if(!hasScore) {
                        holder.setVisible(R.id.key_action_one, true);
                    	holder.setVisible(R.id.holderView1, true);
                        holder.setText(R.id.key_action_one, R.string.immediately_evaluate_class);
                    }

                    holder.setVisible(R.id.key_action_two, true);
                    holder.setText(R.id.key_action_two, R.string.view_answer_question_result_title);
                    return;
                }else{
                	// Others get one button whose label follows the score.
                	holder.setVisible(R.id.key_action_one, true);
                	holder.setText(R.id.key_action_one, !hasScore?R.string.immediately_evaluate_class:R.string.view_answer_question_result_title);
                	
                }
            } else if("1308".equals(msgType)) {

                // 1308: the card type picks between two score card forms.
                holder.setVisible(R.id.key_action_one, true);
               String as =  vo.getScore();
                // Form A shows detail for score "1", otherwise evaluate.
                if (CardTypeUtil.isScoreCardA(type)){
                     int tie = "1".equals(as)? R.string.action_message_detail:R.string.evaluate_imm;
                     holder.setText(R.id.key_action_one, tie);
                 }else if (CardTypeUtil.isScoreCardB(type)){
                     holder.setText(R.id.key_action_one, R.string.action_message_detail);
                     // The private flag "1" shows the publish button and its spacer.
                     boolean hasPub1 = "1".equals(vo.getPrivateFlag());
                     holder.setVisible(R.id.holderView1, hasPub1);
                     holder.setVisible(R.id.key_action_two, hasPub1);
                     holder.setText(R.id.key_action_two, R.string.make_sure_to_pub);

                 }else {
                    // Other card types hide the row.
                    holder.setVisible(R.id.action_item, false);
                 }
                return;
            }
            // Categories that reach here (1040, 1192 for non-admin) keep only the first button.
            holder.setVisible(R.id.key_action_two, false);
            holder.setVisible(R.id.holderView1, false);
        } else {
            // Other categories hide an existing row.
            ActionItemHolder holder = obtainActionItemHolder(false);
            if (holder != null) {
                holder.setVisible(R.id.action_item, false);
            }
        }
    }


    private ImageView liveSmallIcon;

    private TextView liveValueText;

    public VVisionCardVideoView vvisionVideoView;

    private TextView keyView;

    private View showPositionView;

    private TextView tagText;

    private View keyActionView;

    private ScaleFixedImageView liveIcon;


    public TextView contentText1;

    public TextView sidebarText;

    public ViewStub extraLineStub;

    private ViewStub footerStub;

    private TextView labelText;


    private ViewStub keyActionStub;



    /**
     * 绑定图标：评论回复显示最后一张图片，书籍显示封面
     */
    public void bindIcon(Context context, MessageModel msg, View.OnClickListener clickListener) {
        // Some card layouts have no style icon. Binding is then a no-op.
        ImageView icon = this.styleIcon;
        // The icon field is copied locally; a missing one ends the bind.
        if (icon == null) {
            return;
        }

        // No message hides the icon.
        if (msg == null) {
            icon.setVisibility(View.GONE);
            return;
        }

        String type = msg.getMsgType();
        // 1163 and 1161 show the last attachment as a thumbnail.
        if ("1163".equals(type) || "1161".equals(type)) {
            List<ContentHelper.AttachmentRecord> images = msg.getAttachments();
            if (images != null && !images.isEmpty()) {
                // The last of the attachments.
                ContentHelper.AttachmentRecord image = images.get(images.size() - 1);
                if (image != null) {
                    String path = image.getPath();
                    if (!StringUtils.isEmpty(path)) {
                        // A relative path is turned into a full URL.
                        path = WebUrls.getFullUrl(path);
                    }
                    styleIcon.setVisibility(View.VISIBLE);
                    // The click goes to the listener with the message as tag.
                    if (clickListener != null) {
                        styleIcon.setTag(msg);
                        styleIcon.setOnClickListener(clickListener);
                    }

                    ImageLoader2.displayThumbnail(styleIcon, path);
                    return;
                }
            }
            styleIcon.setVisibility(View.GONE);
            return;
        }
        // 115002 shows the book cover or a default background.
        if ("115002".equals(type)) {
            styleIcon.setVisibility(View.VISIBLE);
            String extra = msg.getExtension();
            // An empty extension gets the default background first.
            if (StringUtils.isEmpty(extra)) {
                styleIcon.setBackgroundResource(R.drawable.bg_book_default);
            }
            // A cover URL shows the cover, otherwise the default.
            BookResp.BookInfo info = BookResp.BookInfo.fromJson(extra);
            if (info != null && !StringUtils.isEmpty(info.getCoverUrl())) {
                styleIcon.setVisibility(View.VISIBLE);
                ImageLoader2.displayImage(styleIcon, info.getCoverUrl(), null, R.drawable.bg_book_default);
            } else {
                styleIcon.setBackgroundResource(R.drawable.bg_book_default);
                styleIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // Other types hide the icon.
            styleIcon.setVisibility(View.GONE);
        }
    }


    public void bindExtraAction(MessageModel msg, View.OnClickListener listener) {
        msg.getMsgType();
    }


    public View obtainKeyActionView(boolean init) {
        if (init && keyActionView == null) {
            ViewStub stub = this.keyActionStub;
            if (stub != null) {
                View view = stub.inflate();
                keyActionView = view.findViewById(R.id.action_item);
                TextView keyText = (TextView) view.findViewById(R.id.key);
            }
        }
        return keyActionView;
    }


    public TextView getSidebarView() {
        return sidebarText;
    }


    public void bindMeetingTime(Context context, MessageModel msg) {
        // The meeting time shows for 1040 with address dates.
        boolean doShow = "1040".equals(msg.getMsgType()) && msg.getAddressDates() != null
                && !msg.getAddressDates().isEmpty();
        if (doShow) {
            MeetingTimeView view = obtainMeetingTimeView(true);
            if (view == null) {
                return;
            }
            // Only the first address date is shown.
            view.setAddressDate(msg.getAddressDates().get(0));
        } else {
            LinearLayout view = obtainMeetingTimeView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }


    public void bindExampleVisibility(MessageModel msg) {
        if (exampleView == null) {
            return;
        }
        // The example mark shows when the status or sub status equals the EXAMPLE constant.
        Integer status = msg.getStatus();
        int vis;
        // The sub status is compared as a string.
        if (!Constants.StatusConstants.EXAMPLE.equals(status)
                && !String.valueOf(Constants.StatusConstants.EXAMPLE).equals(msg.getSubStatus())) {
            vis = View.GONE;
        } else {
            vis = View.VISIBLE;
        }
        exampleView.setVisibility(vis);
    }


    /**
     * 绑定是否折叠
     */
    public void bindFoldAction(MessageModel msg, View.OnClickListener listener) {
        // A folded message shows the fold layout instead of the more button.
        boolean isVisibleFoldLayout = msg.isFolded();
        ViewUtil.setVisible(moreButton, !isVisibleFoldLayout);
        ViewUtil.setVisible(moreFoldLayout, isVisibleFoldLayout);

        if (ViewUtil.isVisible(moreFoldLayout)) {
            // The click goes to the listener only while folded.
            moreFoldLayout.setOnClickListener(isVisibleFoldLayout ? listener : null);
            if (isVisibleFoldLayout) {
                moreFoldLayout.setTag(msg);
            }
        }
    }


    public TextView getColumnNameText() {
        return columnNameText;
    }


    /**
     * Inflates the compact info stub once.
     */
    public CompactInfoView obtainCompactInfoView(boolean init) {
        if (init && compactInfoView == null) {
            ViewStub stub = this.compactViewStub;
            if (stub != null) {
                compactInfoView = (CompactInfoView) stub.inflate();
            }
        }
        return compactInfoView;
    }


    public void bindTimeText(Context context, MessageModel msg) {
        // The time line shows a start time for 1077 content type "2" or an end time for 1039.
        String type = msg.getMsgType();
        String text = null;
        // 1077 looks for the first "start" entry.
        if ("1077".equals(type)) {
            MessageContent content = msg.getMessageContent();
            if (content != null && "2".equals(content.getType())) {
                ArrayList<ContentHelper.ContentEntry> list = msg.getTimeEntries();
                if (list != null && !list.isEmpty()) {
                    // Only the first entry of the kind is read, even when its time is 0.
                    for (ContentHelper.ContentEntry entry : list) {
                        if ("start".equals(entry.getType())) {
                            long t = entry.getTime();
                            if (t > 0) {
                                text = context.getString(R.string.vr_class_start_time,
                                        DateUtils.formatDateTime(context, new Date(t)));
                            }
                            // A zero time leaves no text and ends the search.
                            break;
                        }
                    }
                }
            }
        } else if ("1039".equals(type)) {
            // 1039 looks for the first "end" entry.
            ArrayList<ContentHelper.ContentEntry> list = msg.getTimeEntries();
            if (list != null && !list.isEmpty()) {
                for (ContentHelper.ContentEntry entry : list) {
                    if ("end".equals(entry.getType())) {
                        long t = entry.getTime();
                        if (t > 0) {
                            text = context.getString(R.string.publish_task_time_fmt,
                                    DateUtils.formatDate(context, new Date(t)));
                        }
                        break;
                    }
                }
            }
        }

        if (text != null) {
            // obtainStyleDescText returns summaryText's view when the layout has
            // R.id.style_content.
            TextView textView = obtainStyleDescText(true);
            if (textView == null) {
                return;
            }
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            textView.setTag(msg);
        } else {
            TextView textView = obtainStyleDescText(false);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 绑定位置信息，只显示第一个位置
     */
    public void bindShowPosition(MessageModel msg, View.OnClickListener listener) {
        // Position types show their first position's name.
        if (Utility.isPositionType(msg.getMsgType())) {
            View view = obtainShowPositionView(true);
            if (view == null) {
                return;
            }
            List<MessageModel.Position> positions = msg.getPositions();
            if (positions == null || positions.isEmpty()) {
                view.setVisibility(View.GONE);
                return;
            }
            // A null first position hides the part.
            MessageModel.Position position = positions.get(0);
            if (position == null) {
                view.setVisibility(View.GONE);
                return;
            }
            // The position item carries the position as tag.
            View item = view.findViewById(R.id.show_position_item);
            item.setTag(position);
            item.setOnClickListener(listener);
            TextView title = (TextView) view.findViewById(R.id.title);
            view.setVisibility(View.VISIBLE);
            title.setText(StringUtils.nullToEmpty(position.getName()));
        } else {
            View view = obtainShowPositionView(false);
            if (view == null) {
                return;
            }
            view.setVisibility(View.GONE);
        }
    }


    public boolean isQuestionJoined(MessageModel msg) {
        // True when the question JSON parses and its join flag is set.
        String json14 = msg.getQuestionJson();
        if (StringUtils.isEmpty(json14)) {
            return false;
        }
        QuestionInfo.Questionnaire token = QuestionInfo.Questionnaire.fromJson(json14);
        // A failed parse counts as not joined.
        return token != null && token.isJoinFlag();
    }


    public TextView getExampleText() {
        // Assumes the example view is a TextView.
        return (TextView) exampleView;
    }


    public ShowCardGridLayout obtainGridLayout(boolean init) {
        if (init) {
            ViewStub stub = gridLayoutStub;
            if (stub != null && gridLayout == null) {
                // Inflates once; the grid is found inside the inflated root.
                gridLayout = (ShowCardGridLayout) stub.inflate().findViewById(R.id.grid_layout);
            }
        }
        return gridLayout;
    }


    public void bindReviewCount(Context context, MessageModel msg) {
        TextView view = reviewCountText;
        if (view == null) {
            return;
        }
        // Zero reviews hide the count.
        view.setVisibility(msg.getReviewCount() == 0 ? View.GONE : View.VISIBLE);
        reviewCountText.setText(formatCount(context, msg.getReviewCount()));
    }


    public void bindCompactInfo(MessageModel model) {
        // 1037 shows compact info.
        if (model != null && "1037".equals(model.getMsgType())) {
            CompactInfoView extraView = obtainCompactInfoView(true);
            if (extraView != null) {
                extraView.setCompactInfo(model);
            }
        } else {
            LinearLayout extraView = obtainCompactInfoView(false);
            if (extraView != null) {
                extraView.setVisibility(View.GONE);
            }
        }
    }


    public View getRootView() {
        return rootView;
    }


    public ImagesView obtainImagesView(boolean init) {
        if (init && imagesView == null) {
            ViewStub stub = this.imagesStub;
            if (stub != null) {
                imagesView = (ImagesView) stub.inflate();
            }
        }
        return imagesView;
    }


    /**
     * 显示来源，部分消息类型不显示
     */
    public void bindSource(Context context, MessageModel msg) {
        if (sourceView == null) {
            return;
        }
        String sourceType = msg.getSource();
        // A source that is empty or "0" hides the line.
        if (!StringUtils.isEmpty(sourceType) && !"0".equals(sourceType)) {
            String type = msg.getMsgType();
            // These types never show a source.
            if (!StringUtils.isEmpty(type) && ("1123".equals(type) || "1073".equals(type) || "1269".equals(type)
                    || "1151".equals(type) || "1043".equals(type) || "1156".equals(type)
                    || "1072".equals(type) || "1069".equals(type) || "1047".equals(type)
                    || "1002".equals(type) || "1031".equals(type) || "1074".equals(type))) {
                sourceView.setVisibility(View.GONE);
                return;
            }
            sourceView.setText(context.getString(R.string.card_message_list_source_fmt));
            sourceView.setVisibility(View.VISIBLE);
        } else {
            sourceView.setVisibility(View.GONE);
        }
    }


    public void bindEncourage(MessageModel msg) {
        String type = msg.getMsgType();
        // The encouragement shows for the listed types when canShowEncourage holds.
        boolean doShow = ("1005".equals(type) || "126401".equals(type) || "114401".equals(type)
                || "1107".equals(type) || "1097".equals(type)) && canShowEncourage(msg);
        // The view is inflated and hidden on every bind, then shown when qualified.
        MultipleEncourageView encourageView = obtainEncourageView(true);
        ViewUtil.hide(encourageView);
        if (doShow) {
            // No category leaves it hidden.
            CategoryResp.Category category = getCategory(msg);
            if (category == null) {
                return;
            }
            // A category without sub data counts as one entry.
            List<CategoryResp.Category> cs = category.getDatas();
            if (cs == null || cs.isEmpty()) {
                cs = new ArrayList<>();
                cs.add(category);
            }
            if (Utility.isNotEmpty((Collection) cs)) {
                ViewUtil.show(encourageView);
                encourageView.setData(category);
            }
        }
    }


    public TextView getExtraText() {
        return extraText;
    }


    public FlowLayout obtainKeywordLayout(boolean init) {
        if (init && keywordLayout == null) {
            ViewStub stub = this.keyWordStub;
            if (stub != null) {
                keywordLayout = (FlowLayout) stub.inflate().findViewById(R.id.key_word_view);
            }
        }
        return keywordLayout;
    }


    public void bindViewCount(Context context, MessageModel msg) {
        TextView view = viewCountText;
        if (view == null) {
            return;
        }
        // The view count through formatCount.
        view.setText(formatCount(context, msg.getViewCount()));
    }


    public void bindTitle(MessageModel msg) {
        // Send status -14 shows the failed mark instead of the time; the resend text stays hidden
        // either way.
        if (msg.getSendStatus() == -14) {
            failedText.setVisibility(View.VISIBLE);
            resendText.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
        } else {
            failedText.setVisibility(View.GONE);
            resendText.setVisibility(View.GONE);
            timeView.setVisibility(View.VISIBLE);
        }
    }


    public View obtainCardLiveView(boolean init) {
        if (init && cardLiveView == null) {
            ViewStub stub = this.cardLiveStub;
            if (stub != null) {
                cardLiveView = stub.inflate();
                // Each live view is kept under two field names.
                liveIconImage = liveIcon = (ScaleFixedImageView) cardLiveView.findViewById(R.id.live_icon);
                liveStatusIcon = liveSmallIcon = (ImageView) cardLiveView.findViewById(R.id.live_small_icon);
                liveStatusText = liveValueText = (TextView) cardLiveView.findViewById(R.id.live_value);
            }
        }
        return cardLiveView;
    }


    public TextView getNameText() {
        return nameText;
    }


    /**
     * 绑定范围
     */
    public void bindScreenRange(MessageModel msg) {
        String type = msg.getMsgType();
        // Only 1051 and 1292 show the screen range.
        boolean doDisplay = "1051".equals(type) || "1292".equals(type);
        // Passing doDisplay as init inflates only for those types.
        TextView z = obtainScreenRangeText(doDisplay);
        if (z == null) {
            return;
        }
        if (doDisplay) {
            z.setVisibility(View.VISIBLE);
            String extraId = msg.getExtension();
            if (!StringUtils.isEmpty(extraId)) {
                MessageContent content = MessageContent.fromJson(extraId);
                if (content != null && !StringUtils.isEmpty(content.getScreenRange())) {
                    z.setVisibility(View.VISIBLE);
                    z.setText(StringUtils.nullToEmpty(content.getScreenRange()));
                    return;
                }
            }
        }
        z.setVisibility(View.GONE);
    }


    public TextView getReviewCountText() {
        return reviewCountText;
    }


    public ActionItemHolder obtainActionItemHolder(boolean init) {
        // Inflates the action stub only while actionItemView is null, and stores a holder as the
        // item's tag.
        if (init && actionItemView == null) {
            ViewStub stub = actionItemStub;
            if (stub != null) {
                actionItemView = stub.inflate().findViewById(R.id.action_item);
                ActionItemHolder holder = new ActionItemHolder(actionItemView);
                // The holder is found again through this tag.
                actionItemView.setTag(R.id.action_item, holder);
            }
        }
        // The holder is returned only while the item is visible; when getActionItemView inflated
        // the item, no holder is tagged and null returns.
        if (ViewUtil.isVisible(actionItemView)) {
            return (ActionItemHolder) actionItemView.getTag(R.id.action_item);
        }
        return null;
    }


    public void bindAttendanceDetail(MessageModel msg) {
        // The attendance view is inflated for every message.
        ShowAttendanceDetailView view = obtainAttendanceDetailView(true);
        // Only 132501 shows it.
        if ("132501".equals(msg.getMsgType())) {
            ViewUtil.show(view);
            if (ViewUtil.isVisible(view)) {
                view.setAttendanceData(msg);
            }
        } else {
            ViewUtil.gone(view);
        }
    }


    public MultipleEncourageView obtainEncourageView(boolean init) {
        if (init && encourageView == null) {
            ViewStub stub = encourageStub;
            if (stub != null) {
                encourageView = (MultipleEncourageView) stub.inflate();
            }
        }
        return encourageView;
    }


    public void bindSubFromWhere(MessageModel msg) {
        // Only 130201 shows the from text.
        if ("130201".equals(msg.getMsgType())) {
            ViewUtil.show(subFromWhereText);
            subFromWhereText.setText(msg.getFromText());
        } else {
            ViewUtil.gone(subFromWhereText);
        }
    }


    public PraiseShowView obtainPraiseView(boolean init) {
        if (init && praiseView == null) {
            ViewStub stub = this.praiseStub;
            if (stub != null) {
                praiseView = (PraiseShowView) stub.inflate();
            }
        }
        return praiseView;
    }


    public void bindFooter(MessageModel msg) {
        int status = msg.getSendStatus();
        // Statuses -14, -12 and -13 hide the video card.
        if (status != -14 && status != -12 && status != -13) {
            String type = msg.getMsgType();
            // These types show the v-vision video.
            boolean visible = "128002".equals(type) || "128001".equals(type) || "1293".equals(type)
                    || "1304".equals(type) || "131301".equals(type) || "131201".equals(type);
            if (visible) {
                VVisionCardVideoView view = obtainVVisionCardVideoView(true);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    view.bindData(msg, msg.getVideoData());
                }
            } else {
                View view = obtainVVisionCardVideoView(false);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            return;
        }
        View view = obtainVVisionCardVideoView(false);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }


    public TextView obtainStyleDescText(boolean init) {
        if (init && styleDescText == null) {
            // The stub inflates into the style text only when the layout has no
            // R.id.style_content.
            ViewStub stub = prevContentStub;
            if (stub != null) {
                styleDescText = (TextView) stub.inflate();
            }
        }
        return styleDescText;
    }


    /**
     * @param model The message model.
     * @return 如果点击列表项是有响应效果的，返回true。否则返回false。
     */
    public boolean isDisplayable(MessageModel model) {
        String type = model.getMsgType();
        return !"1011".equals(type) && !"1016".equals(type);
    }


    public QuestionView obtainQuestionView(boolean init) {
        if (init && questionView == null) {
            ViewStub stub = questionStub;
            if (stub != null) {
                questionView = (QuestionView) stub.inflate();
            }
        }
        return questionView;
    }


    public boolean bindNameVisibility(MessageModel msg) {
        msg.getMsgType();
        // Types 1011 and 1016 hide the name line and return true.
        if (isDisplayable(msg)) {
            nameText.setVisibility(View.VISIBLE);
            return false;
        }
        nameText.setVisibility(View.INVISIBLE);
        return true;
    }


    public ReturnView obtainReturnView(boolean init) {
        if (init && returnView == null) {
            ViewStub stub = returnStub;
            if (stub != null) {
                returnView = (ReturnView) stub.inflate();
            }
        }
        return returnView;
    }


    public TextView obtainScreenRangeText(boolean init) {
        if (init && screenRangeText == null) {
            ViewStub stub = this.screenRangeStub;
            if (stub != null) {
                screenRangeText = (TextView) stub.inflate().findViewById(R.id.v_screen_rang_text);
            }
        }
        return screenRangeText;
    }


    public ShowAttendanceDetailView obtainAttendanceDetailView(boolean init) {
        if (init && attendanceDetailView == null) {
            ViewStub stub = attendanceDetailStub;
            if (stub != null) {
                attendanceDetailView = (ShowAttendanceDetailView) stub.inflate();
            }
        }
        return attendanceDetailView;
    }


    public View obtainShowPositionView(boolean init) {
        if (init && showPositionView == null) {
            ViewStub stub = vShowPositionStub;
            if (stub != null) {
                showPositionView = stub.inflate();
            }
        }
        return showPositionView;
    }


    public TextView obtainKeyText(boolean init) {
        // Shares the guard with obtainActionSignView so the sign stub is inflated once.
        if (init && actionSignView == null) {
            ViewStub stub = actionSignStub;
            if (stub != null) {
                View view = stub.inflate();
                signActionItemView = actionSignView = view.findViewById(R.id.action_item);
                keyView = (TextView) view.findViewById(R.id.key);
            }
        }
        return keyView;
    }


    public View obtainActionSignView(boolean init) {
        // Inflates the sign stub once and keeps the action item and its key text.
        if (init && actionSignView == null) {
            ViewStub stub = actionSignStub;
            if (stub != null) {
                View view = stub.inflate();
                signActionItemView = actionSignView = view.findViewById(R.id.action_item);
                keyView = (TextView) view.findViewById(R.id.key);
            }
        }
        return actionSignView;
    }


    public SingleImageView obtainSingleImageView(boolean init) {
        if (init && singleImageView == null) {
            ViewStub stub = this.singleImageStub;
            if (stub != null) {
                singleImageView = (SingleImageView) stub.inflate();
            }
        }
        return singleImageView;
    }


    public TaskTimeView obtainTaskTimeView(boolean init) {
        if (init && taskTimeView == null) {
            ViewStub stub = this.taskTimeStub;
            if (stub != null) {
                taskTimeView = (TaskTimeView) stub.inflate();
            }
        }
        return taskTimeView;
    }


    public MeetingTimeView obtainMeetingTimeView(boolean init) {
        if (init && meetingTimeView == null) {
            ViewStub stub = this.meetingTimeStub;
            if (stub != null) {
                meetingTimeView = (MeetingTimeView) stub.inflate();
            }
        }
        return meetingTimeView;
    }


    public VVisionCardVideoView obtainVVisionCardVideoView(boolean init) {
        if (init && vvisionVideoView == null) {
            ViewStub stub = this.vvisionVideoStub;
            if (stub != null) {
                vvisionVideoView = (VVisionCardVideoView) stub.inflate().findViewById(R.id.vvision_video_view);
            }
        }
        return vvisionVideoView;
    }


    public VideoView obtainVideoView(boolean init) {
        if (init && videoView == null) {
            ViewStub stub = videoStub;
            if (stub != null) {
                videoView = (VideoView) stub.inflate();
            }
        }
        return videoView;
    }


    public void setExpanded(boolean expanded) {
        // Must be set before the binds that read it.
        this.expanded = expanded;
    }


    /**
     * The status mark of the card is the status image of the bottom bar; it has no stub, so init
     * changes nothing.
     */
    private View getStatusView(boolean init) {
        return statusImage;
    }


    /**
     * An encouragement shows for a message still in place (not failed, deleted or revoked) that
     * carries its category in the extension.
     */
    private boolean canShowEncourage(MessageModel msg) {
        int status = msg.getSendStatus();
        return status != -14 && status != -12 && status != -13 && !StringUtils.isEmpty(msg.getExtension());
    }


    /**
     * The display title is framed (title_fmt_str) for a forwarded message, where it names the
     * original sender.
     */
    private boolean shouldFormatTitle(MessageModel model) {
        String source = model.getSource();
        return !StringUtils.isEmpty(source) && !"0".equals(source);
    }


    /*
     * The forms the official-account detail page (OfficialAccountMessageFragment) binds its message
     * header with. Each puts together the card binders above; the page is the listener of every part.
     */

    /** The header's text line: the sender's name, or the title of an article (1011, 1016). */
    public TextView getSubtitleView() {
        return nameText;
    }

    /** The line under the content: the message's source. */
    public TextView getFooterView() {
        return sourceView;
    }

    /** The content's text view, once the content layout exists. */
    public TextView getContentView() {
        // Null until the content layout was inflated.
        return expandLayout == null ? null : expandLayout.getTextView();
    }

    /** The rows of links of the message (its action items). */
    public LinearLayout getLinksLayout() {
        return actionItemsView;
    }

    /** The article's cover (the header's cover image; a card without one gives null). */
    public ImageView getCoverView() {
        // Searched on each call; a card without the cover gives null.
        return (ImageView) itemView.findViewById(R.id.cover);
    }

    /**
     * The content layout with the page's span listeners: a topic (#...#) goes to onTagClick, an @
     * to onUserClick.
     */
    public ExpandTextLayout getContentLayout(boolean isInflate, ContentLinks.LinkSpanListener.LinkSpanCallback topics,
                                             ContentLinks.LinkSpanListener.LinkSpanCallback users,
                                             ExpandTextLayout.Callback callback, boolean isCollapse, int maxLines,
                                             Context context, String groupNumber) {
        // Adapts the page's span callbacks to the topic and @ listeners.
        return getExpandTextLayout(isInflate, topicListener(topics), atListener(users), callback, isCollapse, maxLines,
                context, groupNumber);
    }

    /** The message's text (bindMessage) with the page's span listeners. */
    public void bindOfficialContent(Fragment f, MessageModel m, Context context, int width,
                                    ContentLinks.LinkSpanListener.LinkSpanCallback topics,
                                    ContentLinks.LinkSpanListener.LinkSpanCallback users,
                                    ExpandTextLayout.ClickCallback clickCallback, ArrayList<String> rememberMsgIds,
                                    String msgType, boolean isImageMemory, View.OnClickListener l, int maxLines,
                                    TextFormatter formatter, String sourceId) {
        bindMessage(f, m, context, width, topicListener(topics), atListener(users), clickCallback, rememberMsgIds,
                msgType, isImageMemory, l, maxLines, formatter, sourceId);
    }

    private static TopicClickSpan.Listeners.OnTopicClickListener topicListener(
            final ContentLinks.LinkSpanListener.LinkSpanCallback callback) {
        // A null callback gives a null listener.
        if (callback == null) {
            return null;
        }
        return new TopicClickSpan.Listeners.OnTopicClickListener() {
            @Override
            public void onTopicClick(View widget, String topic) {
                // The topic goes first, then the widget.
                callback.onTagClick(topic, widget);
            }
        };
    }

    private static AtSpan.AtClickListener atListener(final ContentLinks.LinkSpanListener.LinkSpanCallback callback) {
        if (callback == null) {
            return null;
        }
        return new AtSpan.AtClickListener() {
            @Override
            public void onAtClick(View widget, String userId) {
                // The user id goes through; the second argument is null.
                callback.onUserClick(userId, null);
            }
        };
    }

    /** The source line (when showSource) and the class the message was shown in. */
    public void bindFooter(Context context, MessageModel msg, boolean showSource, String sourceId,
                           View.OnClickListener l) {
        // showSource false hides the source line.
        if (showSource) {
            bindSource(context, msg);
        } else if (sourceView != null) {
            sourceView.setVisibility(View.GONE);
        }
        // The class name is always bound.
        bindClassName(context, msg, sourceId, l);
    }

    /** The category name (a click on it goes to l) and the keywords of the body. */
    public void bindBody(MessageModel msg, String groupType, View.OnClickListener l, ItemView.LinkClickListener link) {
        // Keywords use the group type as card type.
        bindKeyWords(itemView.getContext(), msg, groupType, l);
        bindCategory(msg, l);
    }

    /** The message's links: its action items, a click on one goes to l. */
    public void bindLinks(MessageModel msg, boolean listMode, String userId, View.OnClickListener l, boolean isAdmin,
                          ItemView.LinkClickListener link) {
        // No view caches are passed.
        bindActionItems(msg, null, l);
    }

    /** The article's cover: the first of its images, hidden for a message without any. */
    public void bindCover(MessageModel msg, String groupType, View.OnClickListener l) {
        ImageView cover = getCoverView();
        if (cover == null) {
            return;
        }
        // Images, or photos when there are none.
        ArrayList<ContentHelper.AttachmentRecord> images = msg.getImages();
        if (images == null || images.isEmpty()) {
            images = msg.getPhotos();
        }
        // The first record's remote URL becomes the cover.
        String url = images == null || images.isEmpty() ? null : images.get(0).getRemoteUrl();
        if (StringUtils.isEmpty(url)) {
            cover.setVisibility(View.GONE);
            return;
        }
        cover.setVisibility(View.VISIBLE);
        cover.setTag(msg);
        cover.setOnClickListener(l);
        ImageLoader2.displayImage(cover, url);
    }

    /** The sender: avatar and the group and category names the message came from. */
    public <L extends AvatarUrlResolver & GroupNameSpan.OnGroupNameClickListener & CategoryNameSpan.ModelClickListener>
    void bindSender(Context context, String groupType, MessageModel msg, L l) {
        // One object serves as resolver and both span listeners.
        bindAvatar(msg, groupType, l);
        bindNameSpans(msg, groupType, l, l);
    }

    /** The keywords (tags) of the message. */
    public void bindTags(Context context, MessageModel msg) {
        // A null card type shows keywords for 1181.
        bindKeyWords(context, msg, null, null);
    }

    /** The places of the message (sign-ins, visits). */
    public void bindLocation(Context context, MessageModel msg) {
        // Positions only; the context is not read.
        bindPositions(msg);
    }

    /** The approval state and actions; an admin may revise. */
    public void bindApproval(MessageModel msg, String groupType, ApprovalView.ApprovalCallback callback, boolean isAdmin) {
        // isAdmin becomes the revise flag; no click listener is given.
        bindApproval(msg, isAdmin, msg.getTitle(), callback, false, null);
    }

    /** The v-show title line. */
    public void bindTitleText(MessageModel msg) {
        // The cast picks bindTitle(MessageModel, String).
        bindTitle(msg, (String) null);
    }

    /** The category name; a click on it goes to l. */
    public void bindCategory(MessageModel msg, View.OnClickListener l) {
        // Category name with no class and not admin.
        bindSubtitle(msg, null, l, false);
    }

    /** The score state of the message. */
    public void bindScore(MessageModel msg) {
        // Binds the alms status.
        bindAlmsStatus(itemView.getContext(), msg);
    }

    /** The sign-in date of a meeting. */
    public void bindSign(MessageModel msg) {
        // Binds the meeting time.
        bindMeetingTime(itemView.getContext(), msg);
    }

    /**
     * The attachments, with the page as value getter, click and progress listener, and the videos
     * among them.
     */
    public <L extends AttachmentsView.ValueGetter<?> & AttachmentsView.AttachmentActionListener
            & AttachmentsView.AttachmentListener & VideoView.VideoListener>
    void bindAttachments(Context context, MessageModel msg, L l) {
        // The action listener must be set before bindAttachments.
        ArrayList<ContentHelper.AttachmentRecord> records = msg.getAttachments();
        // Inflates only when there are records.
        AttachmentsView view = getAttachmentsView(records != null && !records.isEmpty(), null);
        if (view != null) {
            view.setActionListener(l);
        }
        // imgPb false, so videos are not split off.
        bindAttachments(msg, l, null, l, false, l, null);
    }

    /** The grid of the message's photos. */
    public void bindImageGrid(MessageModel msg, boolean loadThumb, ImagesView.ImagesClickListener listener,
                              ArrayList<String> failedUrls,
                              com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadingListener,
                              com.nostra13.universalimageloader.core.listener.ImageLoadingListener thumbListener) {
        // loadThumb becomes showPlayIcon, and the failed URLs serve as both lists.
        bindImages(msg, listener, loadThumb ? thumbListener : loadingListener, failedUrls, loadThumb, failedUrls);
    }

    /**
     * The replies of the detail page (MessageModel.getReplies), each followed by its sub-replies;
     * names and texts come from the page's ReplyCallback.
     */
    public void bindReplies(MessageModel msg, final ReplyListView.ReplyCallback<MessageModel.ReplyInfo> callback,
                            ArrayList<View> caches, ReplyListView.ReplyListener longClickListener, boolean isSupportReply,
                            com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadingListener,
                            String userId) {
        // Each reply is followed by its sub-replies: A with a1, a2, then B gives A, a1, a2, B.
        ArrayList<MessageModel.ReplyInfo> replies = new ArrayList<MessageModel.ReplyInfo>();
        if (msg.getReplies() != null) {
            for (MessageModel.ReplyInfo reply : msg.getReplies()) {
                replies.add(reply);
                // Sub-replies come from the page's callback.
                List subReplies = callback.getSubReplies(reply);
                if (subReplies != null) {
                    for (Object sub : subReplies) {
                        replies.add((MessageModel.ReplyInfo) sub);
                    }
                }
            }
        }
        // Unsupported or empty: cleared and hidden.
        if (!isSupportReply || replies.isEmpty()) {
            ReplyListView view = getReplyListView(false, (HashMap<String, ArrayList<View>>) null);
            if (view != null) {
                view.setData(null, null);
                view.setVisibility(View.GONE);
            }
            return;
        }
        // No view caches.
        ReplyListView view = getReplyListView(true, (HashMap<String, ArrayList<View>>) null);
        if (view == null) {
            return;
        }
        // The value getter adapts each reply to the callback.
        view.setValueGetter(new ReplyListView.ValueGetter() {
            @Override
            public String getUserId(Object reply) {
                return ((MessageModel.ReplyInfo) reply).getUserId();
            }

            @Override
            public String getUserName(Object reply) {
                return callback.getReplyUserName((MessageModel.ReplyInfo) reply);
            }

            @Override
            public String getReplyToName(Object reply) {
                return callback.getReplyToName((MessageModel.ReplyInfo) reply);
            }

            @Override
            public CharSequence getContent(Object reply) {
                return callback.getReplyContent((MessageModel.ReplyInfo) reply);
            }
        });
        // Clicks go to the callback.
        view.setOnClickListener(callback);
        view.setOnItemLongClickListener(longClickListener);
        view.setImageLoadingListener(loadingListener);
        view.setData(msg, replies);
        view.setVisibility(View.VISIBLE);
        if (praiseDivider != null) {
            praiseDivider.setVisibility(View.VISIBLE);
        }
    }

    /** The voice records, with the page as click listener, duration getter and binder. */
    public <L extends MessageAudiosView.ClickListener & MessageAudiosView.ValueGetter<?> & MessageAudiosView.ValueBinder>
    void bindAudios(MessageModel msg, Context context, L l) {
        // Audio is supported; no view caches.
        bindAudios(msg, true, l, null, l, l);
    }

    /** The cards the message links to. */
    public void bindLinkCard(MessageModel msg, ShowCardGridLayout.OnCardClickListener listener,
                             com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadingListener) {
        // No average list.
        bindCardGrid(msg, listener, loadingListener, null);
    }

    /** The video card of the v-show types. */
    public void bindVideo(Context context, MessageModel msg) {
        // Binds the v-vision video.
        bindFooter(msg);
    }

    /** The view and reply counts. */
    public void bindExtra(MessageModel msg, boolean isShow) {
        // Binds the counts.
        bindCounts(msg, isShow);
    }

    /** The users who liked the message. */
    public void bindPraises(MessageModel msg, PraiseShowView.PraiseListener listener,
                            PraiseShowView.PraiseItemListener.PraiseCallback callback, ArrayList<String> userIds,
                            int maxWidth, boolean compact) {
        // Only the praises and listeners are used.
        bindPraise(msg, listener, callback);
    }

    /**
     * The client line of a CRM message: the clientName of its extra data (as formatClientInfo reads
     * it) in R.id.client, tagged with the message; a click goes to l. A card without the line skips it.
     */
    public void bindClient(MessageModel msg, View.OnClickListener l) {
        // Cards without the client line skip it.
        View client = itemView.findViewById(R.id.client);
        if (client == null) {
            return;
        }
        String info = null;
        if (!StringUtils.isEmpty(msg.getExtraData())) {
            // Reads clientName from extra data, as formatClientInfo does.
            try {
                JsonObject o = new JsonParser().parse(msg.getExtraData()).getAsJsonObject();
                if (Utility.hasValue(o, "clientName")) {
                    info = o.get("clientName").getAsString();
                }
            } catch (RuntimeException e) {
                info = null;
            }
        }
        // No client name hides the line.
        client.setVisibility(StringUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
        // Only a TextView gets the name.
        if (client instanceof TextView) {
            ((TextView) client).setText(info);
        }
        client.setTag(msg);
        client.setOnClickListener(l);
    }

    /** The business name line (hidden when hide). */
    public void bindBusiness(Context context, MessageModel msg, View.OnClickListener l, boolean hide) {
        // hide becomes show false.
        bindTitle(context, msg, !hide, null, l);
    }

    /** The encouragement (reward) of the message. */
    public void bindReward(MessageModel msg) {
        // Binds the encouragement.
        bindEncourage(msg);
    }

    /** The schedule line: the start or end time of the message. */
    public void bindSchedule(MessageModel msg) {
        // Binds the time text.
        bindTimeText(itemView.getContext(), msg);
    }

    /** The screen range a course video was shown to. */
    public void bindCourse(MessageModel msg) {
        // Binds the screen range.
        bindScreenRange(msg);
    }
}

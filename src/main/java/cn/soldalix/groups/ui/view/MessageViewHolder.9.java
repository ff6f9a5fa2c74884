package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.MultipleEncourageView;
import cn.soldalix.groups.ui.adapter.ActionItemHolder;
import cn.soldalix.groups.ui.view.keywordview.FlowLayout;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Holds the views of one message card. Most optional sections sit behind ViewStubs and are
 * inflated on first need by the matching obtainXxx(true). obtainXxx(false) returns the view only
 * if it already exists, otherwise null, so hiding a section never inflates it. Fields filled from
 * a stub stay null until that inflate.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {

    public PraiseShowView praiseView;
    private ImageView liveSmallIcon;
    private TextView liveValueText;
    private ShowAttendanceDetailView attendanceDetailView;
    public VVisionCardVideoView vvisionVideoView;
    private TextView styleDescText;
    public ReturnView returnView;
    public QuestionView questionView;
    private View actionSignView;
    private TextView keyView;
    private View showPositionView;
    public View actionItemView;
    private ShowCardGridLayout gridLayout;
    public VideoView videoView;
    private View bottomView;
    private TextView tagText;
    private TaskTimeView taskTimeView;
    public FlowLayout keywordLayout;
    public ExpandTextLayout expandLayout;
    public SingleImageView singleImageView;
    private PlanLogView planLogView;
    private TextView screenRangeText;
    public ImagesView imagesView;
    private CompactInfoView compactInfoView;
    private View keyActionView;
    private MeetingTimeView meetingTimeView;
    private MultipleEncourageView encourageView;
    private boolean expanded;
    private View cardLiveView;
    private ScaleFixedImageView liveIcon;
    public View rootView;
    public View headerView;
    public ImageView avatarImage;
    public TextView nameText;
    public TextView contentText2;
    public TextView failedText;
    public TextView resendText;
    public ViewStub expandTextStub;
    public ViewStub singleImageStub;
    public ViewStub imagesStub;
    public RatingBar ratingBar;
    public ImageView iconImage;
    public TextView contentText1;
    public ImageButton actionButton;
    public TextView extraText;
    public TextView dateView;
    public TextView replyCountText;
    public ImageButton actionButton2;
    public ViewStub praiseStub;
    public ViewStub extraStub;
    public ViewStub returnStub;
    public ViewStub questionStub;
    public TextView sidebarText;
    public ViewStub actionItemStub;
    public ViewStub extraLineStub;
    public ViewStub videoStub;
    public TextView sourceView;
    public TextView columnNameText;
    private ViewStub compactViewStub;
    private ViewStub meetingTimeStub;
    private ViewStub cardLiveStub;
    private ViewStub prevContentStub;
    private ViewStub actionSignStub;
    private ViewStub vShowPositionStub;
    private TextView viewCountText;
    private TextView reviewCountText;
    private ViewStub gridLayoutStub;
    private ViewStub footerStub;
    private ViewStub taskTimeStub;
    private ImageView arrowIcon;
    private TextView labelText;
    public ViewStub keywordStub;
    private ViewStub screenRangeStub;
    private ViewStub keyActionStub;
    private ViewStub secondaryStub;
    private View moreFoldLayout;
    private final ViewStub vvisionVideoStub;
    private View exampleView;
    private final TextView subFromWhereText;
    private final ViewStub attendanceDetailStub;

    /**
     * 绑定图标：评论回复显示最后一张图片，书籍显示封面
     */
    public void bindIcon(Context context, MessageModel msg, View.OnClickListener clickListener) {
        // Some card layouts have no arrow icon. Binding is then a no-op.
        ImageView icon = this.arrowIcon;
        if (icon == null) {
            return;
        }

        if (msg == null) {
            icon.setVisibility(View.GONE);
            return;
        }

        String type = msg.getMsgType();
        if ("1163".equals(type) || "1161".equals(type)) {
            List<ContentHelper.AttachmentRecord> images = msg.getAttachments();
            if (images != null && !images.isEmpty()) {
                // Comment replies (1163, 1161) show the last attachment in the list.
                ContentHelper.AttachmentRecord image = images.get(images.size() - 1);
                if (image != null) {
                    String path = image.getPath();
                    // Only a non-empty path is expanded to a full URL. An empty path goes to the
                    // loader as is.
                    if (!StringUtils.isEmpty(path)) {
                        path = WebUrls.getFullUrl(path);
                    }
                    arrowIcon.setVisibility(View.VISIBLE);
                    if (clickListener != null) {
                        // The tag carries the message so one shared listener can tell which card
                        // was clicked.
                        arrowIcon.setTag(msg);
                        arrowIcon.setOnClickListener(clickListener);
                    }

                    ImageLoader2.displayThumbnail(arrowIcon, path);
                    return;
                }
            }
            arrowIcon.setVisibility(View.GONE);
            return;
        }
        if ("115002".equals(type)) {
            arrowIcon.setVisibility(View.VISIBLE);
            String extra = msg.getExtension();
            if (StringUtils.isEmpty(extra)) {
                arrowIcon.setBackgroundResource(R.drawable.bg_book_default);
            }
            // Book messages (115002) take the cover URL from the extension JSON. With no cover,
            // the default book background is used and the icon stays visible.
            BookResp.BookInfo info = BookResp.BookInfo.fromJson(extra);
            if (info != null && !StringUtils.isEmpty(info.getCoverUrl())) {
                arrowIcon.setVisibility(View.VISIBLE);
                ImageLoader2.displayImage(arrowIcon, info.getCoverUrl(), null, R.drawable.bg_book_default);
            } else {
                arrowIcon.setBackgroundResource(R.drawable.bg_book_default);
                arrowIcon.setVisibility(View.VISIBLE);
            }
        } else {
            arrowIcon.setVisibility(View.GONE);
        }
    }

    public void bindExtraAction(MessageModel msg, View.OnClickListener listener) {
        msg.getMsgType();
    }

    /**
     * The returned view is the R.id.action_item child of the inflated layout, not the layout root.
     */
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

    /**
     * Meeting messages (1040) show only the first address date. Any others are not displayed.
     */
    public void bindMeetingTime(Context context, MessageModel msg) {
        boolean doShow = "1040".equals(msg.getMsgType()) && msg.getAddressDates() != null
                && !msg.getAddressDates().isEmpty();
        if (doShow) {
            MeetingTimeView view = obtainMeetingTimeView(true);
            if (view == null) {
                return;
            }
            view.setAddressDate((MessageModel.AddressDate) msg.getAddressDates().get(0));
        } else {
            LinearLayout view = obtainMeetingTimeView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A card counts as an example when either its status or its sub-status equals EXAMPLE. It is
     * hidden only when both differ.
     */
    public void bindExampleVisibility(MessageModel msg) {
        if (exampleView == null) {
            return;
        }
        Integer status = msg.getStatus();
        int vis;
        if (!Constants.StatusConstants.EXAMPLE.equals(status)
                && Constants.StatusConstants.EXAMPLE.intValue() != msg.getSubStatus()) {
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
        // On a folded message the "more" fold layout replaces the second action button. At most
        // one of the two is visible.
        boolean isVisibleFoldLayout = msg.isFolded();
        ViewUtil.setVisible(actionButton2, !isVisibleFoldLayout);
        ViewUtil.setVisible(moreFoldLayout, isVisibleFoldLayout);

        if (ViewUtil.isVisible(moreFoldLayout)) {
            // The listener and tag are attached only while the fold layout is shown.
            moreFoldLayout.setOnClickListener(isVisibleFoldLayout ? listener : null);
            if (isVisibleFoldLayout) {
                moreFoldLayout.setTag(msg);
            }
        }
    }

    public TextView getColumnNameText() {
        return columnNameText;
    }

    public CompactInfoView obtainCompactInfoView(boolean init) {
        if (init && compactInfoView == null) {
            ViewStub stub = this.compactViewStub;
            if (stub != null) {
                compactInfoView = (CompactInfoView) stub.inflate();
            }
        }
        return compactInfoView;
    }

    /**
     * Only types 1077 (with content type "2") and 1039 get a time line. 1077 shows the start time
     * with date and time. 1039 shows the end as a date only.
     */
    public void bindTimeText(Context context, MessageModel msg) {
        String type = msg.getMsgType();
        String text = null;
        if ("1077".equals(type)) {
            MessageContent content = msg.getMessageContent();
            if (content != null && "2".equals(content.getType())) {
                ArrayList<ContentHelper.ContentEntry> list = msg.getTimeEntries();
                if (list != null && !list.isEmpty()) {
                    for (ContentHelper.ContentEntry entry : list) {
                        if ("start".equals(entry.getType())) {
                            long t = entry.getTime();
                            if (t > 0) {
                                text = context.getString(R.string.vr_class_start_time,
                                        DateUtils.formatDateTime(context, new Date(t)));
                            }
                            // The first "start" entry ends the search even when its time is 0 or
                            // less. In that case no text is shown and later "start" entries are
                            // ignored.
                            break;
                        }
                    }
                }
            }
        } else if ("1039".equals(type)) {
            ArrayList<ContentHelper.ContentEntry> list = msg.getTimeEntries();
            if (list != null && !list.isEmpty()) {
                for (ContentHelper.ContentEntry entry : list) {
                    if ("end".equals(entry.getType())) {
                        long t = entry.getTime();
                        if (t > 0) {
                            text = context.getString(R.string.publish_task_time_fmt,
                                    DateUtils.formatDate(context, new Date(t)));
                        }
                        // Same rule as above for the first "end" entry.
                        break;
                    }
                }
            }
        }

        // The text view is inflated only when there is text to show. Otherwise an existing one is
        // hidden.
        if (text != null) {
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
        // Only the first position is shown. For a position type the view is inflated even if it
        // then ends up hidden for a missing position.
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
            MessageModel.Position position = positions.get(0);
            if (position == null) {
                view.setVisibility(View.GONE);
                return;
            }
            View item = view.findViewById(R.id.show_position_item);
            // The position is the tag so the click listener receives the place that was tapped.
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
        String json14 = msg.getQuestionJson();
        if (StringUtils.isEmpty(json14)) {
            return false;
        }
        // The questionnaire JSON is parsed on every call. An empty or unparsable value counts as
        // not joined.
        QuestionInfo.Questionnaire token = QuestionInfo.Questionnaire.fromJson14(json14);
        return token != null && token.isJoinFlag();
    }

    public TextView getExampleText() {
        return (TextView) exampleView;
    }

    public ShowCardGridLayout obtainGridLayout(boolean init) {
        if (init) {
            ViewStub stub = gridLayoutStub;
            if (stub != null && gridLayout == null) {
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
        // A zero review count hides the view, but the text is still updated.
        view.setVisibility(msg.getReviewCount() == 0 ? View.GONE : View.VISIBLE);
        reviewCountText.setText(formatCount(context, msg.getReviewCount()));
    }

    /**
     * Only type 1037 shows compact info. Other types hide the view without inflating it.
     */
    public void bindCompactInfo(MessageModel model) {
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
        if (!StringUtils.isEmpty(sourceType) && !"0".equals(sourceType)) {
            String type = msg.getMsgType();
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

    /**
     * The encourage view is inflated for every message and hidden first, so a recycled holder
     * never keeps a previous card's encouragement. It is shown only for the listed types, when
     * canShowEncourage allows it and a category parses.
     */
    public void bindEncourage(MessageModel msg) {
        String type = msg.getMsgType();
        boolean doShow = ("1005".equals(type) || "126401".equals(type) || "114401".equals(type)
                || "1107".equals(type) || "1097".equals(type)) && canShowEncourage(msg);
        MultipleEncourageView encourageView = obtainEncourageView(true);
        ViewUtil.hide(encourageView);
        if (doShow) {
            CategoryResp.Category category = parseCategory(msg);
            if (category == null) {
                return;
            }
            List<CategoryResp.Category> cs = category.getDatas();
            // A category with no sub-entries counts as a one-item list of itself, so it is still
            // shown.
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
            ViewStub stub = this.keywordStub;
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
        view.setText(formatCount(context, msg.getViewCount()));
    }

    public void bindTitle(MessageModel msg) {
        // Send status -14 shows the failed label in place of the body. The resend label is hidden
        // in both branches.
        if (msg.getSendStatus() == -14) {
            failedText.setVisibility(View.VISIBLE);
            resendText.setVisibility(View.GONE);
            contentText2.setVisibility(View.GONE);
        } else {
            failedText.setVisibility(View.GONE);
            resendText.setVisibility(View.GONE);
            contentText2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * liveIcon, liveSmallIcon and liveValueText are looked up here, so they stay null until this
     * view is first inflated.
     */
    public View obtainCardLiveView(boolean init) {
        if (init && cardLiveView == null) {
            ViewStub stub = this.cardLiveStub;
            if (stub != null) {
                cardLiveView = stub.inflate();
                liveIcon = (ScaleFixedImageView) cardLiveView.findViewById(R.id.live_icon);
                liveSmallIcon = (ImageView) cardLiveView.findViewById(R.id.live_small_icon);
                liveValueText = (TextView) cardLiveView.findViewById(R.id.live_value);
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
        // Types 1051 and 1292 show the screen range from the extension JSON. With no extension or
        // an empty range the view is hidden. Other types never inflate it.
        String type = msg.getMsgType();
        boolean doDisplay = "1051".equals(type) || "1292".equals(type);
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

    /**
     * The holder is created once and stored as a tag on the action item under R.id.action_item.
     * The return is null whenever that view is not visible, even if it was inflated, so the caller
     * must show the view before asking for the holder.
     */
    public ActionItemHolder obtainActionItemHolder(boolean init) {
        if (init && actionItemView == null) {
            ViewStub stub = actionItemStub;
            if (stub != null) {
                actionItemView = stub.inflate().findViewById(R.id.action_item);
                ActionItemHolder holder = new ActionItemHolder(actionItemView);
                actionItemView.setTag(R.id.action_item, holder);
            }
        }
        if (ViewUtil.isVisible(actionItemView)) {
            return (ActionItemHolder) actionItemView.getTag(R.id.action_item);
        }
        return null;
    }

    /**
     * The attendance view is inflated for every message, even when it is only going to be hidden.
     * Only type 132501 shows it and fills it with the message.
     */
    public void bindAttendanceDetail(MessageModel msg) {
        ShowAttendanceDetailView view = obtainAttendanceDetailView(true);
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
            ViewStub stub = secondaryStub;
            if (stub != null) {
                encourageView = (MultipleEncourageView) stub.inflate();
            }
        }
        return encourageView;
    }

    /**
     * subFromWhereText is set in the constructor and is used here without a null check. Only type
     * 130201 shows it.
     */
    public void bindSubFromWhere(MessageModel msg) {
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

    /**
     * Send statuses -14, -12 and -13 always hide the video card, whatever the type. Otherwise the
     * card is inflated and bound only for the listed types, and only fetched, never inflated, in
     * order to hide it.
     */
    public void bindFooter(MessageModel msg) {
        int status = msg.getSendStatus();
        if (status != -14 && status != -12 && status != -13) {
            String type = msg.getMsgType();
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

    /**
     * Returns true when the name is hidden. INVISIBLE keeps the name's space in the layout so the
     * rest of the row does not shift.
     */
    public boolean bindNameVisibility(MessageModel msg) {
        msg.getMsgType();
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

    /**
     * Shares actionSignStub with obtainActionSignView, and both methods fill actionSignView and
     * keyView. Whichever runs first inflates the stub, and the other then returns the stored
     * field. The guard checks actionSignView, not keyView.
     */
    public TextView obtainKeyText(boolean init) {
        if (init && actionSignView == null) {
            ViewStub stub = actionSignStub;
            if (stub != null) {
                View view = stub.inflate();
                actionSignView = view.findViewById(R.id.action_item);
                keyView = (TextView) view.findViewById(R.id.key);
            }
        }
        return keyView;
    }

    /**
     * See obtainKeyText: the same stub and the same two fields, so a stub is never inflated twice.
     */
    public View obtainActionSignView(boolean init) {
        if (init && actionSignView == null) {
            ViewStub stub = actionSignStub;
            if (stub != null) {
                View view = stub.inflate();
                actionSignView = view.findViewById(R.id.action_item);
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

    /**
     * Only stores the flag. No view is changed here.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * 点击分类名称时，通过 View 上的监听回调
     */
    public static class CategoryNameSpan extends ClickableSpan {
        private MessageModel message;

        public CategoryNameSpan(MessageModel message) {
            this.message = message;
        }

        @Override
        public void onClick(View view) {
            OnCategoryNameClickListener tag =
                    (OnCategoryNameClickListener) view.getTag(R.id.tag_on_category_name_listener);
            if (tag != null) {
                MessageModel msg = message;
                if (msg != null) {
                    tag.onCategoryNameClick(msg);
                }
            }
        }

        /**
         * The empty body skips ClickableSpan's default link color and underline, so the text keeps
         * its normal look.
         */
        @Override
        public void updateDrawState(TextPaint paint) {}

        public interface OnCategoryNameClickListener {
            void onCategoryNameClick(MessageModel msg);
        }
    }

    /**
     * 点击群组名称时，通过 View 上的监听回调
     */
    public static class GroupNameSpan extends ClickableSpan {
        private String groupId;
        private String groupName;

        public GroupNameSpan(String groupId, String groupName) {
            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public void onClick(View view) {
            OnGroupNameClickListener tag =
                    (OnGroupNameClickListener) view.getTag(R.id.tag_on_group_name_listener);
            if (tag != null) {
                tag.onGroupNameClick(groupId, groupName);
            }
        }

        /**
         * Kept empty for the same reason as in CategoryNameSpan: no link styling.
         */
        @Override
        public void updateDrawState(TextPaint paint) {}

        public interface OnGroupNameClickListener {
            void onGroupNameClick(String groupId, String groupName);
        }
    }

    public interface TextFormatter {
        CharSequence format(MessageModel msg, CharSequence text);
    }

    public interface AvatarUrlResolver {
        String[] getTexts(MessageModel model, String suffix);
    }
}

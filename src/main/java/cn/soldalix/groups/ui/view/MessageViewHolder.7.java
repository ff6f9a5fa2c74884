package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import app.core.homework.grade.GradeHelper;
import app.core.homework.recite.ReciteHelper;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupSettings;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.BookAlmsData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.MultipleEncourageView;
import cn.soldalix.groups.utils.ItemView;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ViewUtil;
import java.util.ArrayList;
import java.util.HashMap;

// Holds and binds the views of one message card.
public class MessageViewHolder extends RecyclerView.y {
    public PraiseShowView praiseView;
    private View greetingCardView;
    public AttachmentsView attachmentsView;
    public View actionItemView;
    public TextView keyText;
    private View headerView;
    private TextView tipsText;
    private TaskTimeView taskTimeView;
    public TextView atView;
    private TeacherDesignView teacherDesignView;
    private MultipleEncourageView multipleEncourageView;
    private boolean expanded;
    private View bottomView;
    public View convertView;
    public View divider;
    public ImageView iconImage;
    public View bottomBar;
    public RatingBar ratingBar;
    private final ViewGroup ratingLayout;
    public TextView evaluateText;
    public ImageView statusImage;
    public ImageButton actionButton;
    public TextView nameText;
    public ViewStub atStub;
    public ViewStub attachmentsStub;
    public ViewStub actionItemStub;
    private ViewStub teacherDesignStub;
    private ViewStub greetingCardStub;
    private View praiseDivider;
    private ImageView statusIcon;
    private TextView almsText;
    public View footerView;
    private ViewStub extraStub;
    private final TextView titleText;

    /**
     * Clickable span for a group name; the click goes to the listener stored on the clicked view's
     * tag.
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
            // The listener is read from the widget at click time, so the span holds no reference
            // to it; with no tag set the click does nothing.
            OnGroupNameClickListener groupNameClickListener = (OnGroupNameClickListener) widget.getTag(R.id.tag_on_group_name_listener);
            if (groupNameClickListener != null) {
                groupNameClickListener.onGroupNameClick(groupName, groupId);
            }
        }

        /**
         * Left empty so the span keeps the text's own paint instead of ClickableSpan's default
         * link color and underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }

        public interface OnGroupNameClickListener {

            void onGroupNameClick(String groupName, String groupId);
        }
    }

    /**
     * Shows the audio list when audio is supported and there are audios; otherwise hides an audio
     * view if one exists.
     */
    public void bindAudios(MessageModel message, boolean isSupportAudio, MessageAudiosView.AudioClickListener audioClickListener,
                           ArrayList<View> viewCaches, MessageAudiosView.AudioValueGetter audioValueGetter,
                           MessageAudiosView.AudioValueBinder valueBinder) {

        // 语音
        ArrayList<ContentHelper.AttachmentRecord> showableSounds = message.getAudios();
        // The category check trims the raw id first, so surrounding whitespace still matches;
        // setAudios gets the result as its third argument.
        boolean isOnlineRecord = "1187".equals(StringUtils.normalize(message.getCategoryId()));

        if (isSupportAudio && (showableSounds != null && !showableSounds.isEmpty())) {
            MessageAudiosView messageAudiosView = getMessageAudiosView(true, audioClickListener,
                    viewCaches, audioValueGetter);
            if (messageAudiosView != null) {
                messageAudiosView.setValueBinder(valueBinder);
                // The message id is tagged onto the view so audio callbacks can tell which message
                // was tapped.
                messageAudiosView.setTag(R.id.tag_obj, message.getMessageId());
                messageAudiosView.setAudios(showableSounds, false, isOnlineRecord);
                messageAudiosView.setVisibility(View.VISIBLE);
            }
        } else {
            LinearLayout view = getMessageAudiosView(false, audioClickListener, viewCaches, audioValueGetter);
            if (view != null) view.setVisibility(View.GONE);
        }
    }

    public void bindReplies(MessageModel message, boolean isSupportReply, ReplyListView.ValueGetter valueGetter,
                            ReplyListView.AttachmentValueGetter attachmentValueGetter, HashMap<String, ArrayList<View>> viewCaches,
                            ReplyListView.ReplyClickListener replyClickListener, ReplyListView.ExpandClickListener expandClickListener,
                            ReplyListView.ItemLongClickListener itemLongClickListener, int showPraiseMarginTop,
                            HtmlTextUtils.AtClickListener atClickListener, ReplyListView.ClickAudioListener clickAudioListener,
                            ArrayList<String> dontLoadImageUris, d.c.a.b.m.a_2 imageLoadingListener,
                            ReplyListView.ValueBinder valueBinder) {

        // 回复内容
        ArrayList<MessageModel.Reply> showableReplies = message.getReplyList();
        if (isSupportReply && (showableReplies != null && !showableReplies.isEmpty())) {
            ReplyListView replyListView = getReplyListView(true, viewCaches);
            // The card's root view is tagged so reply callbacks can reach the card.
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

            int marginTop = 0;
            boolean needBindExpand = false;
            if (expandClickListener != null) {
                int flags = message.getFlags();
                // Bit 1 of the flags turns on the reply row limit; bit 2 picks the state: set
                // gives 200 rows with collapse text, clear gives 7 rows with expand text.
                if ((flags & 1) != 0) {
                    needBindExpand = true;
                    int maxRows;
                    if ((flags & 2) != 0) {
                        replyListView.setExpandText(R.string.reply_list_collapse);
                        maxRows = 200;
                    } else {
                        replyListView.setExpandText(R.string.reply_list_expand);
                        maxRows = 7;
                    }
                    replyListView.setMaxRows(maxRows);
                }
            }
            replyListView.setData(message, showableReplies);
            // Expand visibility is settled only after setData and only when a listener exists;
            // without a listener the true set earlier stays.
            if (expandClickListener != null) {
                replyListView.setExpandVisible(needBindExpand);
            }
            replyListView.setVisibility(View.VISIBLE);

            if (praiseDivider != null) {
                praiseDivider.setVisibility(View.VISIBLE);
            }

            // The reply list gets the extra top margin only while praises are visible; otherwise
            // the margin falls back to 0.
            if (praiseView != null && praiseView.getVisibility() == View.VISIBLE) {
                marginTop = showPraiseMarginTop;
            }

            // Layout params are reassigned only when the margin changed, since setLayoutParams
            // requests a new layout pass on every call.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) replyListView.getLayoutParams();
            if (lp.topMargin != marginTop) {
                lp.topMargin = marginTop;
                replyListView.setLayoutParams(lp);
            }
        } else {
            ReplyListView view = getReplyListView(false, (HashMap<String, ArrayList<View>>) null);
            if (view != null) {
                // Clearing the data keeps a recycled card from holding replies of an earlier
                // message.
                view.setData(null, null);
                view.setVisibility(View.GONE);
            }
            if (praiseDivider != null) {
                // The divider also separates praises, so it is hidden only when no visible praise
                // view needs it.
                if (praiseView == null || praiseView.getVisibility() != View.VISIBLE) {
                    praiseDivider.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Category "1111" also gets an approval view tagged with the message, before the action or
     * simple approval binding.
     */
    public void bindApproval(MessageModel message, boolean isRevise, String messageTitle, ApprovalView.ApprovalCallback approvalCallback,
                             boolean showListener, View.OnClickListener onClickListener) {
        if ("1111".equals(message.getCategoryId())) {
            ApprovalView approvalView = getApprovalView(true);
            if (approvalView != null) {
                approvalView.setIsShowRevise(isRevise);
                approvalView.setTag(message);
            }
        }

        if (needsApprovalAction(message, message.getCategoryId())) {
            bindApprovalAction(message, messageTitle, approvalCallback, showListener, onClickListener);
        } else {
            bindApprovalSimple(message, messageTitle, approvalCallback);
        }
    }

    private ItemView.LinkClickListener linkListener;

    public void setMentionListener(ItemView.LinkClickListener l) {
        this.linkListener = l;
    }

    private String sourceTag;

    public void setSourceTag(String source) {
        this.sourceTag = source;
    }

    public void bindRating(String type, MessageModel message, boolean isRating, Context context, View.OnClickListener listener, boolean approval) {
        if (isRating && !StringUtils.isBlank(message.getCategoryId())) {
            int code = message.getErrorCode();
            // These three error codes hide the rating bar and evaluate text and return before any
            // category handling.
            if (-13 == code || -12 == code || -14 == code) {
                ratingBar.setVisibility(View.GONE);
                evaluateText.setVisibility(View.GONE);
                return;
            }
            String categoryId = message.getCategoryId();
            boolean showRating = true;
            boolean showEvaluate = true;
            UserInfo userInfo = UserInfo.current();
            boolean dispay = true;
            float rating = 0;
            if (!StringUtils.isBlank(message.getRating())) {
                // Float.parseFloat throws NumberFormatException on text that is not a number; only
                // blank ratings are skipped.
                rating = Float.parseFloat(message.getRating());
            }
            if ("1060".equals(categoryId) || "1067".equals(categoryId) || "120801".equals(categoryId) || "1187".equals(categoryId)) {
                if ("120801".equals(categoryId)) {
                    if (StringUtils.isBlank(message.getMsgJson())) {
                        // Without message JSON, the evaluate part shows only when the current user
                        // wrote the message.
                        dispay = StringUtils.isSame(message.getUserId(), UserInfo.current().getUserId());

                    } else {
                        if (!StringUtils.isBlank(message.getMsgJson())) {
                            MessageContent content = MessageContent.parseContent(message.getMsgJson());
                            // With JSON, it shows only when the parsed status is exactly 1; a
                            // parse failure or missing status hides it.
                            if (content == null || content.getStatus() == null || content.getStatus() != 1) {
                                dispay = false;
                            }
                        }
                    }
                } else if ("1187".equals(categoryId)) {

                    // This category reads the user role, while the one below reads the user level;
                    // both need the value "2" and a valid score.
                    String role = GroupSettings.getUserRole(context);
                    String score = message.getScore();
                    boolean total = GradeHelper.OnlineCardRenderer.isValidScore(score);
                    if (!"2".equals(role) || !total) {
                        showRating = false;
                        dispay = false;
                    } else {
                        // The score is parsed as an integer here, so a value such as "4.5" would
                        // throw NumberFormatException.
                        rating = Integer.valueOf(score).intValue();
                        showEvaluate = ReciteHelper.CardActionRenderer.isEnabled(message.getAppraiseJson());
                    }

                } else if ("1067".equals(categoryId)) {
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
                    if (StringUtils.isBlank(message.getAppraiseJson())) {
                        dispay = StringUtils.isSame(message.getUserId(), UserInfo.current().getUserId());
                    } else {
                        if (StringUtils.isBlank(message.getAppraiseJson())) {
                            dispay = false;
                        } else {
                            Message.Appraise appraise = Message.Appraise.fromJson(message.getAppraiseJson());
                            // Same rule as above applied to the appraise JSON: only status 1 keeps
                            // the evaluate part.
                            if (appraise == null || appraise.getStatus() == null || appraise.getStatus().intValue() != 1) {
                                dispay = false;
                            }
                        }
                    }
                }
                // When evaluating is hidden, a read-only rating still shows if the rating is set,
                // is not "0" and showRating was not cleared.
                if (!dispay) {
                    evaluateText.setVisibility(View.GONE);
                    if (StringUtils.isBlank(message.getRating()) || "0".equals(message.getRating()) || !showRating) {
                        ratingLayout.setVisibility(View.GONE);
                    } else {
                        ratingBar.setRating(rating);
                        ratingLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    ratingBar.setRating(rating);
                    ratingLayout.setVisibility(View.VISIBLE);
                    evaluateText.setVisibility(showEvaluate ? View.VISIBLE : View.GONE);
                    // The bottom bar is forced visible because the rating row sits in it.
                    if (bottomBar != null && bottomBar.getVisibility() == View.GONE) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }

                    // For this category a message with the answer flag status gets empty evaluate
                    // text instead of the label.
                    if ("120801".equals(categoryId) && message.getStatus() == Constants.AnswerFlags.FLAG.intValue()) {
                        evaluateText.setText("");
                    } else {
                        evaluateText.setText(R.string.evaluate);
                    }
                    // The user's theme color, when set, replaces the default link color.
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

                ratingBar.setRating(rating);
                ratingLayout.setVisibility(View.VISIBLE);
                String showType = message.getShowType();
                String fromId = message.getUserId();
                String userId = UserInfo.current().getUserId();
                // People other than the author never get the evaluate action; show type "3" also
                // hides their rating.
                if ("1039".equals(categoryId)) {
                    if (!StringUtils.isSame(fromId, userId)) {
                        if ("3".equals(showType)) {
                            ratingLayout.setVisibility(View.GONE);
                        }
                        evaluateText.setVisibility(View.GONE);
                        return;
                    }
                }
                // For the author, show type "4" offers evaluation unless the answer flag status is
                // already set, and show type "3" hides the whole rating row.
                if ("4".equals(showType)) {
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
                    ratingLayout.setVisibility(View.GONE);
                    evaluateText.setVisibility(View.GONE);
                    return;
                }

            } else {

                ratingBar.setRating(rating);
                ratingLayout.setVisibility(View.VISIBLE);
                evaluateText.setVisibility(View.VISIBLE);
                if (bottomBar != null && bottomBar.getVisibility() == View.GONE) {
                    bottomBar.setVisibility(View.VISIBLE);
                }

                // An answered message shows its review count in secondary color and is no longer
                // clickable.
                if (message.getStatus() == Constants.AnswerFlags.FLAG.intValue()) {
                    evaluateText.setText(context.getString(R.string.review_count_fmt, String.valueOf(message.getReviewCount())));
                    evaluateText.setTextColor(context.getResources().getColor(R.color.second_text_color));
                    evaluateText.setClickable(false);

                } else {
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
            // Views are touched only when the rating row is showing, so cards that never showed it
            // make no calls.
            if (ViewUtil.isVisible(ratingLayout)) {
                ratingLayout.setVisibility(View.GONE);
                evaluateText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the action button selected when the user id appears among the message's action items
     * and returns that state; without a button it returns false.
     */
    public boolean updateLikeState(MessageModel message, String userId) {
        if (actionButton == null) {
            return false;
        }

        boolean added = false;
        ArrayList<MessageModel.ActionItem> list = message.getActionItems();
        if (list != null && !list.isEmpty()) {
            for (MessageModel.ActionItem item : list) {
                if (StringUtils.isSame(item.getUserId(), userId)) {
                    added = true;
                    break;
                }
            }
        }
        actionButton.setSelected(added);
        return added;
    }

    /**
     * Returns the questionnaire join count, read from the score JSON, or from the question text
     * for category "1013"; blank or unparsable content gives 0.
     */
    public int getDisplayState(MessageModel messageModel) {
        String content = messageModel.getScore();
        if ("1013".equals(messageModel.getCategoryId())) {
            content = messageModel.getQuestionText();
        }
        if (StringUtils.isBlank(content)) {
            return 0;
        }
        QuestionInfo.Questionnaire questionnaire = QuestionInfo.Questionnaire.fromJson(content);

        return questionnaire == null ? 0 : questionnaire.getJoinCount();
    }

    /**
     * Stub-backed getters inflate only on the first call with show true; a ViewStub can be
     * inflated only once, and later calls return the cached view or null.
     */
    public View getActionItemView(boolean show) {
        if (show) {
            if (actionItemView == null) {
                if (actionItemStub != null) {
                    View view = actionItemStub.inflate();
                    actionItemView = view.findViewById(R.id.action_item);
                    keyText = (TextView) view.findViewById(R.id.key);
                }
            }
        }
        return actionItemView;
    }

    public View getGreetingCardView(boolean show, View.OnClickListener l) {
        if (show) {
            if (greetingCardView == null) {
                if (greetingCardStub != null) {
                    greetingCardView = greetingCardStub.inflate();
                    // The listener is bound only at first inflation; listeners passed on later
                    // calls are ignored.
                    greetingCardView.findViewById(R.id.give_greeting_card_as_present).setOnClickListener(l);
                }
            }
        }
        return greetingCardView;
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    public TextView getAtView(boolean show, HtmlTextUtils.AtClickListener l) {
        if (show) {
            if (atView == null) {
                if (atStub != null) {
                    atView = (TextView) atStub.inflate();
                    // The at-click listener is stored as a tag only on first inflation.
                    atView.setTag(R.id.tag_on_at_click_listener, l);
                }
            }
        }
        return atView;
    }

    public AttachmentsView getAttachmentsView(boolean show, ArrayList<View> caches) {
        if (show) {
            if (attachmentsView == null) {
                if (attachmentsStub != null) {
                    attachmentsView = (AttachmentsView) attachmentsStub.inflate();
                    // View caches are attached only when the view is first inflated.
                    attachmentsView.setViewCaches(caches);
                }
            }
        }
        return attachmentsView;
    }

    public TeacherDesignView getTeacherDesignView(boolean show, DesignView.Binder.DesignCallback callback,
                                                  HtmlTextUtils.AtClickListener atListener, PlanLogView.PlanCallback planCallback) {
        if (show) {
            if (teacherDesignView == null) {
                if (teacherDesignStub != null) {
                    teacherDesignView = (TeacherDesignView) teacherDesignStub.inflate();
                    // Callbacks are bound once, at inflation.
                    teacherDesignView.bind(callback, atListener, planCallback);
                }
            }
        }
        return teacherDesignView;
    }

    /**
     * For category "115002", score "1" shows the waiting text and any other score the done text;
     * blank or unparsable JSON hides the label.
     */
    public void bindAlmsStatus(Context context, MessageModel message) {
        if (almsText == null) return;
        if ("115002".equals(message.getCategoryId())) {
            almsText.setVisibility(View.VISIBLE);
            String json = message.getMsgJson();
            if (!StringUtils.isBlank(json) && BookAlmsData.BookInfo.parse(json) != null) {
                almsText.setVisibility(View.VISIBLE);
                almsText.setText(context.getString("1".equals(message.getScore()) ? R.string.v_book_alms_wait : R.string.v_book_alms_ok));
            } else {
                almsText.setVisibility(View.GONE);
            }
        } else {
            almsText.setVisibility(View.GONE);
        }
    }

    public void bindOperations(Context context, MessageModel message, View.OnClickListener listener) {
        String categoryId = message.getCategoryId();
        // Positions are shown for these categories, or for any card while expanded.
        if ("1033".equals(categoryId) || "1083".equals(categoryId) || "1098".equals(categoryId)
                || "1119".equals(categoryId) || "1082".equals(categoryId) || expanded) {
            bindPositions(message);
        } else {
            LinearLayout view = obtainPositionsView(false);
            if (view != null) view.setVisibility(View.GONE);
        }
    }

}

package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.BookData;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.VoiceScoreInfo;
import cn.soldalix.groups.ui.MultipleEncourageView;
import cn.soldalix.groups.ui.adapter.ActionItemHolder;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.JsonParser2;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.DecimalFormat;
import java.util.Date;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    public SingleImageView singleImageView;
    public ViewStub approvalStub;
    public TextView contentText;
    public View bottomBar;
    public ViewStub expandTextStub;
    public ApprovalView approvalView;

    private ImageView bookIconView;
    private ViewStub bookStub;
    private TextView bookNameView;
    private TextView bookContentView;


    public View bottomView;
    public TextView dateView;


    private ViewStub secondaryStub;

    private View bookItemView;
    private View dividerView;
    private TextView classNameView;
    private ScaleFixedImageView avatarImage;
    public TextView countView;

    public ImageView statusImage;
    private TextView timeText;
    public ImageButton actionButton;
    public ImageButton actionButton2;
    private ViewStub actionStub;
    public ViewStub detailStub;
    private TaskTimeView taskTimeView;

    private PlanLogView planLogView;
    private MultipleEncourageView encourageView;

    private boolean expanded;



    public void bindDate(Context context, MessageModel vo) {

        // Layouts without a date view skip this binding.
        if (this.dateView == null) {
            return;
        }

        // INVISIBLE rather than GONE keeps the space when there are no comments, so the layout
        // does not shift between rows.
        this.dateView.setVisibility(vo.getCommentCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        this.dateView.setText(formatCount(context, vo.getCommentCount()));
    }







    /**
     * 绑定课堂名称
     */
    public void bindClassName(Context context, MessageModel vo, String clazzId, View.OnClickListener listener) {
        if (classNameView == null) {
            return;
        }
        boolean showClassName = Utility.isVShowType(vo.getMessageType()) &&
                !StringUtils.isEmpty(vo.getExtraJson());
        if (showClassName) {
            MessageContent content = vo.getMessageContent();
            // The listener and tag are set before the content check. A hidden view with null
            // content still keeps them.
            classNameView.setOnClickListener(listener);
            classNameView.setTag(vo);
            if (content != null) {
                classNameView.setVisibility(View.VISIBLE);
                classNameView.setText(context.getString(R.string.v_show_class_name_fmt, StringUtils.nullToEmpty(content.getGroupName()), StringUtils.nullToEmpty(content.getClassName())));
                return;
            }
        }
        classNameView.setVisibility(View.GONE);
    }

    /**
     * 绑定作文标题
     */
    public void bindEssayText(Context context, String cardType, MessageModel vo, HtmlTextUtils.AtSpan.AtClickListener listener) {
        String msgType = vo.getMessageType();
        TextView view;
        // The essay title is shown only for "1181" messages outside card type "5" that have a
        // non-empty title. Every other case hides the view, if it exists.
        boolean show = !"5".equals(cardType) && "1181".equals(msgType);
        if (show) {
            String tittle = vo.getTitle();
            if (!StringUtils.isEmpty(tittle)) {
                // Passing true creates the view on demand. Passing false, used in the hiding
                // paths, only needs an existing one.
                TextView titleView = getAtClickView(true, listener);
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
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
        String type = vo.getMessageType();
        View v = getBookItemView();
        if (v == null) {
            return;
        }
        if (!"1089".equals(type)) {
            v.setVisibility(View.GONE);
            return;
        }
        String json = vo.getExtraJson();
        if (StringUtils.isEmpty(json)) {
            v.setVisibility(View.GONE);
            return;
        }
        // Every failure along the way hides the book row instead of leaving it bound to old data.
        // That covers a wrong type, empty JSON, an unparsable book and a missing book info.
        BookData data = BookData.fromJson(json);
        if (data == null) {
            v.setVisibility(View.GONE);
            return;
        }

        BookData.BookInfo info = data.getBookInfo();
        if (info == null) {
            v.setVisibility(View.GONE);
            return;
        }
        v.setVisibility(View.VISIBLE);
        // The book info goes in the default tag and the message goes under tag_message_id. The
        // click listener reads them from there.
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
        String msgType = vo.getMessageType();
        // Only v-show message types show the title view. Other types hide it, if one exists.
        if (Utility.isVShowType(msgType)) {
            VShowTitleView view = obtainShowTitleView(true);
            if (view == null) {
                return;
            }
            view.setVisibility(View.VISIBLE);
            view.bindData(vo, clazzId);
        } else {
            VShowTitleView view = obtainShowTitleView(false);
            if (view == null) {
                return;
            }
            view.setVisibility(View.GONE);
        }
    }


    public void bindCount(MessageModel vo, boolean isStatisticsMessage, Context context, View.OnClickListener listener, String clazzType) {
        if (isStatisticsMessage) {
            String msgType = vo.getMessageType();
            // The bar follows the action button only for "1032" messages that are not encouraged.
            // Every other path ends up forcing it visible, either at the encouraged branch or
            // where the count is shown.
            if (actionButton.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
            if ("1032".equals(msgType)) {
                String content = vo.getContent();
                statusImage.setVisibility(View.GONE);
                if (StringUtils.isEmpty(content)) {
                    countView.setVisibility(View.GONE);
                    return;
                }

                QuestionInfo.Questionnaire que = QuestionInfo.Questionnaire.fromJson(content);
                if (que == null) {
                    countView.setVisibility(View.GONE);
                    return;
                }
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
            View.OnClickListener countListener = null;
            View.OnClickListener enrollListener;
            if (isCardFive && "1185".equals(msgType) && !StringUtils.isEmpty(vo.getEnrollData())) {
                enrollListener = listener;
            } else {
                enrollListener = null;
            }
            // && binds tighter than ||, so this reads: the card type is neither "5" nor "9", or
            // the message type is one of the listed ones. On "5" and "9" cards, only those types
            // get a clickable count.
            if (!"5".equals(clazzType) && !"9".equals(clazzType) || "1161".equals(msgType) || "1157".equals(msgType)
                    || "1163".equals(msgType) || "1058".equals(msgType) || "121201".equals(msgType)
                    || "1159".equals(msgType)) {
                countListener = listener;
            } else {
                countView.setClickable(false);
            }


            // The count shown is the read count, even where the label reads as enrollments,
            // submissions or joins.
            int count = getCount(vo);
            // The private icon is chosen only outside card type "5". The image is hidden right
            // after in every case.
            if ("1".equals(vo.getPrivateFlag()) && !"5".equals(clazzType)) {
                statusImage.setImageResource(R.drawable.bg_small_private);
            }
            statusImage.setVisibility(View.GONE);




            bottomBar.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
            // Preview cards never get the count listener here. The read-count branches below
            // attach it again without checking for a preview card.
            if (countListener != null && !CardTypeUtil.isPreviewCard(clazzType)) {
                countView.setTag(vo);
                countView.setClickable(true);
                countView.setOnClickListener(countListener);
            }

            // The source type is checked before the message type, so a "url" message never reaches
            // the per-type branches below, whatever its type.
            if ("url".equals(vo.getSourceType())) {
                if ("1042".equals(msgType)) {
                    countView.setText(context.getString(R.string.join_title_fmt, count));
                    // Returning here skips the final setVisibility. The count stays visible
                    // because it was already set visible above.
                    return;
                } else {
                    MessageContent content = vo.getMessageContent();
                    if (content == null) {
                        countView.setVisibility(View.GONE);
                        return;
                    } else {
                        statusImage.setVisibility(View.GONE);
                        if (StringUtils.isEmpty(content.getCountLabel())) {
                            countView.setText(String.valueOf(count));
                        } else {
                            countView.setText(context.getString(R.string.url_count_fmt, count, content.getCountLabel()));
                        }
                    }
                }
            } else if ("1076".equals(msgType)) {
                String extra = vo.getExtraJson();
                if (StringUtils.isEmpty(extra)) {
                    countView.setVisibility(View.GONE);
                    statusImage.setVisibility(View.GONE);
                    return;
                } else {
                    VoiceScoreInfo info = VoiceScoreInfo.fromJson(extra);
                    if (info == null) {
                        countView.setVisibility(View.GONE);
                        statusImage.setVisibility(View.GONE);
                        return;
                    } else {
                        float score = info.getScore();
                        // At most two decimals, with trailing zeros dropped. For example, 85.5
                        // gives "85.5", 90.0 gives "90" and 87.456 gives "87.46".
                        String formatScore = new DecimalFormat("#.##").format(score);
                        countView.setVisibility(View.VISIBLE);
                        countView.setText(context.getString(R.string.voice_score_fmt, String.valueOf(formatScore)));
                        statusImage.setVisibility(View.GONE);
                    }
                }
            } else if ("130201".equals(msgType)) {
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
                // A zero count shows empty text, but the view stays visible and keeps its space.
                countView.setText(count == 0 ? "" : context.getString(R.string.recitation_submit_count, String.valueOf(count)));
            } else if ("124401".equals(msgType)) {
                countView.setText(count == 0 ? "" : context.getString(R.string.sport_submit_count, String.valueOf(count)));
            } else if ("1185".equals(msgType)) {
                // With enroll data, the count is clickable only on card type "5", where
                // enrollListener was set. The early return leaves the view visible from the
                // earlier call.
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
                countView.setText(context.getString(R.string.read_msg_count_fmt, count));
            } else {
                countView.setVisibility(View.GONE);
                return;
            }
            countView.setVisibility(View.VISIBLE);
        } else {
            statusImage.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }
    }

    public int getCount(MessageModel vo) {
        return vo.getReadCount();
    }

    public View getBookItemView() {
        ViewStub stub = bookStub;
        if (stub == null) {
            return null;
        }
        if (bookItemView == null) {
            View view = stub.inflate();
            if (view == null) {
                return null;
            }
            // A ViewStub can be inflated only once, and a second inflate throws. The result is
            // cached in bookItemView, and its child views are looked up at the same time.
            bookItemView = view.findViewById(R.id.book_item);
            bookIconView = (ImageView) bookItemView.findViewById(R.id.icon);
            bookNameView = (TextView) bookItemView.findViewById(R.id.book_name);
            bookContentView = (TextView) bookItemView.findViewById(R.id.book_content);
        }
        return bookItemView;
    }

    /**
     * Passing false never inflates. It returns null until some earlier call has created the view.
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

        int cardVersion = vo.getCardVersion();

        // These three card versions hide the whole action row and skip all other action binding.
        // The row is only looked up, never inflated, so a holder that never had one stays without
        // it.
        if(cardVersion == -14 || cardVersion ==-12 || cardVersion ==-13){
            View view = getActionItemView(false);
            if(view != null){
                view.setVisibility(View.GONE);
            }
            return;
        }

        String msgType = vo.getMessageType();
        String fromId = vo.getFromUserId();
        if (isSpecialCategory(msgType)) {
            ActionItemHolder holder = obtainActionItemHolder(true);
            if (holder == null) {
                return;
            }
            // Everything is reset to hidden first, because a recycled holder may still show the
            // actions of a previous message. Each branch then turns on only what it needs.
            holder.setVisible(R.id.action_item, true);
            holder.setVisible(R.id.key_action_one, false);
            holder.setVisible(R.id.key_action_two, false);
            holder.setVisible(R.id.holderView1, false);
            holder.setVisible(R.id.holderView2, false);
            holder.setData(R.id.key_action_one, vo);
            holder.setData(R.id.key_action_two, vo);
            holder.setClickListener(R.id.key_action_one, listener);
            holder.setClickListener(R.id.key_action_two, listener);

            if ("1040".equals(msgType)) { // 会议签到
                // currentUserId must be non-null, because equals is called on it.
                if (!currentUserId.equals(fromId) && !isAdmin) {
                    holder.setVisible(R.id.action_item, false);
                } else {
                    holder.setText(R.id.key_action_one, R.string.meeting_sign_in_detail);
                    holder.setVisible(R.id.key_action_one, true);
                    holder.setTag(R.id.key_action_one, R.id.action2, true);
                }

            } else if ("1007".equals(msgType)) {
                String content = vo.getExtraJson();
                boolean canAnswer = true;
                int anonymous = 0;
                if (StringUtils.isNotEmpty(content)) {
                    JsonElement jsonElement = JsonParser2.parseJson(content);
                    if (jsonElement != null) {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        // A value that is not a JSON object makes getAsJsonObject throw. A
                        // non-numeric includeSelf makes getAsInt throw.
                        if (JsonParser2.hasMember(jsonObject, "includeSelf")) {
                            int includeSelf = jsonObject.get("includeSelf").getAsInt();
                            // When includeSelf equals YES, the sender may answer their own
                            // questionnaire. Otherwise the answer action is never offered to the
                            // sender.
                            if (includeSelf == Constants.AnswerFlags.YES.intValue()) {
                                anonymous = 1;
                            }
                        }
                    }
                }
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
                String deadline = que.getDeadline();
                Date deadlineDate = null;
                // A missing or unparsable deadline leaves deadlineDate null. That hides the answer
                // action for everyone.
                if (!StringUtils.isEmpty(deadline)) {
                    deadlineDate = DateUtils.parseDate(context, deadline);
                }

                int status = vo.getStatus();
                boolean canView;
                // The sender and admins can always view results. Other users can view them only
                // once their status equals YES.
                if (vo.getFromUserId().equals(currentUserId) || isAdmin) {
                    canView = true;
                } else  if (status == Constants.AnswerFlags.YES.intValue()) {
                    canView = true;
                } else {
                    canView = false;
                }
                holder.setVisible(R.id.key_action_one, canView);

                holder.setText(R.id.key_action_one, R.string.view_answer_question_result_title);

                boolean ret;
                // The answer action needs three things: no answer yet, a deadline still in the
                // future, and, for the sender, includeSelf.
                if (vo.getFromUserId().equals(currentUserId)) {
                    ret = (anonymous != 0)
                            && (status != Constants.AnswerFlags.YES.intValue())
                            && (deadlineDate != null) && (deadlineDate.after(new Date()));
                } else {
                    ret = (status != Constants.AnswerFlags.YES.intValue())
                            && (deadlineDate != null) && (deadlineDate.after(new Date()));
                }
                holder.setVisible(R.id.key_action_two, ret);
                // holderView1 is shown only when both actions are visible. canAnswer is always
                // true here.
                holder.setVisible(R.id.holderView1, ret && canView && canAnswer);
                holder.setText(R.id.key_action_two, R.string.jon_answer_question_title);
                return;
            } else if ("1042".equals(msgType)) {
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

                boolean ret = (vo.getStatus() != Constants.AnswerFlags.YES.intValue())
                        && (deadlineDate != null) && (deadlineDate.after(new Date()));
                holder.setVisible(R.id.key_action_two, ret);
                holder.setText(R.id.key_action_two, R.string.praxis_start_question);
                holder.setVisible(R.id.holderView1, ret && canView);
                return;
            }else if("1192".equals(msgType)) {
                boolean hasScore = StringUtils.isNotEmpty(vo.getScore());
                // Senders and admins get "evaluate" only while there is no score. The result
                // action is always shown for them.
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
                	// Other users get a single action, whose label depends on whether a score
                	// exists. The second action is then hidden by the shared reset below.
                	holder.setVisible(R.id.key_action_one, true);
                	holder.setText(R.id.key_action_one, !hasScore?R.string.immediately_evaluate_class:R.string.view_answer_question_result_title);
                	
                }
            } else if("1308".equals(msgType)) {

                holder.setVisible(R.id.key_action_one, true);
               String as =  vo.getScore();
                if (CardTypeUtil.isScoreCardA(type)){
                     // A score of "1" means the detail action. Any other value, including null,
                     // offers evaluation.
                     int tie = "1".equals(as)? R.string.action_message_detail:R.string.evaluate_imm;
                     holder.setText(R.id.key_action_one, tie);
                 }else if (CardTypeUtil.isScoreCardB(type)){
                     holder.setText(R.id.key_action_one, R.string.action_message_detail);
                     // On score card B, the publish action and holderView1 appear only when the
                     // private flag is "1".
                     boolean hasPub1 = "1".equals(vo.getPrivateFlag());
                     holder.setVisible(R.id.holderView1, hasPub1);
                     holder.setVisible(R.id.key_action_two, hasPub1);
                     holder.setText(R.id.key_action_two, R.string.make_sure_to_pub);

                 }else {
                    // For "1308" on any other card type, the whole action row is hidden.
                    holder.setVisible(R.id.action_item, false);
                 }
                return;
            }
            // Special types without their own early return end here: "1040", "1192" for
            // non-admins, and the rest. Only the first action can remain.
            holder.setVisible(R.id.key_action_two, false);
            holder.setVisible(R.id.holderView1, false);
        } else {
            // Passing false only looks up an existing row, so a holder that never inflated one
            // stays unchanged.
            ActionItemHolder holder = obtainActionItemHolder(false);
            if (holder != null) {
                holder.setVisible(R.id.action_item, false);
            }
        }
    }

    public interface TextFormatter {
        CharSequence formatContent(MessageModel vo, CharSequence text);
    }
}

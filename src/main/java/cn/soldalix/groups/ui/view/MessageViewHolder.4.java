package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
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
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.ImageUrls;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.ui.MultipleEncourageView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.ItemView;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MessageViewHolder extends RecyclerView.ViewHolder {
    public TextView businessNameView;
    public TextView nameText;
    private TextView timeText;
    public TextView contentText2;
    public TextView countView;
    public SingleImageView singleImageView;
    public ViewStub styleStub;
    private View styleContentView;
    private TextView primaryText;
    private View extraView;
    public View footerView;
    private ImageView arrowIcon;
    public View contentView;
    public ImageView iconView;
    private ViewStub actionStub;
    public ViewStub extraStub;

    public RatingBar ratingBar;
    public TextView contentText4;
    public TextView descText;
    public ImageButton actionButton2;


    private ScaleFixedImageView avatarImage;
    private TextView contentText;

    public ExpandTextLayout expandLayout;
    public ViewStub atStub;
    private MultipleEncourageView encourageView;

    public PraiseShowView praiseView;

    public ApprovalView approvalView;


    /**
     * 绑定消息列表点赞或评论view
     * @param context
     * @param model 消息数据Model
     * @param l 链接点击监听
     */
    public void bindCommend(final Context context, final MessageModel model,
                            final ItemView.LinkClickListener l) {
        // When no container view is returned, nothing in this method is bound.
        View v = getBackgroundView(true, l);
        if (v == null) {
            return;
        }
        v.setVisibility(View.VISIBLE);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(model.getCreateTime());
        timeText.setText(DateUtils.formatTime(context, c.getTime()));

        MessageContent mc = model.getExtension();
        String title = null;
        String avatarUrl = null;
        if (mc != null) {
            title = mc.getName();
            avatarUrl = mc.getAvatar();
        }
        // The sender name is used when the extension has no name.
        if (StringUtils.isEmpty(title)) {
            title = model.getSenderName();
        }
        primaryText.setText(StringUtils.nullToEmpty(title));
        ImageLoader2.loadImage(avatarImage, ImageUrls.Avatar.getUrl(avatarUrl), ImageLoader2.DEFAULT_OPTIONS, null,
                R.drawable.bg_card_message_list_item_commend);

        final CharSequence commendText = model.getCommendText();
        // 如果没有可显示的详细信息
        if (commendText == null) {
            List<MessageModel.MessageRecipient> recipientList = model.getRecipients();

            // 筛选出接收人
            List<MessageModel.MessageRecipient> receiverList = null;
            if (Utility.isNotEmpty(recipientList)) {
                receiverList = new ArrayList<>();
                for (MessageModel.MessageRecipient r : recipientList) {
                    // Only recipients whose receipt mode is "to" are listed. Other modes are
                    // ignored for the display text.
                    if ("to".equals(r.getReceiptMode())) {
                        receiverList.add(r);
                    }
                }
            }

            int h = 0;
            String endText = null;
            StringBuilder sb = new StringBuilder();
            if (receiverList != null && !receiverList.isEmpty()) {
                int total = receiverList.size();
                int type = 0;
                String symbol = context.getString(R.string.symbol_stop);
                boolean onlyClass = true;
                for (MessageModel.MessageRecipient r : receiverList) {
                    // onlyClass stays true only if every "to" receiver is a class or group. It
                    // chooses the class-specific count wording further down.
                    if ("class".equals(r.getType()) || "group".equals(r.getType())) {
                        ++type;
                    } else {
                        onlyClass = false;
                    }
                }
                boolean hasMore = false;

                int studentCount = 0;

                for (MessageModel.MessageRecipient r : receiverList) {
                    if ("2".equals(r.getType())) {
                        try {
                            studentCount += Integer.parseInt(r.getType());
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                    }
                    // Each name is budgeted together with a separator, including the first, so the
                    // list stays within about 20 characters. For example, with a one-char
                    // separator and three 8-char names: 9, then 18, then 27 > 20. The third name
                    // is skipped and hasMore is set. The loop keeps going, so a later, shorter
                    // name can still fit after a longer one was dropped.
                    if (sb.length() + r.getName().length() + symbol.length() <= 20) {
                        sb.append(symbol).append(r.getName());
                    } else {
                        hasMore = true;
                    }
                }
                // This removes the leading separator added before the first name. If no name fit,
                // the builder is empty and StringBuilder.delete clamps the end, so nothing is
                // removed and no exception is thrown.
                sb.delete(0, symbol.length());

                if (hasMore) {
                    sb.append("...");
                    // h marks where endText will start, right after the "...".
                    h = sb.length();

                    String count = model.getCount();

                    // The count is recomputed when it is missing, is "0", or every receiver is a
                    // class or group. Group entries are not counted as people unless they are all
                    // there is. For example, total 5 with 2 groups gives 3, and total 3 with 3
                    // groups gives 3. The result is stored on the model, so the next bind reuses
                    // it.
                    if (StringUtils.isEmpty(count) || count.equals("0") || total == type) {
                        count = String.valueOf(total == type ? total + studentCount : total + studentCount - type);
                        model.setCount(count);
                    }
                    if (onlyClass) {
                        endText = context.getString(R.string.card_message_list_commend_etc_fmt_class, model.getCount());
                    } else {
                        endText = context.getString(R.string.card_message_list_commend_etc_fmt, model.getCount());
                    }
                    sb.append(endText);
                }
            }

            String remark = model.getRemark();
            // The remark follows the receiver text, separated by a single space only when receiver
            // text exists.
            if (!StringUtils.isEmpty(remark)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(remark);
            }

            CharSequence text = sb.toString();

            if (endText != null) {
                // The prefix is the two_chinese_space resource formatted with an empty argument,
                // and the line below adds 2 to h, so the span offset assumes the prefix is exactly
                // two characters. If that resource changes length, the link span lands on the
                // wrong text.
                SpannableStringBuilder strBuilder = new SpannableStringBuilder(context.getString(R.string.two_chinese_space, "") + text);
                text = strBuilder;
                h += 2;

                ItemView lcListener = new ItemView(model);
                int color = context.getResources().getColor(R.color.link_text);
                //获取用户信息
                UserInfo mUserInfo = UserInfo.get();
                if (mUserInfo != null && !StringUtils.isEmpty(mUserInfo.getThemeColorValue())) {
                    color = mUserInfo.getThemeColor(context);
                }
                lcListener.setLinkColor(color);

                // Only the count suffix gets the link span, in the theme color when the user has
                // one, otherwise link_text.
                strBuilder.setSpan(lcListener, h, h + endText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            // The finished text is cached on the model, so later binds take the else branch below
            // and skip rebuilding the receiver list.
            final CharSequence commendText1 = Utility.replaceEmotions(context, text, SpanHelper.SpanStyle.defaultStyle(context));
            model.setCommendText(commendText1);

            final CharSequence finalText = endText;
            // Measured height and line count are only known after layout, so the max lines and
            // gravity are set in a one-shot layout listener. It removes itself at the end of
            // onGlobalLayout.
            contentText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    //1.得到textView的高度
                    //2.得到line的高度
                    //3.通过高度/行高=行数，设置最大行数
                    final int measuredHeight = contentText.getMeasuredHeight();
                    final int lineHeight = contentText.getLineHeight();

                    // Both operands are int, so the quotient is already truncated before floor.
                    // For example, height 100 with line height 36 gives 2 lines.
                    int maxLine = (int) Math.floor(measuredHeight / lineHeight);
                    contentText.setMaxLines(maxLine);

                    if (contentText.getLineCount() == 1) {
                        contentText.setText(commendText1);
                        contentText.setGravity(Gravity.CENTER);
                    } else {
                        // finalText is non-null only when the receiver list was cut short and a
                        // count suffix was added.
                        if (StringUtils.isBlank(finalText)) {
                            contentText.setText(commendText1);
                        } else {
                            contentText.setText(context.getString(R.string.two_chinese_space, commendText1));
                        }
                        contentText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }

                    contentText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else {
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

        // When show is false, the container is fetched without creating it (false) and hidden if
        // it exists.
        if (show) {
            bindCommend(context, model, l);
        } else {

            View v = getBackgroundView(false, null);
            if (v == null) {
                return;
            }
            v.setVisibility(View.GONE);
        }
    }

    //绑定消息列表关键字所在的layout
    public void bindKeyWords(Context context, MessageModel model, String type, View.OnClickListener listener) {

        boolean visible = false;
        String modelType = model.getType();
        // Keywords are shown only for type 1181 messages, and never when the list type is "5".
        if (!"5".equals(type) && "1181".equals(modelType)) {
            visible = true;
        }
        if (visible) {
            FlowLayout v = obtainTagFlow(true);
            if (v == null) {
                return;
            }
            String keyWordJson = model.getExtensionJson();
            // A missing extension, unparseable JSON, or an empty keyword list all hide the flow
            // layout.
            if (StringUtils.isEmpty(keyWordJson)) {
                v.setVisibility(View.GONE);
                return;
            }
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
            // The flow layout is cleared because the holder is recycled and may still contain
            // another message's keywords.
            v.removeAllViews();
            for (String m : words) {
                if (!StringUtils.isEmpty(m)) {
                    TextView textView = (TextView) LayoutInflater.from(context)
                            .inflate(R.layout.card_key_word_item_view, v, false);
                    textView.setText(m);
                    textView.setOnClickListener(listener);
                    // Both tags let a single shared click listener tell which keyword and message
                    // were tapped.
                    textView.setTag(R.id.key_word_id, m);
                    textView.setTag(R.id.tag_message_id, model);
                    v.addView(textView);
                }
            }
        } else {
            FlowLayout v = obtainTagFlow(false);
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

        int shareType = model.getShareType();
        // These share types and show == false always hide the visit action, whatever the message
        // type.
        if (shareType == -14
                || shareType == -12
                || shareType == -13
                || !show) {
            View v = getVisitActionView(false);
            if (v == null) {
                return;
            }
            v.setVisibility(View.GONE);
            return;
        }

        boolean isShow = false;
        String modelType = model.getType();
        String answerFlag = model.getAnswerFlag();
        String fromId = model.getFromId();
        int responseCount = model.getResponseCount();

        // For type 1033 with answer flag "2", the sender always sees the action. Others see it
        // only when responseCount equals REPLIED.
        if ("1033".equals(modelType)) {
            if ("2".equals(answerFlag)) {
                if (!StringUtils.isEqual(fromId, userId)) {
                    if (responseCount == Constants.AnswerFlags.REPLIED.intValue()) {
                        isShow = true;
                    }

                } else {
                    isShow = true;
                }
            }
        }

        if (isShow) {
            View v = getVisitActionView(true);
            if (v == null) {
                return;
            }
            TextView visitActionText = getVisitActionText(true);
            if (visitActionText == null) {
                return;
            }

            v.setVisibility(View.VISIBLE);
            v.setTag(model);
            v.setTag(R.id.tag_type, modelType);
            v.setOnClickListener(l);
            LinearLayout.LayoutParams actionLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The sender sees a "view" label once replied and a "write" label before that.
            // Everyone else always sees the "view" label.
            if (StringUtils.isEqual(fromId, userId)) {
                if (Constants.AnswerFlags.REPLIED.intValue() == responseCount) {
                    visitActionText.setText(R.string.view_visit_content);
                } else {
                    visitActionText.setText(R.string.visit_content);
                }

                // With no message content, the action has no top margin and uses the standalone
                // background. Otherwise it is spaced below the content with the card background.
                if (StringUtils.isEmpty(model.getContent())) {
                    actionLp.setMargins(0, 0, 0, 0);
                    UIAction.setBackgroundResource(styleContentView, R.drawable.bg_sign_action_item);
                } else {
                    actionLp.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top), 0, 0);
                    UIAction.setBackgroundResource(styleContentView, R.drawable.bg_card_action_item);
                }
            } else {
                actionLp.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top), 0, 0);
                UIAction.setBackgroundResource(styleContentView, R.drawable.bg_card_action_item);
                visitActionText.setText(R.string.view_visit_content);
            }
            styleContentView.setLayoutParams(actionLp);
        } else {
            View v = getVisitActionView(false);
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

        String type = model.getType();
        nameText.setVisibility(View.VISIBLE);
        // The view type last applied is kept as a tag, so color and size are reset only when a
        // recycled view switches between title and sender styling.
        String oldT = (String)nameText.getTag(R.id.tag_item_view_type);
        int lines = 1;
        String t;
        if (MessageService.isTitleType(type)) {
            t = "title";
        } else {
            t = "fromUserName";
        }
        Resources res = context.getResources();
        if (oldT == null || !oldT.equals(t)) {
            if ("title".equals(t) || "appName".equals(t)) {
                nameText.setTextColor(res.getColor(R.color.first_text_color));
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.ts_36));
            } else {
                int color = res.getColor(R.color.link_text);
                //获取用户信息
                UserInfo mUserInfo = UserInfo.get();
                if (mUserInfo != null && !StringUtils.isEmpty(mUserInfo.getThemeColorValue())) {
                    color = mUserInfo.getThemeColor(context);
                }
                nameText.setTextColor(color);
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.ts_30));
            }
            nameText.setTag(R.id.tag_item_view_type, t);
        }

        // These types show a non-clickable, up-to-two-line header instead of a clickable title.
        // Types 1161, 1163 and 1177 qualify only for messages not sent by the current user.
        if (MessageService.isTitleType(type)
                || ("1161".equals(type) && !model.isFromMe())
                || ("1163".equals(type) && !model.isFromMe())
                || "1170".equals(type)
                || ("1177".equals(type) && !model.isFromMe())
                || "1048".equals(type)) {
            if ("1161".equals(type) || "1163".equals(type)) {
                nameText.setText(StringUtils.nullToEmpty(model.getCount()));
            } else if ("1170".equals(type)) {
                // INVISIBLE keeps the header's space in the layout while hiding the text.
                nameText.setVisibility(View.INVISIBLE);
            } else if ("1177".equals(type) || "1194".equals(type)) {
                nameText.setText(StringUtils.nullToEmpty(model.getFromUserName()));
            } else {
                if ("1048".equals(type)) {
                    nameText.setText(StringUtils.nullToEmpty(model.getTitle()));
                } else {
                    nameText.setText(StringUtils.nullToEmpty(model.getGroupName()));
                }
            }
            lines = 2;
            nameText.setClickable(false);
        } else {
            if ("appName".equals(t)) {
                nameText.setText(StringUtils.nullToEmpty(firstName));
            } else {
                String mainTitle = model.getTitle();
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
                    String textStr = StringUtils.nullToEmpty(mainTitle) + message.toString();
                    final SpannableStringBuilder text = new SpannableStringBuilder(textStr);
                    // The grey span starts after the main title and covers the appended sub-title
                    // and extra info. For example, a 2-char title followed by " A B" is grey from
                    // index 2 to the end.
                    int start = StringUtils.isEmpty(mainTitle) ? 0 : mainTitle.length();
                    text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.second_text_color)), start, textStr.length(), Spanned.SPAN_INTERMEDIATE);
                    nameText.setText(text);
                } else {
                    nameText.setText(StringUtils.nullToEmpty(mainTitle));
                }
                nameText.setClickable(true);
                nameText.setOnClickListener(l);
            }
        }

        // 有签名时显示签名中的组织名称
        MessageContent content = model.getExtension();
        if (content != null) {
            MessageContent.Signature signature = content.signature;
            if (signature != null) {
                nameText.setText(signature.groupName);
            }
        }

        // Line mode is applied last, so a recycled view that was single-line can return to two
        // lines and the reverse.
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
        if (businessNameView == null) {
            return;
        }
        String type = model.getType();
        if (show && !MessageService.isTitleType(type)) {

            // The display title is computed once and cached on the model. Because an empty string
            // is stored when nothing is found, later binds never recompute it.
            String name = model.getDisplayTitle();
            if (name == null) {
                String displayName = oriName;
                if (displayName == null) {
                    displayName = model.getFromUserName();
                }
                if ("1002".equals(type)) {
                    String from =  model.getGroupName();
                    // The group name and the sender are joined with no separator. A null group
                    // name becomes "".
                    name = String.format("%s%s", StringUtils.nullToEmpty(from), displayName != null ? displayName : "");
                } else if ("1039".equals(type) || "1033".equals(type) || "1235".equals(type)) {
                    String n = model.getGroupName();
                    if (n != null) {
                        // A group name that is only whitespace is ignored, and the title falls
                        // back to displayName.
                        n = n.trim();
                        if (n.length() > 0) {
                            name = n;
                        }
                    }

                } else if ("1079".equals(type) || "1094".equals(type)|| "1102".equals(type) || "1111".equals(type) || "1117".equals(type) || "1185".equals(type)
                        || "121201".equals(type)
                        || "1011".equals(type) || Utility.isRealNameType(type)) {
                    String userName = model.getRealName();
                    name = StringUtils.firstNotEmpty(userName, StringUtils.nullToEmpty(model.getFromUserName()));
                } else if ("1234".equals(type) || "1142".equals(type) || "1016".equals(type) || "130501".equals(type) || "1170".equals(type)) {
                    name = model.getFromUserName();
                }
                if (name == null) {
                    name = displayName;
                }
                // The title_fmt_str format is applied only when shouldFormatTitle passes, the
                // model has a title, and the trimmed name is not empty.
                if (name != null && shouldFormatTitle(model)) {
                    name = name.trim();
                    if (!StringUtils.isEmpty(model.getTitle()) && name.length() > 0) {
                        name =  context.getString(R.string.title_fmt_str,  name);
                    }

                }

                if (name == null) {
                    name = "";
                }
                model.setDisplayTitle(name);
            }

            businessNameView.setVisibility(View.VISIBLE);
            businessNameView.setText(name);
            businessNameView.setOnClickListener(l);
        } else {
            businessNameView.setVisibility(View.GONE);
        }
    }

    /**
     * 点击分类名称时回调监听
     */
    public static class CategoryNameSpan extends ClickableSpan {
        private MessageModel mModel;
        public CategoryNameSpan(MessageModel messageModel) {
            this.mModel = messageModel;
        }

        /**
         * The empty body leaves the text paint untouched, so the span shows no underline or link
         * color.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @Override
        public void onClick(View view) {
            ModelClickListener listener = (ModelClickListener) view.getTag(R.id.tag_on_category_name_listener);
            if (listener != null) {
                if (mModel != null) {
                    listener.onCategoryNameClick(mModel);
                }
            }
        }

        public interface ModelClickListener {
            void onCategoryNameClick(MessageModel messageModel);
        }
    }

    /**
     * A clickable group name that reads its listener from the view tag tag_on_group_name_listener.
     * The click is ignored when no listener is set.
     */
    public static class GroupNameSpan extends ClickableSpan {

        private String groupName;
        private String groupId;

        public GroupNameSpan(String groupName, String groupId) {
            this.groupName = groupName;
            this.groupId = groupId;
        }

        /**
         * The empty body keeps the span text in the surrounding style, with no underline or link
         * color.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @Override
        public void onClick(View view) {
            OnGroupNameClickListener listener = (OnGroupNameClickListener) view.getTag(R.id.tag_on_group_name_listener);
            if (listener != null) {
                listener.onGroupNameClick(groupName, groupId);
            }
        }

        public interface OnGroupNameClickListener {
            void onGroupNameClick(String groupName, String groupId);
        }

    }

    public static interface AvatarUrlResolver {
        String[] getTexts(MessageModel model, String keyword);
    }

}

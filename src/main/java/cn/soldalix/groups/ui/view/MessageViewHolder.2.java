package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.AddressData;
import cn.soldalix.groups.logic.transport.data.ApprovalData;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ExtraInfo;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.MultipleEncourageView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.MessageContentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MessageViewHolder extends RecyclerView.y {

    private ImageView arrowIcon;

    private ImageView liveStatusIcon;

    private TextView liveStatusText;

    public View footerView;

    private ViewStub meetingInfoStub;

    public TextView categoryNameView;

    public TextView atClickView;

    public ExpandTextLayout expandLayout;

    public ViewStub expandTextStub;

    private ViewStub meetingNoteStub;

    private MeetingNoteView meetingNoteView;

    public ReplyListView replyListView;

    public ViewStub detailStub;

    private ViewStub planLogStub;

    private PlanLogView planLogView;

    public ViewStub atClickStub;

    private ViewStub audiosStub;

    private MessageAudiosView audiosView;

    public ViewStub actionItemsStub;

    public CardActionItemsView actionItemsView;

    public ViewStub categoryNameStub;

    public ApprovalView approvalView;

    private TextView styleText;

    public ImagesView imagesView;

    private MultipleEncourageView encourageView;

    private ScaleFixedImageView styleImage;

    public View itemView;

    public ImageView avatarImage;

    public TextView nameText;

    public interface TextFormatter {
        CharSequence formatContent(MessageModel model, CharSequence content);
    }

    public interface AvatarUrlResolver {
        String[] getTexts(MessageModel msg, String url);
    }

    /**
     * Each stub is inflated at most once. The field check blocks a second inflate, which ViewStub
     * rejects once it has replaced itself. The listener is attached only on that first inflate, so
     * a later call with a different listener does not change it. With isInflate false the current
     * view is returned, which may be null.
     */
    public TextView getCategoryNameView(boolean isInflate, View.OnClickListener listener) {
        if (isInflate && categoryNameView == null && categoryNameStub != null) {
            View view = categoryNameStub.inflate();
            categoryNameView = (TextView) view.findViewById(R.id.category_name);
            categoryNameView.setOnClickListener(listener);
        }
        return categoryNameView;
    }

    public TextView getAtClickView(boolean isInflate, AtClickSpan.Listeners.OnAtClickListener listener) {
        if (isInflate && atClickView == null && atClickStub != null) {
            atClickView = (TextView)atClickStub.inflate();
            atClickView.setTag(R.id.tag_on_at_click_listener, listener);
        }
        return atClickView;
    }

    /**
     * The category is parsed from the extension and kept on the model. An empty extension gives
     * null and saves nothing, so the next call checks again.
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

        category = CategoryResp.Category.fromJson(exData);
        mMessage.setCategory(category);
        return category;
    }

    public ApprovalView getApprovalView() {
        return approvalView;
    }

    public CardActionItemsView getCardActionItemsView(boolean isInflate, ArrayList<View> viewCaches) {
        if (isInflate && actionItemsView == null && actionItemsStub != null) {
            actionItemsView = (CardActionItemsView)actionItemsStub.inflate();
            actionItemsView.setViewCaches(viewCaches);
        }

        return actionItemsView;
    }

    /**
     * Listeners and the callback are bound only on the first inflate. The collapse line count,
     * though, is applied on every call once the layout exists.
     */
    public ExpandTextLayout getExpandTextLayout(boolean isInflate, TopicClickSpan.Listeners.OnTopicClickListener style, AtClickSpan.Listeners.OnAtClickListener listener, ExpandTextLayout.Callback callback, boolean isCollapse, int maxLines, Context context, String groupNumber) {
        if (isInflate && expandLayout == null && expandTextStub != null) {
            expandLayout = (ExpandTextLayout) expandTextStub.inflate();
            expandLayout.setCallback(callback);
            expandLayout.getTextView().setMovementMethod(LinkMovementMethod.getInstance(MGApp.getInstance().getApplicationContext(), groupNumber));
            expandLayout.getTextView().setTag(R.id.tag_on_topic_click_listener, style);
            expandLayout.getTextView().setTag(R.id.tag_on_at_click_listener, listener);
            expandLayout.setTag(itemView);
        }
        if (expandLayout != null) {
            if (!isCollapse) {
                expandLayout.setCollapseLines(maxLines);
            } else {
                expandLayout.updateCollapseLines(true, maxLines);
            }
        }

        return expandLayout;
    }

    public MeetingNoteView getMeetingNoteView(boolean isInflate, TopicClickSpan.Listeners.OnTopicClickListener style, AtClickSpan.Listeners.OnAtClickListener listener, MeetingNoteView.Callback callback) {
        if (isInflate && meetingNoteView == null && meetingNoteStub != null) {
            meetingNoteView = (MeetingNoteView) meetingNoteStub.inflate();
            meetingNoteView.setListeners(style, listener, callback);
        }
        return meetingNoteView;
    }

    public MessageAudiosView getMessageAudiosView(boolean isInflate, MessageAudiosView.ClickListener l, ArrayList<View> viewCaches, MessageAudiosView.ValueGetter valueGetter) {
        if (isInflate && audiosView == null && audiosStub != null) {
            audiosView = (MessageAudiosView)audiosStub.inflate();
            audiosView.setViewCaches(viewCaches);
            audiosView.setValueGetter(valueGetter);
            audiosView.setClickListener(l);
        }

        return audiosView;
    }

    public PlanLogView getPlanLogView(boolean isInflate, TopicClickSpan.Listeners.OnTopicClickListener style, AtClickSpan.Listeners.OnAtClickListener listener, PlanLogView.Callback callback) {
        if (isInflate && planLogView == null && planLogStub != null) {
            planLogView = (PlanLogView) planLogStub.inflate();
            planLogView.setListeners(style, listener, callback);
        }
        return planLogView;
    }

    public ReplyListView getReplyListView(boolean isInflate, HashMap<String, ArrayList<View>> viewCaches) {
        if (isInflate && replyListView == null && detailStub != null) {
            replyListView = (ReplyListView)detailStub.inflate();
            replyListView.setViewCaches(viewCaches);
            replyListView.setTag(itemView);
        }

        return replyListView;
    }

    public CharSequence formatClientInfo(Context context, CharSequence content, String type, MessageModel message) {
        String ci = message.getExtraData();
        if (StringUtils.isEmpty(ci)) {
            return content;
        }
        // This parse runs before the type check, so the extra data must be a JSON object for every
        // type. Gson throws on malformed text, and getAsJsonObject throws on any other kind of
        // JSON element.
        JsonElement je = new JsonParser().parse(ci);
        JsonObject o = je.getAsJsonObject();
        Long clientId = null;
        String clientName = null;
        Long agentId = null;
        String agentName = null;
        Long contractMsgId = null;
        String contractName = null;
        String name = null;

        if ("1104".equals(type)) {
            AddressData data = AddressData.fromJson(ci);
            AddressData.DeliveryInfo info = null;
            if (data != null && (info = data.getDeliveryInfo()) != null) {
                clientId = info.getClientId();
                clientName = info.getClientName();
                try {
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
            // Unlike the delivery info path, a value that is not a number is not caught here:
            // getAsLong throws NumberFormatException.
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

        // Names default to empty so the builders never get null text. The ids stay null when
        // absent.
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

        // For "1104" the name is always empty, since only the flat JSON path reads it.
        if ("1104".equals(type) || "1287".equals(type)
                || "1291".equals(type)) {
            // expandLayout may still be null here if the text layout was never inflated.
            return buildClientInfo(context, expandLayout, content, clientName, agentName, clientId, agentId, contractName, contractMsgId);
        } else {
            return buildMessageClientInfo(context, expandLayout, content, clientName, agentName, clientId, agentId, name, contractMsgId, message);
        }
    }

    protected String formatCount(Context context, int count) {
        // Counts are truncated, not rounded: 1500 gives 1 in the thousand format and 25000 gives 2
        // in the ten-thousand format. Values up to 999, and negatives, are shown as plain digits.
        if (count > 999 && count < 10000) {
            return context.getString(R.string.count_k_fmt, count / 1000);
        } else if (count >= 10000) {
            return context.getString(R.string.count_w_fmt, count / 10000);
        } else {
            return String.valueOf(count);
        }
    }

    /**
     * Content text is worked out once per model and saved with setContentText. A saved non-null
     * value is returned as it is, so models already bound keep their old text even if these rules
     * change. Branches that return early without saving are worked out again on every bind.
     */
    protected String formatContentText(Context context, MessageModel msg, String type, TextFormatter formatter) {
        String contentText = msg.getContentText();
        if (contentText != null) {
            return contentText;
        }

        String contentType = msg.getType();
        if ("1032".equals(contentType)) {
            String dateText;
            String jsonData = msg.getExtension();
            if (StringUtils.isEmpty(jsonData)) {
                dateText = "";
            } else {
                QuestionInfo.Questionnaire questionnaire = QuestionInfo.Questionnaire.fromJson14(jsonData);
                Date date;
                // A missing or unparsable expiration date falls back to the format without a date.
                if (questionnaire != null && (date = DateUtils.parseDate(context, questionnaire.getExpirationDate())) != null) {
                    dateText = DateUtils.formatDate(context, date);
                } else {
                    dateText = "";
                }
            }
            String publisherName = msg.getContent();

            String md;
            if (StringUtils.isEmpty(dateText)) {
                md = context.getString(R.string.encourage_person_fmt, publisherName);
            } else {
                md = context.getString(R.string.encourage_person_date_fmt, publisherName, dateText);
            }

            contentText = md.trim();

        } else if ("1037".equals(contentType)) {
            contentText = msg.getContent();
            if (!StringUtils.isEmpty(contentText)) {
                contentText = context.getString(R.string.compact_content_fmt, contentText);
            }
            msg.setContentText(contentText);
            return contentText;

        } else if ("1126".equals(contentType)) {
            contentText = msg.getContent();
            if (!StringUtils.isEmpty(contentText)) {
                contentText = context.getString(R.string.demand_history_fmt, contentText);
            }
            msg.setContentText(contentText);
            return contentText;

        } else if ("1018".equals(contentType) || "1013".equals(contentType)) {
            contentText = msg.getTitle();
        } else if ("1051".equals(contentType) || "1292".equals(contentType)) {
            String status = msg.getStatus();
            String info = msg.getContent();
            MessageContent content = msg.getMessageContent();
            MessageContentUtils.MessageContentBuilder builder = MessageContentUtils.newBuilder();
            if (content != null) {
                String data0 = content.getTitle();
                builder.appendIfNotEmpty(data0, new String[]{data0, "\n"});
                String data1 = content.getSubTitle();
                builder.appendIfNotEmpty(data1, new String[]{data1, "\n"});
            }

            // For status "4" the info is shown only after the result label, joined by a full-width
            // colon. With no label, nothing from the info is added. Other statuses append the info
            // when it is not empty.
            if ("4".equals(status)) {
                if (content != null) {
                    String data2 = content.getResultLabel();
                    if (!StringUtils.isEmpty(data2)) {
                        builder.append(String.format("%s：%s", data2, StringUtils.emptyIfNull(info)));
                    }
                }
            } else {
                builder.appendIfNotEmpty(info, new String[]{info});
            }
            contentText = builder.build();

        } else if ("1185".equals(contentType)) {
            // With no value, the content is returned as it is and not saved.
            String date = msg.getValue();
            if (StringUtils.isEmpty(date)) {
                return msg.getContent();
            } else {
                // The value must hold at least ten characters, or substring throws
                // StringIndexOutOfBoundsException. Only the first ten are shown.
                String time = context.getString(R.string.publish_task_time_fmt, date.substring(0, 10));
                contentText = time + "\n" + msg.getContent();
            }

        } else if ("1203".equals(contentType)  || "1306".equals(contentType)) {
            // When there is no extra data, it does not parse, or it has no title, the plain
            // content is returned and not saved.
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
                        StringBuilder builder = new StringBuilder();
                        builder.append(title).append("\n");
                        String info = msg.getContent();
                        builder.append(info);
                        contentText = builder.toString();
                    }
                }
            }
        } else if ("1248".equals(contentType)) {
            // A non-empty extension becomes the extra argument of the numbered format. Either
            // result is saved.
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

            String text = msg.getContent();

            // The text is saved only when a signature is present. Without one the plain content is
            // returned and worked out again next time.
            MessageContent content = msg.getMessageContent();
            if (content != null) {
                MessageContent.Signature signature = content.signature;
                if (signature != null) {

                    String signatureText = StringUtils.emptyIfNull(signature.groupName);

                    text = StringUtils.concat(context.getString(R.string.signature_fmt), signatureText, "\n", text);
                    msg.setContentText(text);
                }
            }
            return text;
        } else if ("1011".equals(contentType)) {
            msg.getSenderName();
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
            MessageContentUtils.MessageContentBuilder builder = MessageContentUtils.newBuilder();
            builder.appendIfNotEmpty(msg.getTitle(), new String[]{context.getString(R.string.act_theme_fmt), msg.getTitle(), "\n"});
            ArrayList<ContentHelper.ContentEntry> signUp = msg.getEntries();
            if (Utility.isNotEmpty(signUp)) {
                // Only the first entry's time is used. Zero means no deadline, and the deadline
                // line is left out.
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
            // These two types need message content. Without it they fall through to the plain
            // content handling below.
            if ("1161".equals(contentType) || "1163".equals(contentType)) {
                int textRes = "1161".equals(contentType) ? R.string.group_members_teacher : R.string.user_base_info_student;
                MessageContentUtils.MessageContentBuilder builder = MessageContentUtils.newBuilder();
                builder.appendIfNotEmpty(msg.getExtension(), new String[]{context.getString(textRes), "：", msg.getExtension(), "\n"});
                MessageContent content = msg.getMessageContent();
                if (content != null) {
                    List<CategoryResp.Category> list = content.categorys;
                    if (Utility.isNotEmpty(list)) {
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

                    contentText = builder.build();
                    msg.setContentText(contentText);
                    return contentText;
                }
            }

            contentText = msg.getContent();
            // Null content is returned without being saved.
            if (contentText != null) {

                // Without a formatter the text goes through Utility.formatText. With one it is
                // only trimmed.
                if (formatter == null) {
                    contentText = Utility.formatText(contentText).trim();
                } else {
                    contentText = contentText.trim();
                }

                // Only type "1002" gets the type name prefix, and only when that name is not
                // empty.
                if (msg.getTypeName() != null && !StringUtils.isEmpty(msg.getTypeName()) && "1002".equals(contentType)) {
                    contentText =   context.getString(R.string.home_work_type_name, msg.getTypeName()) +  contentText;
                }

                msg.setContentText(contentText);
            }
            return contentText;
        }

        msg.setContentText(contentText);
        return contentText;
    }

    public void refreshStatusVisibility(Context context, MessageModel msg) {
        int state = msg.getState();
        switch (state) {
            // Every state hides the status view, and it is never inflated here.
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

               statusView =  getStatusView(false);
                if (statusView != null) {
                    statusView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void bindLiveView(Context context, MessageModel msg, View.OnClickListener itemClickListener) {
        String groupType = msg.getType();
        if ("1021".equals(groupType)) {
            View view = getLiveView(true);
            if (view == null) {
                return;
            }

            // A missing value, unparsable JSON or an unparsable start or end time hides the view
            // rather than showing a partial status.
            String typeValue = msg.getValue();
            if (StringUtils.isEmpty(typeValue)) {
                view.setVisibility(View.GONE);
                return;
            }
            ApprovalData approvalData = ApprovalData.fromJson(typeValue);
            if (approvalData == null) {
                view.setVisibility(View.GONE);
                return;
            }

            Date startDate = DateUtils.parseDate(context, approvalData.getStartTime());
            Date endDate = DateUtils.parseDate(context, approvalData.getEndTime());
            if (startDate == null || endDate == null) {
                view.setVisibility(View.GONE);
                return;
            }
            Date now = new Date();
            String startDateText = DateUtils.formatDateTime(context, startDate);
            String statusText = "";
            // Before the start, the start time is shown. After the end, the ended line with the
            // start time is shown. Otherwise the live title is shown. Both comparisons are strict,
            // so the exact start or end instant counts as live.
            if (now.before(startDate)) {
                statusText = startDateText;
                liveStatusIcon.setImageResource(R.drawable.ico_wait);
                liveStatusText.setText(StringUtils.emptyIfNull(statusText));
            } else {
                if (endDate.before(now)) {
                    statusText = context.getString(R.string.live_end_fmt, startDateText);
                    liveStatusIcon.setImageResource(R.drawable.ico_play);
                    liveStatusText.setText(statusText);
                } else {
                    liveStatusIcon.setImageResource(R.drawable.ico_play);
                    liveStatusText.setText(R.string.liveing_title);
                }
            }
            // The image and the icon share the item listener and both carry the message as their
            // tag, so a click on either leads to the same message.
            styleImage.setOnClickListener(itemClickListener);
            liveStatusIcon.setOnClickListener(itemClickListener);
            styleImage.setTag(msg);
            liveStatusIcon.setTag(msg);
            view.setVisibility(View.VISIBLE);
            styleImage.setHeightScale(0.4f);
            styleImage.setBackgroundResource(R.drawable.bg_video_item);
        } else {
            // Other types hide the live view only if it already exists. It is not inflated for
            // them.
            View view = getLiveView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}

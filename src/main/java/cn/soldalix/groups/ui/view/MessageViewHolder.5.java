package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.ApprovalData;
import cn.soldalix.groups.logic.transport.data.BookAlmsData;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ItemView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds the views of one message row and binds a MessageModel into them. Optional parts are
 * fetched through getters. A call with true is used when the part is to be shown; a call with
 * false is used only to hide it, and a null result then means there is nothing to hide.
 */
public class MessageViewHolder extends RecyclerView.y {

    public View headerView;
    public View footerView;
    public ViewStub extraStub;
    public ViewStub contentStub;
    public ExpandTextLayout expandLayout;
    public ViewStub atStub;
    private TextView contentText3;
    public TextView contentText4;
    private TextView moreText;
    private TextView timeText;
    public ImageView statusImage;
    public TextView countView;
    private ViewStub actionStub;
    public View bottomBar;
    public ViewStub actionItemsStub;
    public ViewStub actionItemStub;
    public TextView contentText2;
    private ImageView arrowIcon;
    public ImageButton actionButton;
    private View extraView;
    private View bottomView;
    private CompactInfoView compactInfoView;
    private final ViewStub expandTextStub;
    public ImagesView imagesView;
    private ItemView.LinkClickListener linkListener;

    /**
     * The click listener is read from the clicked view's tag rather than held by the span. A click
     * does nothing when the tag is unset or the message is null.
     */
    public static class CategoryNameSpan extends ClickableSpan {
        private MessageModel message;

        public CategoryNameSpan(MessageModel message) {
            this.message = message;
        }

        @Override
        public void onClick(View view) {
            OnCategoryNameClickListener listener =
                    (OnCategoryNameClickListener) view.getTag(R.id.tag_on_category_name_listener);
            if (listener != null) {
                MessageModel message = this.message;
                if (message != null) {
                    listener.onCategoryNameClick(message);
                }
            }
        }

        // Leaves the text drawn without link styling
        @Override
        public void updateDrawState(TextPaint paint) {}

        public interface OnCategoryNameClickListener {
            void onCategoryNameClick(MessageModel message);
        }
    }

    /**
     * Like CategoryNameSpan, the listener comes from the view tag. The number and name are passed
     * on as given, including null.
     */
    public static class GroupNameSpan extends ClickableSpan {
        private String groupNumber;
        private String groupName;

        public GroupNameSpan(String groupNumber, String groupName) {
            this.groupNumber = groupNumber;
            this.groupName = groupName;
        }

        @Override
        public void onClick(View view) {
            OnGroupNameClickListener listener =
                    (OnGroupNameClickListener) view.getTag(R.id.tag_on_group_name_listener);
            if (listener != null) {
                listener.onGroupNameClick(groupNumber, groupName);
            }
        }

        // Leaves the text drawn without link styling
        @Override
        public void updateDrawState(TextPaint paint) {}

        public interface OnGroupNameClickListener {
            void onGroupNameClick(String groupNumber, String groupName);
        }
    }

    public interface ContentSplitter {
        String[] split(MessageModel model, String content);
    }

    /**
     * Fills contentText3 with a summary limited to maxLineCount2 lines, and moreText with the
     * overflow. Types 1163 and 1161 are cut by character count once an estimate exists for
     * sourceId. Otherwise the laid-out text is measured, which also records the estimate for later
     * binds. The early returns happen after moreText has been set.
     */
    public void bindSummary(final Context context, final String sourceId, MessageModel m, final int maxLineCount2, final boolean expandState) {
        final String type = m.getType();

        if("1163".equals(type) || "1161".equals(type)) {
            // The stored estimate turns lines into a character budget. For example, 12.5 chars per
            // line over 3 lines gives ceil(37.5) = 38. The budget is 0 or negative when no
            // estimate is stored yet or the line limit is not positive; the measuring path below
            // then runs instead.
            final int maxTextLen = (int)Math.ceil(UserPreferences.getCharsPerLine(context, sourceId) * maxLineCount2);
            if (maxTextLen > 0) {
                String text = StringUtils.emptyIfNull(m.getContent());
                if (StringUtils.isEmpty(text)) {
                    contentText3.setText("");
                } else {
                    if (Utility.getTextLength(text) < maxTextLen) {
                        contentText3.setText(text);
                    } else {
                        contentText3.setVisibility(View.VISIBLE);
                        contentText3.setText(Utility.subText(text, 0, maxTextLen));
                        contentText3.setMaxLines(maxLineCount2);
                        if(maxTextLen < Utility.getTextLength(text)) {
                            String more = Utility.subText(text, maxTextLen + 1, Utility.getTextLength(text));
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
                moreText.setVisibility(View.GONE);
            } else {
                contentText3.setVisibility(View.VISIBLE);
                String text = StringUtils.emptyIfNull(m.getContent());
                contentText3.setText(text);
                final int maxLineCount = maxLineCount2;
                // With a limit of zero or less, the whole text stays uncut and moreText keeps its
                // previous visibility. This happens when contentText2 already uses seven or more
                // lines.
                if (maxLineCount > 0) {
                    if (expandState) {
                        // getLineCount and getLayout need the text to be laid out first. The
                        // expanded case waits 200 ms; the collapsed case below waits for the next
                        // global layout instead.
                        contentText3.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final int lineCount = contentText3.getLineCount();
                                if (lineCount > maxLineCount) {
                                    TextView textView = contentText3;
                                    // Offset of the first character past the allowed lines. The
                                    // text is cut there and the remainder goes to moreText.
                                    int start = textView.getLayout().getLineStart(maxLineCount);
                                    String text = textView.getText().toString();
                                    textView.setText(text.substring(0, start));
                                    // Chars-per-line estimate for this source. For example, 60
                                    // kept characters (as counted by Utility.getTextLength) over 3
                                    // lines gives 20. The estimate is stored only when none exists
                                    // (0) or the new value is larger, so it only ever grows.
                                    final float value = Utility.getTextLength(contentText3.getText()) / ((float) maxLineCount);
                                    final float preValue = UserPreferences.getCharsPerLine(context, sourceId);
                                    if (preValue == 0F || preValue < value) {
                                        UserPreferences.setCharsPerLine(context, sourceId, value);
                                    }
                                    if (start < text.length()) {
                                        String more = text.substring(start, text.length() - 1);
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
                        contentText3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                final int lineCount = contentText3.getLineCount();
                                if (lineCount > maxLineCount) {
                                    TextView textView = contentText3;
                                    int start = textView.getLayout().getLineStart(maxLineCount);
                                    String text = textView.getText().toString();
                                    textView.setText(text.substring(0, start));
                                    final float value = Utility.getTextLength(contentText3.getText()) / ((float) maxLineCount);
                                    final float preValue = UserPreferences.getCharsPerLine(context, sourceId);
                                    if (preValue == 0F || preValue < value) {
                                        UserPreferences.setCharsPerLine(context, sourceId, value);
                                    }

                                    if (start < text.length()) {
                                        String more = text.substring(start, text.length() - 1);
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
                                // The listener removes itself after its first run, so the
                                // truncation and the estimate update happen once per bind. Without
                                // this, the setText above would trigger another layout and the
                                // listener would run again on the already-cut text.
                                contentText3.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                    }
                }

            }
        } else if("115002".equals(type)) {
            // The summary comes from the BookInfo JSON in the extension. When that is empty or
            // does not parse, the summary is hidden. moreText is left unchanged here.
            String bookInfo = m.getExtension();
            if (!StringUtils.isEmpty(bookInfo)) {
                BookAlmsData.BookInfo bi = BookAlmsData.BookInfo.fromJson(bookInfo);
                if(bi != null) {
                    contentText3.setVisibility(View.VISIBLE);
                    contentText3.setText(context.getString(R.string.v_book_alms_fmt, bi.getTitle(), bi.getQuantity(), bi.getAmount()));
                    return;
                }
            }
            contentText3.setVisibility(View.GONE);
        } else {
            contentText3.setVisibility(View.GONE);
            if (null == moreText) {
                return;
            }
            moreText.setVisibility(View.GONE);
        }
    }

    public void bindDetail(Context context, String sourceId, MessageModel model, HtmlTextUtils.LinkSpan.OnLinkClickListener linkCallback) {
        final String msgType = model.getType();
        // Because of the grouping, types 1006, 1020, 1040, 1047, 1021, 1075, 1077, 1062 and "url"
        // content are shown only when sourceId is not "5". Type 1269 and the types after the group
        // are shown for any source.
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
            String detail = model.getTitle();
            if ("1021".equals(msgType)) {
                String content = model.getExtraData();
                if (!StringUtils.isEmpty(content)) {
                    ApprovalData ad = ApprovalData.fromJson(content);
                    // Detail comes from the approval summary in the extra data. Empty or
                    // unparsable data gives an empty detail, which hides the view below.
                    detail = ad != null ? ad.getSummary() : "";
                } else {
                    detail = "";
                }
            } else if("1077".equals(msgType) || "1079".equals(msgType)) {
                String title = model.getLabel();
                if (!StringUtils.isEmpty(title)) {
                    // Label and title are joined by a full-width colon: label "A" and title "B"
                    // give "A：B". A null title becomes empty.
                    detail = String.format("%1$s：%2$s", title, StringUtils.emptyIfNull(detail));
                }
            }
            TextView at = getAtView(true, linkCallback);
            if(ViewUtil.isAvailable(at)) {
                at.setVisibility(StringUtils.isNotEmpty(detail) ? View.VISIBLE : View.GONE);
                if (StringUtils.isNotEmpty(detail)) {
                    at.setText(HtmlTextUtils.fromHtml(context, detail));
                }
            }
        } else {
            final TextView at = getAtView(false, linkCallback);
            if (null != at) {
                at.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The summary gets whatever is left of seven lines after contentText2. For example, 2 lines in
     * contentText2 leave 5. The work is posted so that contentText2 has been laid out before its
     * line count is read. Nothing is bound when contentText3 is absent.
     */
    public void bindExpandText(final Context context, final String sourceId, final MessageModel m, final boolean expandState) {
        if (null == contentText3) {
            return;
        }

        if (null != contentText2) {
            contentText2.post(new Runnable() {
                @Override
                public void run() {
                    final int curLineCount = contentText2.getLineCount();
                    final int remainLineCount = 7 - curLineCount;
                    bindSummary(context, sourceId, m, remainLineCount, expandState);
                }
            });
        } else {
            bindSummary(context, sourceId, m, 7, expandState);
        }
    }

    public interface TextFormatter {

        CharSequence formatContent(MessageModel model, CharSequence content);
    }

    /**
     * Passes Integer.MAX_VALUE as textColorResId, which the full overload takes as "leave the text
     * color unchanged".
     */
    public void bindMessage(Fragment f, MessageModel m, Context context, int width,
                            TextTouchHelper.TouchHandler.Callback touchCallback,
                            HtmlTextUtils.LinkSpan.OnLinkClickListener linkClickCallback,
                            ExpandTextLayout.ClickCallback clickCallback, ArrayList<String> rememberMsgIds, String msgType,
                            boolean isImageMemory, View.OnClickListener l,
                            int maxLines, TextFormatter formatter, String sourceId) {
        bindMessage(f, m, context, width, touchCallback, linkClickCallback,
                clickCallback, rememberMsgIds, msgType,
                isImageMemory, l, maxLines, formatter, Integer.MAX_VALUE, sourceId);
    }

    /**
     * Formatted content is cached on the model through setFormattedContent. The formatter,
     * normalizing and buildContent therefore run only once per model. The per-type changes from
     * the type checks on are applied on every bind and are not cached. Types 1048 and 132501, and
     * empty content, hide the text layout.
     */
    public void bindMessage(Fragment f, MessageModel m, Context context, int width,
                            TextTouchHelper.TouchHandler.Callback touchCallback,
                            HtmlTextUtils.LinkSpan.OnLinkClickListener linkClickCallback,
                            ExpandTextLayout.ClickCallback clickCallback, ArrayList<String> rememberMsgIds, String msgType,
                            boolean isImageMemory, View.OnClickListener l,
                            int maxLines, TextFormatter formatter, int textColorResId, String sourceId) {
        String messageType = m.getType();
        boolean isNotPrivateMessage = !("1048".equals(messageType) || "132501".equals(messageType));
        if (isNotPrivateMessage) {
            String content = formatContentText(context, m, msgType, formatter);
            if (content != null && content.length() > 0) {
                final ExpandTextLayout layout = getExpandTextLayout(true, touchCallback, linkClickCallback, clickCallback, isImageMemory, maxLines, context, sourceId);
                if (null == layout) {
                    return;
                }
                boolean isMultilineText = !"1011".equals(messageType);
                layout.setMultiLine(isMultilineText);
                layout.setCopyContent(m.getContent());
                layout.setOnClickListener(l);
                layout.getTextView().setOnClickListener(l);
                // Held through a WeakReference so the view tag does not keep the fragment alive.
                layout.getTextView().setTag(R.id.tag_fragment, f != null ? new WeakReference<Fragment>(f) : null);
                layout.setRememberExpandMsgIds(rememberMsgIds);
                layout.getTextView().setTag(R.id.tag_message_id, m);
                CharSequence formatContent = m.getFormattedContent();
                if (null == formatContent) {
                    if (null != formatter) {
                        formatContent = formatter.formatContent(m, content);
                    } else {
                        // For types where shouldMergeLineBreaks holds, runs of line breaks
                        // collapse to one, so "a\n\n\nb" becomes "a\nb".
                        boolean isControlLine = MessageService.shouldMergeLineBreaks(m.getType());
                        String text = Utility.normalizeText(content);
                        if (isControlLine) {
                            text = text.replaceAll("\n+", "\n");
                        }
                        formatContent = text.trim();
                    }

                    formatContent = TextSpanConverter.convert(context, formatContent);
                    // Types 1005, 126401 and 114401 are built with the message id as well as the
                    // width; all others use the width only.
                    if ("1005".equals(messageType) || "126401".equals(messageType)
                            || "114401".equals(messageType)) {
                        formatContent = Utility.buildContentWithId(context, formatContent, m.getMsgId(), width);
                    } else {
                        formatContent = Utility.buildContent(context, formatContent, width);
                    }
                    m.setFormattedContent(formatContent);
                }
                if ("1181".equals(messageType)
                        && !StringUtils.isEmpty(formatContent.toString())
                        && formatContent.toString().contains("\r")) {
                    // Each carriage return becomes a newline, so "a\r\nb" becomes "a\n\nb".
                    formatContent = formatContent.toString().replaceAll("\\r", "\n");
                } else if ("108501".equals(messageType)) {
                    formatContent = formatClientInfo(context, formatContent, messageType, m);

                } else if ("106501".equals(messageType)) {
                    formatContent = formatClientInfo(context, formatContent, messageType, m);

                } else if ("1104".equals(messageType) || "1287".equals(messageType)
                        || "1291".equals(messageType)) {
                    formatContent = formatClientInfo(context, formatContent, messageType, m);

                } else if ("120903".equals(messageType) && StringUtils.isNotEmpty(m.getTitle())) {
                    formatContent = context.getString(R.string.panorama_moment_content_fmt, m.getTitle(), formatContent);

                } else if ("120901".equals(messageType) && StringUtils.isNotEmpty(m.getTitle())) {
                    formatContent = context.getString(R.string.panorama_moment_content_fmt, m.getTitle(), formatContent);

                } else if ("1265".equals(messageType) && StringUtils.isNotEmpty(m.getTitle())) {
                    formatContent = m.getTitle() + "\n" + formatContent;
                } else if ("1266".equals(messageType)) {
                    // Builds agent, client and project lines, each skipped when empty. Then comes
                    // a price and discount line made clickable by an ItemView span, and finally
                    // the clause built from the message content.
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
                    String discountAndMoney = context.getString(R.string.yuan_and_discount_fmt, bgd.requestPrice, bgd.discount);
                    SpannableString spanText = new SpannableString(discountAndMoney);
                    ItemView span = new ItemView(bgd, this.linkListener);
                    spanText.setSpan(span, 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentViewText.append(spanText);
                    contentViewText.append("\n");
                    String clause = context.getString(R.string.special_clause_name_fmt, m.getContent());
                    contentViewText.append(clause);
                    formatContent = contentViewText;
                }
                layout.setContent(m.getMsgId(), formatContent);
                //textColor
                if (textColorResId != Integer.MAX_VALUE) {
                    layout.setTextColor(context.getResources().getColor(textColorResId));
                }
                // Only type 1016 hides the layout for empty content; every other type stays
                // visible even when empty.
                layout.setVisibility("1016".equals(messageType) && (null == formatContent
                        || formatContent.length() == 0) ? View.GONE : View.VISIBLE);

                return;
            }
        }
        final ExpandTextLayout layout = getExpandTextLayout(false, null, null, null, false, 7, context, sourceId);
        if (null == layout) {
            return;
        }

        layout.setVisibility(View.GONE);
    }

    /**
     * The bottom bar is hidden only while actionButton is GONE. The action button's visibility
     * must therefore be settled before this call, or the bar may be hidden under a visible button.
     * Only types 1007, 1018 and 1013 with a positive count show the count; 1007 uses its own text.
     */
    public void bindActionButton(MessageModel model, Context context, View.OnClickListener l) {
        String type = model.getType();
        boolean isNeedShowActionCount = "1007".equals(type) || "1018".equals(type) || "1013".equals(type);
        if (isNeedShowActionCount) {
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
                // The model is tagged on the view so the shared listener l can tell which message
                // was clicked.
                countView.setTag(model);
            } else {
                if (actionButton.getVisibility() == View.GONE) {
                    bottomBar.setVisibility(View.GONE);
                }
                statusImage.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
                countView.setClickable(false);
            }
        } else {
            if (actionButton.getVisibility() == View.GONE) {
                bottomBar.setVisibility(View.GONE);
            }
            statusImage.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }
    }

    public void bindGreetingCard(MessageModel model, View.OnClickListener l) {
        if ("1071".equals(model.getType())) {
            View view = getGreetingCardView(true, l);
            if (view == null) {
                return;
            }
            view.setVisibility(View.VISIBLE);
            // The model is tagged on the view for the listener, as with the count view.
            view.setTag(model);
        } else {
            View view = getGreetingCardView(false, null);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Without imgPb, only type 1278 is filtered, down to "photo" records, and the video view is
     * always hidden. With imgPb, records of type "video" or with extension "mp4" go to the
     * VideoView and all others to the AttachmentsView. A view whose list ends up empty or null is
     * hidden.
     */
    public void bindAttachments(MessageModel model,
                                AttachmentsView.ValueGetter valueGetter,
                                ArrayList<View> list, AttachmentsView.OnAttachmentClickListener clickListener, boolean imgPb,
                                VideoView.OnVideoClickListener videoListener, String sourceId) {

        ArrayList<ContentHelper.AttachmentRecord> records = model.getAttachments();
        ArrayList<ContentHelper.AttachmentRecord> videoRecords = null;
        if (!imgPb) {
            if ("1278".equals(model.getType())) {
                if (records != null && !records.isEmpty()) {
                    ArrayList<ContentHelper.AttachmentRecord> allRecords = records;
                    records = null;
                    for (ContentHelper.AttachmentRecord record : allRecords) {
                        if ("photo".equals(record.getType())) {
                            records = new ArrayList<>();
                            records.add(record);
                        }
                    }
                } else {
                    records = null;
                }
            }
        } else {
            if (records != null && !records.isEmpty()) {
                // Split the attachments into videos and everything else
                ArrayList<ContentHelper.AttachmentRecord> allRecords = records;
                records = null;
                for (ContentHelper.AttachmentRecord record : allRecords) {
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
        if (null != records && !records.isEmpty()) {
            AttachmentsView attachView = getAttachmentsView(true, list);
            if (attachView != null) {
                attachView.setValueGetter(valueGetter);
                attachView.setOnClickListener(clickListener);
                // Only send states -13 and -12 set the last argument of setAttachments.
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
        if (null != videoRecords && !videoRecords.isEmpty()) {
            VideoView videoView = getVideoView(true);
            if (null != videoView) {
                videoView.setVideos(videoRecords, videoListener, model.getType());
                videoView.setVisibility(View.VISIBLE);
            }
        } else {
            LinearLayout videoView = getVideoView(false);
            if (null != videoView) {
                videoView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Forwards to the fuller overload with null and false for the extra arguments.
     */
    public void bindImages(MessageModel model, ImagesView.OnImageClickListener imageClickListener, d.c.a.b.m.a_2 imageLoadingListener,
                           ArrayList<String> imageList, boolean loadThumb, ArrayList<String> thumbList) {
        bindImages(model, imageClickListener, imageLoadingListener, imageList, loadThumb, thumbList, null, false);
    }
}

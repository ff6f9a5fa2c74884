/*
 * Shows up to maxRows replies of a message, each as one TextView row in rowsLayout, with
 * expandText below them. setData first moves the old rows into the shared cache. For each reply it
 * then builds one spanned text from the ValueGetter and the AttachmentValueGetter. valueGetter,
 * attachmentValueGetter, valueBinder, maxRows and atClickListener are read during setData, so they
 * must be set before it. The click listeners are read at click time, and a row's tag gives its
 * reply back to them.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.ui.view.span.AtSpan;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The replies under a message card, one text row each ("name reply-to name: content"). The texts
 * come from the ValueGetter; a reply with an audio (from the AttachmentValueGetter) gets a voice
 * link. At most maxRows replies are shown; the expand row under them is shown by the holder.
 * Rows are kept in the shared view cache when the data changes, so a list of cards reuses them.
 */
public class ReplyListView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    public interface ValueGetter {
        String getUserId(Object reply);

        String getUserName(Object reply);

        /** The name of the user replied to, or null when the reply answers the message. */
        String getReplyToName(Object reply);

        CharSequence getContent(Object reply);
    }

    public interface AttachmentValueGetter {
        /** The audio of the reply, or null. */
        ContentHelper.AttachmentRecord getAudio(Object reply);
    }

    public interface ReplyCallback<T> {
        /** A tap on a reply row; a page that handles taps through its own list leaves it alone. */
        default void onReplyClick(ReplyListView view, View itemView, T reply) {
        }

        void onReplyUserClick(String userId, String userName, ReplyListView view);

        /** The replies to this reply, shown under it (null: none). */
        List getSubReplies(T reply);

        String getReplyContent(T reply);

        /** The name the reply answers, or null when it answers the message itself. */
        String getReplyToName(T reply);

        String getReplyUserName(T reply);
    }

    public interface ExpandClickListener {
        void onExpandClick(ReplyListView view, MessageModel message);
    }

    public interface ReplyListener {
        boolean onReplyLongClick(ReplyListView replyListView, View view, Object data, Object subData);
    }

    public interface ClickAudioListener {
        void onAudioClick(ReplyListView view, View v, ContentHelper.AttachmentRecord audio);
    }

    public interface ValueBinder {
        void onReplyBound(ReplyListView view, TextView itemView, Object reply);
    }

    /**
     * Key for the row list in the shared cache map; every ReplyListView that shares the map uses
     * the same list.
     */
    private static final String CACHE_KEY = "reply_row";

    /**
     * Shared with other views, so rows freed by one card can be taken by another. When it is null
     * there is no reuse, and freed rows are dropped.
     */
    private HashMap<String, ArrayList<View>> viewCaches;

    private ValueGetter valueGetter;

    private AttachmentValueGetter attachmentValueGetter;

    private ValueBinder valueBinder;

    private ClickAudioListener clickAudioListener;

    private ReplyCallback replyCallback;

    private AtSpan.AtClickListener atClickListener;

    private ReplyListener itemLongClickListener;

    private ExpandClickListener expandClickListener;

    private ArrayList<String> dontLoadImageUris;

    private ImageLoadingListener imageLoadingListener;

    /**
     * The default shows every reply; 0 or a negative value shows none.
     */
    private int maxRows = Integer.MAX_VALUE;

    private final LinearLayout rowsLayout;

    private final TextView expandText;

    /**
     * The message from the last setData call, passed to the expand and long-click listeners.
     */
    private MessageModel message;

    public ReplyListView(Context context) {
        this(context, null);
    }

    public ReplyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(VERTICAL);
        // Rows live in their own layout, so recycling them never touches the expand text.
        addView(rowsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        expandText = new TextView(context);
        expandText.setTextColor(context.getResources().getColor(R.color.link_text));
        expandText.setText(R.string.reply_list_collapse);
        expandText.setOnClickListener(this);
        addView(expandText);
    }

    public void setViewCaches(HashMap<String, ArrayList<View>> viewCaches) {
        this.viewCaches = viewCaches;
    }

    public void setValueGetter(ValueGetter valueGetter) {
        this.valueGetter = valueGetter;
    }

    public void setValueBinder(ValueBinder valueBinder) {
        this.valueBinder = valueBinder;
    }

    public void setClickAudioListener(ClickAudioListener clickAudioListener) {
        this.clickAudioListener = clickAudioListener;
    }

    public void setAttachmentValueGetter(AttachmentValueGetter attachmentValueGetter) {
        this.attachmentValueGetter = attachmentValueGetter;
    }

    public void setExpandVisible(boolean visible) {
        expandText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setExpandText(int textRes) {
        expandText.setText(textRes);
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public void setOnClickListener(ReplyCallback callback) {
        this.replyCallback = callback;
    }

    public void setAtClickListener(AtSpan.AtClickListener atClickListener) {
        this.atClickListener = atClickListener;
    }

    public void setOnItemLongClickListener(ReplyListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnExpandClickListener(ExpandClickListener listener) {
        this.expandClickListener = listener;
    }

    /** Image uris that failed before; the holder keeps them so they are not tried again. */
    public void setDontLoadImageUris(ArrayList<String> uris) {
        this.dontLoadImageUris = uris;
    }

    public void setImageLoadingListener(ImageLoadingListener listener) {
        this.imageLoadingListener = listener;
    }

    /** Shows the replies of the message; null clears the rows. */
    public void setData(MessageModel message, List<? extends Object> replies) {
        this.message = message;
        recycleRows();
        // Recycling runs first, so a null list or a missing ValueGetter leaves the view empty
        // instead of showing stale rows.
        if (replies == null || valueGetter == null) {
            return;
        }
        // The limit counts list entries, nulls included. With maxRows 3 and [a, null, b, c], rows
        // a and b are shown and c is not.
        int count = Math.min(maxRows, replies.size());
        for (int i = 0; i < count; i++) {
            Object reply = replies.get(i);
            if (reply == null) {
                continue;
            }
            TextView row = obtainRow();
            row.setText(buildText(reply));
            // The tag carries the reply to onClick and onLongClick.
            row.setTag(reply);
            // atClickListener is read here, so setting it after setData does not reach rows that
            // already exist.
            row.setTag(R.id.tag_on_at_click_listener, atClickListener);
            rowsLayout.addView(row);
            if (valueBinder != null) {
                // Called after the row is added, so the binder works on the finished, attached
                // row.
                valueBinder.onReplyBound(this, row, reply);
            }
        }
    }

    private CharSequence buildText(final Object reply) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // A null name becomes empty, which gives an empty clickable span at 0..0.
        final String userName = StringUtils.nullToEmpty(valueGetter.getUserName(reply));
        sb.append(userName);
        final int color = getResources().getColor(R.color.link_text);
        // The name span reports the user id and name to replyCallback. updateDrawState keeps the
        // link colour and drops the underline.
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (replyCallback != null) {
                    replyCallback.onReplyUserClick(valueGetter.getUserId(reply), userName, ReplyListView.this);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The reply-to name gets the link colour but no click handler.
        String toName = valueGetter.getReplyToName(reply);
        if (!StringUtils.isEmpty(toName)) {
            sb.append(' ').append(getContext().getString(R.string.holder_reply_to)).append(' ');
            int start = sb.length();
            sb.append(toName);
            sb.setSpan(new android.text.style.ForegroundColorSpan(color), start, sb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The colon is added even when the content is null, so every row shows at least the name
        // and colon.
        sb.append("：");
        CharSequence content = valueGetter.getContent(reply);
        if (content != null) {
            sb.append(content);
        }
        if (attachmentValueGetter != null) {
            final ContentHelper.AttachmentRecord audio = attachmentValueGetter.getAudio(reply);
            if (audio != null) {
                sb.append(' ');
                int start = sb.length();
                sb.append(getContext().getString(R.string.holder_reply_audio));
                // The audio label is clickable and passes this reply's audio record to
                // clickAudioListener.
                sb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (clickAudioListener != null) {
                            clickAudioListener.onAudioClick(ReplyListView.this, widget, audio);
                        }
                    }
                }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    private TextView obtainRow() {
        ArrayList<View> cache = viewCaches == null ? null : viewCaches.get(CACHE_KEY);
        TextView row = null;
        if (cache != null && !cache.isEmpty()) {
            // Takes the last cached row, which is the cheapest to remove from an ArrayList. Reused
            // rows keep the movement method set when they were created.
            row = (TextView) cache.remove(cache.size() - 1);
        }
        if (row == null) {
            row = new TextView(getContext());
            // Without a link movement method, the clickable spans would get no taps.
            row.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Set on every obtain, because a cached row may last have served another ReplyListView.
        row.setOnClickListener(this);
        row.setOnLongClickListener(this);
        return row;
    }

    private void recycleRows() {
        ArrayList<View> cache = null;
        if (viewCaches != null) {
            cache = viewCaches.get(CACHE_KEY);
            if (cache == null) {
                // The cache list is created on the first recycle and stored in the shared map for
                // later obtainRow calls.
                cache = new ArrayList<>();
                viewCaches.put(CACHE_KEY, cache);
            }
        }
        // Walking from the last child down keeps the remaining indices valid after each removal.
        for (int i = rowsLayout.getChildCount() - 1; i >= 0; i--) {
            View row = rowsLayout.getChildAt(i);
            rowsLayout.removeViewAt(i);
            if (cache != null) {
                cache.add(row);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The expand text and the rows share this listener; any other view is a row whose tag is
        // its reply.
        if (v == expandText) {
            if (expandClickListener != null) {
                expandClickListener.onExpandClick(this, message);
            }
            return;
        }
        if (replyCallback != null) {
            replyCallback.onReplyClick(this, v, v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // With no listener, this returns false and the long press is not consumed. The message is
        // passed as data and the row's reply as subData.
        return itemLongClickListener != null
                && itemLongClickListener.onReplyLongClick(this, v, message, v.getTag());
    }
}

package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * The file attachments of a message card, one row each: name, extension and size. The values come
 * from the ValueGetter when one is set, else from the record itself. A click on a row goes to the
 * AttachmentListener with the message and the record; while the message is still being sent the
 * rows are shown greyed and take no click. Rows are kept in the shared view cache when the list
 * changes, so the cards of a list reuse them.
 */
public class AttachmentsView extends LinearLayout implements View.OnClickListener {

    public interface ValueGetter<T> {
        String getAttachmentExtension(T record);

        long getAttachmentSize(T record);

        /** The name a row shows; null: the record's own. */
        default String getAttachmentName(T record) {
            return null;
        }

        /** Whether the record is left out of the list. */
        default boolean isAttachmentHidden(T record) {
            return false;
        }
    }

    public interface AttachmentListener {
        void onAttachmentClick(AttachmentsView view, View childView, Object data, Object attachments);
    }

    /**
     * What a row shows of an attachment that is being fetched or sent: its type (in place of a
     * missing extension) and its progress in percent while it is under way (1 to 99).
     */
    public interface AttachmentActionListener {
        String getAttachmentType(ContentHelper.AttachmentRecord record);

        int getAttachmentStatus(ContentHelper.AttachmentRecord record);

        long getAttachmentTime(ContentHelper.AttachmentRecord record);

        int getAttachmentProgress(ContentHelper.AttachmentRecord record);
    }

    private AttachmentActionListener actionListener;

    public void setActionListener(AttachmentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private ValueGetter valueGetter;

    private AttachmentListener listener;

    private ArrayList<View> viewCaches;

    private MessageModel message;

    public AttachmentsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public AttachmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setValueGetter(ValueGetter valueGetter) {
        this.valueGetter = valueGetter;
    }

    public void setOnClickListener(AttachmentListener listener) {
        this.listener = listener;
    }

    public void setViewCaches(ArrayList<View> viewCaches) {
        this.viewCaches = viewCaches;
    }

    /**
     * @param sending the message is still being sent: the rows take no click yet
     */
    @SuppressWarnings("unchecked")
    public void setAttachments(MessageModel message, ArrayList<ContentHelper.AttachmentRecord> records, boolean sending) {
        this.message = message;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            removeViewAt(i);
            if (viewCaches != null) {
                viewCaches.add(child);
            }
        }
        if (records == null) {
            return;
        }
        for (ContentHelper.AttachmentRecord record : records) {
            if (record == null) {
                continue;
            }
            TextView row = null;
            if (viewCaches != null && !viewCaches.isEmpty()) {
                row = (TextView) viewCaches.remove(viewCaches.size() - 1);
            }
            if (row == null) {
                row = new TextView(getContext());
                row.setSingleLine(true);
            }
            if (valueGetter != null && valueGetter.isAttachmentHidden(record)) {
                continue;
            }
            String shownName = valueGetter == null ? null : valueGetter.getAttachmentName(record);
            String name = StringUtils.nullToEmpty(shownName != null ? shownName : record.getName());
            String ext;
            long size;
            if (valueGetter != null) {
                ext = valueGetter.getAttachmentExtension(record);
                size = valueGetter.getAttachmentSize(record);
            } else {
                ext = Utility.getFileExtension(name);
                size = parseSize(record.getSize());
            }
            if (StringUtils.isEmpty(ext) && actionListener != null) {
                ext = actionListener.getAttachmentType(record);
            }
            StringBuilder text = new StringBuilder(name);
            if (!StringUtils.isEmpty(ext) && !name.endsWith("." + ext)) {
                text.append(" (").append(ext).append(')');
            }
            if (size > 0) {
                text.append("  ").append(Utility.formatFileSize(size));
            }
            int progress = actionListener == null ? 0 : actionListener.getAttachmentProgress(record);
            if (progress > 0 && progress < 100) {
                text.append("  ").append(progress).append('%');
            }
            row.setText(text);
            row.setTextColor(getResources().getColor(sending ? R.color.second_text_color : R.color.link_text));
            row.setTag(record);
            row.setOnClickListener(sending ? null : this);
            row.setClickable(!sending);
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private static long parseSize(String size) {
        if (StringUtils.isEmpty(size)) {
            return 0;
        }
        try {
            return Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onAttachmentClick(this, v, message, v.getTag());
        }
    }
}

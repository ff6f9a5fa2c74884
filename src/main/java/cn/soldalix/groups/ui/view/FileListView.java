/*
 * Builds one text row per non-null attachment and forwards row clicks with the file and its index.
 * setFiles rebuilds every row on each call. It makes a fresh Holder per file, which binds the
 * data, supplies the row view and serves as that row's click listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.utils.StringUtils;

/**
 * A vertical list of the file attachments of a card: one row per file, with its name and size.
 * A click on a row goes to the OnFileClickListener with the file and its position.
 */
public class FileListView extends LinearLayout {

    /** One file row. */
    public static class Holder implements View.OnClickListener {

        public interface OnFileClickListener {
            void onFileClick(View view, ContentHelper.AttachmentRecord file, int position);
        }

        /**
         * The row view itself; setFiles adds it directly, and the holder lives on as its click
         * listener.
         */
        final TextView nameText;

        ContentHelper.AttachmentRecord file;

        /**
         * Index in the list passed to setFiles, counting skipped nulls, so positions can have
         * gaps.
         */
        int position;

        OnFileClickListener listener;

        Holder(Context context) {
            nameText = new TextView(context);
            nameText.setTextColor(context.getResources().getColor(R.color.link_text));
            nameText.setSingleLine(true);
            nameText.setOnClickListener(this);
        }

        void bind(ContentHelper.AttachmentRecord file, int position, OnFileClickListener listener) {
            this.file = file;
            this.position = position;
            this.listener = listener;
            // A null name shows as empty text. Example: "a.pdf" with size "2MB" shows "a.pdf
            // 2MB"; with no size, just "a.pdf".
            String name = StringUtils.nullToEmpty(file.getName());
            String size = file.getSize();
            nameText.setText(StringUtils.isEmpty(size) ? name : name + "  " + size);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onFileClick(v, file, position);
            }
        }
    }

    public FileListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the files; an empty or null list hides the view. */
    public void setFiles(List<ContentHelper.AttachmentRecord> files, Holder.OnFileClickListener listener) {
        // Old rows are dropped first, so repeated calls don't stack rows.
        removeAllViews();
        if (files == null || files.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        for (int i = 0; i < files.size(); i++) {
            ContentHelper.AttachmentRecord file = files.get(i);
            if (file == null) {
                continue;
            }
            Holder holder = new Holder(getContext());
            // Passing i rather than the count of added rows keeps positions matching the caller's
            // list after nulls are skipped.
            holder.bind(file, i, listener);
            addView(holder.nameText);
        }
        // A list holding only nulls leaves no rows, which hides the view.
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }
}

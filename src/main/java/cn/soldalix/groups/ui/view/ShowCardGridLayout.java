/*
 * Lays out a message's attachment records as image cells in rows of two. Each cell takes half the
 * row width at a fixed height from R.dimen.holder_image_size. setData rebuilds all rows and keeps
 * the message, records and listener. onClick maps a clicked cell back to its record through the
 * index stored as a tag.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;

/**
 * The card grid of a message: its attachments as images, two to a row. A click on an image goes
 * to the OnCardClickListener with the message, the record and its position.
 */
public class ShowCardGridLayout extends LinearLayout implements View.OnClickListener {

    public interface OnCardClickListener {
        void onCardClick(View view, MessageModel message, ContentHelper.AttachmentRecord record, int position);
    }

    private static final int COLUMNS = 2;

    private OnCardClickListener listener;

    private MessageModel message;

    private ArrayList<ContentHelper.AttachmentRecord> records;

    public ShowCardGridLayout(Context context) {
        this(context, null);
    }

    public ShowCardGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * @param skipUris uris that failed before and are not loaded again
     */
    public void setData(MessageModel message, ArrayList<ContentHelper.AttachmentRecord> records,
                        OnCardClickListener listener, ArrayList<String> skipUris, ImageLoadingListener loadingListener) {
        // Stored before the null check, so the fields always match the last setData, even when
        // records is null and no cells are built.
        this.message = message;
        this.records = records;
        this.listener = listener;
        removeAllViews();
        if (records == null) {
            return;
        }
        int height = getResources().getDimensionPixelSize(R.dimen.holder_image_size);
        LinearLayout row = null;
        for (int i = 0; i < records.size(); i++) {
            // Starts a new row at indexes 0, 2, 4 and so on; row is never null below, because
            // index 0 always creates one.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The index into records is kept on the cell so onClick can find its record.
            image.setTag(R.id.tag_obj, i);
            image.setOnClickListener(this);
            row.addView(image, new LayoutParams(0, height, 1));
            ContentHelper.AttachmentRecord record = records.get(i);
            // A null record still gets an empty cell, which keeps later records in their columns.
            if (record != null) {
                ImagesView.displayRecord(image, record, loadingListener, skipUris);
            }
        }
        // The last row keeps its cells the same width as the full rows.
        if (row != null) {
            // Adds empty cells of the same weight to the last row. With 3 records the remainder is
            // 1, so one filler is added; with 4 the remainder is 0 and the loop does not run.
            for (int i = records.size() % COLUMNS; i > 0 && i < COLUMNS; i++) {
                row.addView(new View(getContext()), new LayoutParams(0, height, 1));
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.tag_obj);
        if (listener != null && tag instanceof Integer) {
            int position = (Integer) tag;
            // position indexes the list given to setData, so that list must not shrink while the
            // cells are shown.
            listener.onCardClick(v, message, records.get(position), position);
        }
    }
}

/*
 * Shows a card's attachment records as a three-column grid of images, with a "more" text below it.
 * setData works out how many records to show from the collapse limit and the expand keys, and
 * hands the list, that count and the loading settings to ImagesAdapter. The adapter shows each
 * image through displayRecord, which picks a resource, a placeholder or a loaded URL by the
 * record's type. Clicks on a cell or on "more" go to the ImagesClickListener. The expand keys are
 * read only in setData, so they must be set before it is called.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The images of a message card in a grid of three columns. A collapsed card shows at most nine,
 * with a "more" row under them; a card whose message id is among the expand keys shows all.
 * Besides photos the grid shows the records a card adds: "qrCode" (a drawable resource),
 * "category" (the category's logo) and "position" (a map placeholder).
 */
public class ImagesView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

    public interface ImagesClickListener {
        void onImagesMoreClick(ImagesView imagesView, View v);

        void onImageClick(ImagesView imagesView, AdapterView<?> parent, View v, int position);
    }

    /**
     * The collapse limit: with 12 records a collapsed card shows 9 and the "more" text, and an
     * expanded card shows 12.
     */
    private static final int COLLAPSED_COUNT = 9;

    private final GridView gridView;

    private final TextView moreText;

    private final ImagesAdapter adapter = new ImagesAdapter();

    private ImagesClickListener listener;

    /**
     * Read only in setData, so a change to this list takes effect only at the next setData.
     */
    private ArrayList<String> expandKeys;

    /**
     * Holds the whole list, not only the shown part. Grid positions index into it from the start.
     */
    private ArrayList<ContentHelper.AttachmentRecord> records;

    public ImagesView(Context context) {
        this(context, null);
    }

    public ImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gridView = new GridView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Inside a list item the grid takes the height of all its rows.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        gridView.setNumColumns(3);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        addView(gridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        moreText = new TextView(context);
        moreText.setText(R.string.holder_images_more);
        moreText.setTextColor(context.getResources().getColor(R.color.link_text));
        moreText.setOnClickListener(this);
        addView(moreText);
    }

    /**
     * This overloads View.setOnClickListener rather than overriding it, because its parameter type
     * differs. The "more" text's own click listener is this view.
     */
    public void setOnClickListener(ImagesClickListener listener) {
        this.listener = listener;
    }

    public void setExpandKeys(ArrayList<String> expandKeys) {
        this.expandKeys = expandKeys;
    }

    public ArrayList<ContentHelper.AttachmentRecord> getRecords() {
        return records;
    }

    /**
     * @param skipUris uris that failed before: they are not loaded again, the placeholder stays
     */
    public void setData(ArrayList<ContentHelper.AttachmentRecord> records, ImageLoadingListener loadingListener,
                        ArrayList<String> skipUris, String messageId, MessageModel model) {
        this.records = records;
        // A card expands only when both the key list and the message id are present and the id is
        // listed.
        boolean expanded = expandKeys != null && messageId != null && expandKeys.contains(messageId);
        int size = records == null ? 0 : records.size();
        int shown = expanded ? size : Math.min(size, COLLAPSED_COUNT);
        adapter.set(records, shown, loadingListener, skipUris);
        // "More" shows only when some records are hidden. With 9 or fewer records it never shows.
        moreText.setVisibility(shown < size ? VISIBLE : GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The position equals the index in getRecords(), since the adapter shows the first
            // records in order.
            listener.onImageClick(this, parent, view, position);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onImagesMoreClick(this, v);
        }
    }

    /** Shows one record in the image view, by its type. */
    static void displayRecord(ImageView view, ContentHelper.AttachmentRecord record,
                              ImageLoadingListener loadingListener, List<String> skipUris) {
        String type = record.getType();
        Object data = record.getData();
        // A qrCode record is drawn from a resource only when its data is an Integer. Otherwise it
        // falls through and is loaded from its path.
        if ("qrCode".equals(type) && data instanceof Integer) {
            view.setImageResource((Integer) data);
            return;
        }
        // A position record always shows the map placeholder, whatever its data.
        if ("position".equals(type)) {
            view.setImageResource(R.drawable.holder_map_placeholder);
            return;
        }
        String url;
        if ("category".equals(type) && data instanceof CategoryResp.Category) {
            url = ((CategoryResp.Category) data).getLogo();
        } else {
            url = record.getPath();
        }
        // A relative path is completed by WebUrls.getFullUrl. Addresses that start with http
        // (including https), file or drawable are left as they are.
        if (!StringUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("file")
                && !url.startsWith("drawable")) {
            url = WebUrls.getFullUrl(url);
        }
        // The check runs after completion, so skipUris must hold full URLs. Empty or failed ones
        // keep the placeholder and are not requested again.
        if (StringUtils.isEmpty(url) || (skipUris != null && skipUris.contains(url))) {
            view.setImageResource(R.drawable.holder_map_placeholder);
            return;
        }
        ImageLoader2.displayImage(view, url, loadingListener);
    }

    private static class ImagesAdapter extends BaseAdapter {

        private List<ContentHelper.AttachmentRecord> records;

        /**
         * Can be less than records.size(); the grid only asks for positions below it.
         */
        private int count;

        private ImageLoadingListener loadingListener;

        private List<String> skipUris;

        void set(List<ContentHelper.AttachmentRecord> records, int count, ImageLoadingListener l, List<String> skipUris) {
            this.records = records;
            this.count = count;
            this.loadingListener = l;
            this.skipUris = skipUris;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as it is. Only a new one gets its scale type and size. The
            // cast relies on the grid recycling only views made here.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(parent.getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int size = parent.getResources().getDimensionPixelSize(R.dimen.holder_image_size);
                // Cells have a fixed height from a dimension and fill their column's width.
                view.setLayoutParams(new AdapterView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            }
            // Each branch of displayRecord sets an image or starts a load, so a recycled cell does
            // not keep the previous record's picture.
            displayRecord(view, records.get(position), loadingListener, skipUris);
            return view;
        }
    }
}

/*
 * A four-column GridView with its own adapter and item-click handling. setItems copies entries
 * into an internal list and refreshes the inner adapter. getView inflates media_panel_item and
 * binds each entry's icon and name. A tap is forwarded to the PanelCallback together with the
 * matching MediaItem. createPhotoItem builds the one predefined entry; the caller chooses which
 * entries to pass to setItems.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel of media entries under a reply box (taking a photo ...): a grid of items, each an icon
 * over its name; a tap goes to the panel's callback with the item.
 */
public class MediaPanel extends GridView implements AdapterView.OnItemClickListener {

    /** The id of the photo entry (createPhotoItem). */
    public static final String ITEM_PHOTO = "1";

    /** An entry of the panel was tapped. */
    public interface PanelCallback {
        void onMediaItemClick(MediaPanel panel, AdapterView<?> parent, View v, int position, long id, MediaItem item);
    }

    /** One entry: its id, icon and name. */
    public static class MediaItem {
        private final String id;
        private final int iconRes;
        private final int nameRes;

        public MediaItem(String id, int iconRes, int nameRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.nameRes = nameRes;
        }

        public String getId() {
            return id;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getNameRes() {
            return nameRes;
        }
    }

    /**
     * Both the adapter and onItemClick index this list, so positions line up as long as the grid
     * holds no other rows.
     */
    private final List<MediaItem> items = new ArrayList<>();
    private PanelCallback callback;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MediaItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; the same value arrives as onItemClick's id argument.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are only rebound. There is no view holder, so both findViewById
            // lookups run on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.media_panel_item, parent, false);
            }
            MediaItem item = getItem(position);
            ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIconRes());
            ((TextView) convertView.findViewById(R.id.name)).setText(item.getNameRes());
            return convertView;
        }
    };

    public MediaPanel(Context context) {
        super(context);
        init();
    }

    public MediaPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setNumColumns(4);
        setAdapter(adapter);
        // super is required here, because this class's setOnItemClickListener takes a
        // PanelCallback and only stores it.
        super.setOnItemClickListener(this);
    }

    /** The photo entry (id ITEM_PHOTO). */
    public MediaItem createPhotoItem() {
        return new MediaItem(ITEM_PHOTO, R.drawable.ic_media_panel_photo, R.string.media_panel_photo);
    }

    /** The entries shown. */
    public void setItems(List<MediaItem> list) {
        items.clear();
        // A null list empties the panel.
        if (list != null) {
            items.addAll(list);
        }
        // Without this call the grid keeps the old count and rows.
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(PanelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (callback != null) {
            // Taps are ignored while no callback is set.
            callback.onMediaItemClick(this, parent, view, position, id, items.get(position));
        }
    }
}

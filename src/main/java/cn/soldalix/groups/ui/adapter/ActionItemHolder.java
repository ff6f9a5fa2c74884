package cn.soldalix.groups.ui.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Holds the views of a card's action row (R.id.action_item and its children) and sets them by id.
 * A child is looked up once and kept; an id the row does not have is skipped.
 */
public class ActionItemHolder {

    private final View itemView;

    private final SparseArray<View> views = new SparseArray<>();

    public ActionItemHolder(View itemView) {
        this.itemView = itemView;
    }

    private View find(int id) {
        if (itemView.getId() == id) {
            return itemView;
        }
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            if (v != null) {
                views.put(id, v);
            }
        }
        return v;
    }

    public void setVisible(int id, boolean visible) {
        View v = find(id);
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The data goes in the view's default tag, where a click listener reads it. */
    public void setData(int id, Object data) {
        View v = find(id);
        if (v != null) {
            v.setTag(data);
        }
    }

    public void setClickListener(int id, View.OnClickListener listener) {
        View v = find(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    public void setText(int id, int textRes) {
        View v = find(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(textRes);
        }
    }

    public void setTag(int id, int key, Object value) {
        View v = find(id);
        if (v != null) {
            v.setTag(key, value);
        }
    }
}

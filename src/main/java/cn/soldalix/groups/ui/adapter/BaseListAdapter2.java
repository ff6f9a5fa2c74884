package cn.soldalix.groups.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.soldalix.groups.R;

import java.util.List;

/**
 * A list adapter whose rows each get a divider background: {@link #getDividerResource(int)}
 * names it (the preference-row divider by default; 0 leaves the row's own background).
 * Subclasses draw a row in {@link #getItemView}.
 */
public abstract class BaseListAdapter2<T> extends BaseAdapter {

    private List<T> data;

    public void setData(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data == null || position < 0 || position >= data.size() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The background of the row at position. */
    protected int getDividerResource(int position) {
        return R.drawable.bg_pref_item_divider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getItemView(position, convertView, parent);
        int divider = getDividerResource(position);
        if (view != null && divider != 0) {
            view.setBackgroundResource(divider);
        }
        return view;
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);
}

/*
 * A pass-through list adapter: every count, item, id, view-type and view call goes to the wrapped
 * adapter. An observer registered in the constructor repeats the wrapped adapter's change and
 * invalidation notices on the wrapper, so lists bound to the wrapper refresh.
 */
package cn.soldalix.groups.utils;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 包住另一个列表适配器：项、编号和视图都交给被包的适配器，子类在其上增减项。
 * A change reported by the wrapped adapter is reported by the wrapper too.
 */
public class AdapterWrapper<T extends BaseAdapter> extends BaseAdapter {

    private final T wrapped;

    /**
     * The wrapped adapter must not be null, because the constructor registers on it at once.
     */
    public AdapterWrapper(T wrapped) {
        this.wrapped = wrapped;
        // The observer is registered here and removed nowhere in this class, so it stays attached
        // to the wrapped adapter for as long as that adapter lives.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                AdapterWrapper.this.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                AdapterWrapper.this.notifyDataSetInvalidated();
            }
        });
    }

    public T getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is handed over unchanged; this works because the view types also come from
        // the wrapped adapter, so recycled views are ones it created itself.
        return wrapped.getView(position, convertView, parent);
    }
}

package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items: subclasses draw a row in {@link #getItemView}; the
 * context, its inflater and its strings are at hand.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context context;
    private final LayoutInflater inflater;
    private List<T> data;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public String getString(int resId, Object... args) {
        return context.getString(resId, args);
    }

    /** The items shown (the list itself, not a copy); the list shows them at once. */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** The same as setData. */
    public void setItems(List<T> items) {
        setData(items);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getItemView(position, convertView, parent);
        int background = getItemBackgroundRes(position);
        if (view != null && background != 0) {
            view.setBackgroundResource(background);
        }
        return view;
    }

    /** The background set on the row at position, or 0 to keep the row's own. */
    protected int getItemBackgroundRes(int position) {
        return getItemBackground(position);
    }

    protected int getItemBackground(int position) {
        return 0;
    }

    /** The row at position, built or rebound from convertView. */
    public abstract View getItemView(int position, View convertView, ViewGroup parent);
}

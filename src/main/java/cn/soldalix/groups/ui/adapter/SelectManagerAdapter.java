package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.GroupMemberItemViews;

import java.util.List;

/**
 * A list of items to choose from, one checkable row each (a name and a check box); the listener
 * fills a row from its item. Subclasses may draw other rows in getView and fall back to
 * super.getView for this one.
 */
public class SelectManagerAdapter extends BaseAdapter {

    /** Fills the row at position (its nameView and checkBox). */
    public interface OnItemBindListener {
        void onBindItem(int position, GroupMemberItemViews.ViewHolder holder);
    }

    private final LayoutInflater inflater;
    private List<?> data;
    private OnItemBindListener onItemBindListener;

    public SelectManagerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemBindListener(OnItemBindListener listener) {
        this.onItemBindListener = listener;
    }

    /** The items shown; the list is kept, not copied. */
    public void setData(List<?> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getData() {
        return (List<T>) data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null || position < 0 || position >= data.size() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The checkable row of the item at position. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GroupMemberItemViews.ViewHolder holder;
        if (view == null || !(view.getTag() instanceof GroupMemberItemViews.ViewHolder)) {
            view = inflater.inflate(R.layout.select_list_item, parent, false);
            holder = new GroupMemberItemViews.ViewHolder();
            holder.itemView = view;
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            view.setTag(holder);
        } else {
            holder = (GroupMemberItemViews.ViewHolder) view.getTag();
        }
        holder.checkBox.setChecked(false);
        if (onItemBindListener != null) {
            onItemBindListener.onBindItem(position, holder);
        }
        return view;
    }
}

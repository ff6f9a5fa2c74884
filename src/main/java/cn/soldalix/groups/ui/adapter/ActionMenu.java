package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soldalix.groups.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list of menu rows, one row layout for all. A row shows its item's text in R.id.key and its
 * hint in R.id.value (an {@link Item} gives both; any other object shows its toString). Items are
 * listed by their sort order, equal orders keeping the given order.
 */
public class ActionMenu<T> extends BaseAdapter {

    /** An object that knows how it shows in a menu. The value is the menu's current value (none here). */
    public interface Item {
        CharSequence getText(Object value);

        CharSequence getHint(Object value);

        int getSortOrder(Object value);
    }

    private final Context context;
    private final int layoutRes;
    private final ArrayList<T> items = new ArrayList<>();

    public ActionMenu(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        Collections.sort(items, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return order(a) - order(b);
            }
        });
        notifyDataSetChanged();
    }

    private static int order(Object o) {
        return o instanceof Item ? ((Item) o).getSortOrder(null) : 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        T item = items.get(position);
        TextView key = (TextView) view.findViewById(R.id.key);
        TextView value = (TextView) view.findViewById(R.id.value);
        if (item instanceof Item) {
            if (key != null) {
                key.setText(((Item) item).getText(null));
            }
            if (value != null) {
                value.setText(((Item) item).getHint(null));
            }
        } else {
            if (key != null) {
                key.setText(String.valueOf(item));
            }
            if (value != null) {
                value.setText(null);
            }
        }
        return view;
    }
}

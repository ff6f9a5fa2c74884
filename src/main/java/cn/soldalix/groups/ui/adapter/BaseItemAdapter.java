package cn.soldalix.groups.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.soldalix.groups.R;

import java.util.List;

/**
 * A list adapter over a list of rows of two kinds: sections (view type 0) and items (the other
 * types, 1 by default). A subclass draws a row of a given type in getView(position, convertView,
 * parent, viewType) (also named getItemView / createItemView by some subclasses: each falls
 * through to the next). The row's background comes from getBackgroundRes(position, isSection)
 * when that names one. Sections are not clickable; items are unless isItemDisabled says so or the
 * adapter is not selectable.
 */
public abstract class BaseItemAdapter extends BaseAdapter {

    private List<?> items;
    private boolean notifyOnChange = true;
    private boolean selectable = true;
    private boolean multiChoice;

    /** The rows shown; the list is kept, not copied. */
    public void setItems(List<?> items) {
        this.items = items;
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void setData(List<?> items) {
        setItems(items);
    }

    public List<?> getItems() {
        return items;
    }

    /** Whether setItems refreshes the list by itself (true by default). */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    /** Whether rows can be clicked at all. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /** Whether several rows may be chosen. */
    public void setMultiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
    }

    public boolean isMultiChoice() {
        return multiChoice;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        return selectable && isItemEnabled(position) && isSelectable(position, type);
    }

    /** Whether the row at position (of type itemType) may be picked; rows not disabled by default. */
    protected boolean isSelectable(int position, int itemType) {
        return !isItemDisabled(position, itemType);
    }

    /** Sections are not clickable. */
    protected boolean isItemEnabled(int position) {
        return getItemViewType(position) != 0;
    }

    protected boolean isItemDisabled(int position, int itemType) {
        return false;
    }

    /**
     * The background of a row: with dividers, the last row ends the list without one; without, no
     * divider.
     */
    protected int getItemBackground(int position, boolean divided) {
        if (divided && position < getCount() - 1) {
            return R.drawable.bg_pref_item_divider;
        }
        return R.drawable.bg_pref_item_divider_none;
    }

    /** The background set on the row at position, or 0 to keep the row's own. */
    protected int getBackgroundRes(int position, boolean isSection) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = getView(position, convertView, parent, type);
        int background = getBackgroundRes(position, type == 0);
        if (view != null && background != 0) {
            view.setBackgroundResource(background);
        }
        return view;
    }

    /** The row at position, of the given view type. */
    public View getView(int position, View convertView, ViewGroup parent, int viewType) {
        return getItemView(position, convertView, parent, viewType);
    }

    public View getItemView(int position, View convertView, ViewGroup parent, int viewType) {
        return createItemView(position, convertView, parent, viewType);
    }

    public View createItemView(int position, View convertView, ViewGroup parent, int viewType) {
        throw new IllegalStateException(getClass().getName() + " draws no row of type " + viewType);
    }
}

package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * Rows of a pick list drawn from a layout with a CheckBox (R.id.checkbox) and a text
 * (R.id.name), such as R.layout.select_list_item. What a row shows and whether it is checked
 * come from the {@link ItemHelper}; the screen keeps the checked state in its items.
 */
public class SelectListAdapter<T> extends BaseListAdapter2<T> {

    /** Tells the adapter the text of an item and whether it is checked. */
    public interface ItemHelper<T> {
        CharSequence getItemText(T value);

        boolean isItemChecked(T value);
    }

    private final LayoutInflater inflater;
    private final int layoutRes;
    private final boolean divided;
    private ItemHelper<T> itemHelper;
    private boolean checkable;

    /**
     * @param divided true gives each row the list's divider background, false keeps the layout's
     *                own background
     */
    public SelectListAdapter(Context context, int layoutRes, boolean divided) {
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.divided = divided;
    }

    public void setItemHelper(ItemHelper<T> itemHelper) {
        this.itemHelper = itemHelper;
    }

    /** Shows the rows' check boxes (hidden by default). */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    protected int getDividerResource(int position) {
        return divided ? super.getDividerResource(position) : 0;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(layoutRes, parent, false);
        T item = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.name);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        if (name != null) {
            name.setText(item == null || itemHelper == null ? null : itemHelper.getItemText(item));
        }
        if (checkBox != null) {
            checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
            checkBox.setChecked(item != null && itemHelper != null && itemHelper.isItemChecked(item));
        }
        return view;
    }
}

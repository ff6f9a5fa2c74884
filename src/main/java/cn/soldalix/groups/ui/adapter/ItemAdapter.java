package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;

/**
 * Rows of one layout, one per item; the {@link ViewBinder} fills a row from its item.
 */
public class ItemAdapter<T> extends BaseListAdapter<T> {

    /** Fills the row view of an item. */
    public interface ViewBinder<T> {
        void bindView(View view, T item, int position);
    }

    private final int layoutRes;
    private final boolean divided;
    private ViewBinder<T> viewBinder;

    /**
     * @param divided true gives each row the list's divider background, false keeps the layout's
     *                own background
     */
    public ItemAdapter(Context context, int layoutRes, boolean divided) {
        super(context);
        this.layoutRes = layoutRes;
        this.divided = divided;
    }

    public void setViewBinder(ViewBinder<T> viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    protected int getItemBackgroundRes(int position) {
        return divided ? R.drawable.bg_pref_item_divider : 0;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : getInflater().inflate(layoutRes, parent, false);
        T item = getItem(position);
        if (viewBinder != null && item != null) {
            viewBinder.bindView(view, item, position);
        }
        return view;
    }
}

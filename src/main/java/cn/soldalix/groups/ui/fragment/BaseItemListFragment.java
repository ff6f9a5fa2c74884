package cn.soldalix.groups.ui.fragment;

/**
 * A list of items of T, each row a title and a subtitle (see {@link BaseListFragment}), that is
 * emptied with {@link #resetList()} before it is loaded again.
 */
public abstract class BaseItemListFragment<T> extends BaseListFragment<T> {

    /** Removes every row. */
    protected void resetList() {
        getAdapter().setItems(null);
        getAdapter().notifyDataSetChanged();
    }
}

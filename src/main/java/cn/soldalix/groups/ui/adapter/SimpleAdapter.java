/*
 * Single-layout quick adapter that hands each row to a ConvertListener. setItems always stores the
 * list in items but passes it to the adapter only when it is not empty.
 */
package cn.soldalix.groups.ui.adapter;

import android.support.annotation.Nullable;

import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public abstract class SimpleAdapter<T> extends BaseQuickAdapter<T, BaseRVHolderWrapper> {

    private ConvertListener<T> listener;

    protected List<T> items;

    public SimpleAdapter(int layoutResId) {
        super(layoutResId);
    }


    public SimpleAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, T item) {
        if (listener != null)
            listener.convertItem(helper, item);
    }

    public void setListener(ConvertListener<T> convertListener) {
        this.listener = convertListener;
    }

    /**
     * After an empty list, items differs from the data the adapter shows.
     */
    public void setItems(List<T> items) {
        this.items = items;
        if (Utility.isNotEmpty(items)) {
            setNewData(this.items);
        }
    }

    public interface ConvertListener<T> {
        void convertItem(BaseRVHolderWrapper helper, T item);
    }
}

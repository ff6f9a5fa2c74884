package cn.soldalix.groups.ui.adapter;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * The plain SimpleAdapter of one row layout: its rows are bound by the listener set on it.
 */
public class SimpleAdapterWrapper<T> extends SimpleAdapter<T> {

    public SimpleAdapterWrapper(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }
}

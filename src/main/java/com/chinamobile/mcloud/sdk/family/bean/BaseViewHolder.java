package com.chinamobile.mcloud.sdk.family.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of BaseAdapter: binds its item when shown.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBind(T item, int position);
}

/*
 * Generic RecyclerView adapter over a List<T>: subclasses create a BaseViewHolder through the
 * inflater-taking onCreateViewHolder, and binding passes the item and its position to the holder's
 * onBind.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chinamobile.mcloud.sdk.family.bean.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类adapter,封装 一些公共的方法
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    protected Context context;
    /**
     * Kept by reference, not copied; after setCollection(null) the count is 0 and getItem returns
     * null.
     */
    protected List<T> list;

    public BaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public BaseAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public void setCollection(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Notifies only the new range: 5 rows plus 3 gives an insert of 3 at position 5. items must
     * not be null, and list must be set.
     */
    public void appendCollection(List<T> items) {
        int preSize = getItemCount();
        list.addAll(items);
        notifyItemRangeInserted(preSize, items.size());
    }

    /**
     * Ignores null or empty input and otherwise redraws the whole list.
     */
    public void appendAndNotify(List<T> item) {
        if (item != null && item.size() > 0) {
            list.addAll(item);
            notifyDataSetChanged();
        }
    }

    public List<T> getCollection() {
        return list;
    }

    public T getItem(int index) {
        return list == null ? null : list.get(index);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        holder.onBind(getItem(position), position);
    }

    @Override
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the constructor's context, not the parent's.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        return onCreateViewHolder(inflater, parent, viewType);
    }

    public abstract BaseViewHolder<T> onCreateViewHolder(LayoutInflater
                                                                 inflater, ViewGroup parent, int viewType);
}

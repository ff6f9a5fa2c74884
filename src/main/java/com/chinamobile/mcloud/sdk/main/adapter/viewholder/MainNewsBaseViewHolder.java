/*
 * Base for the recent-changes section holders. Each subclass binds its section through
 * onBindViewHolder(T) and reads mCurrentDate when its "more" link is tapped.
 */
package com.chinamobile.mcloud.sdk.main.adapter.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class MainNewsBaseViewHolder<T> extends RecyclerView.ViewHolder {

    public String mCurrentDate;

    public MainNewsBaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void onBindViewHolder(T info);
}

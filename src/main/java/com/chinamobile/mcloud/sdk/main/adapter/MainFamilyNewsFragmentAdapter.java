/*
 * Fills the family news list from a single row layout. On bind, the adapter stores the item's date
 * on the holder as its current date, then lets the holder write the member name, action and date
 * into its three text views.
 */
package com.chinamobile.mcloud.sdk.main.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.viewholder.MainNewsBaseViewHolder;
import com.chinamobile.mcloud.sdk.main.data.FamilyNewsBean;

/**
 * The family "latest" tab: one row per news with the member's name, what was done and when.
 */
public class MainFamilyNewsFragmentAdapter extends RecyclerBaseAdapter<FamilyNewsBean, MainNewsBaseViewHolder> {

    @NonNull
    @Override
    public MainNewsBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FamilyNewsViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_main_family_news, parent, false));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull MainNewsBaseViewHolder holder, int position) {
        // The base adapter binds first, before this row's date and texts are set.
        super.onBindViewHolder(holder, position);
        FamilyNewsBean bean = getItem(position);
        // A null item skips the rest of the binding, so the holder keeps whatever it showed from
        // its last bind.
        if (bean != null) {
            // The current date is set before the texts are written. It is the same value the row's
            // date text then shows.
            holder.mCurrentDate = bean.date;
            holder.onBindViewHolder(bean);
        }
    }

    static class FamilyNewsViewHolder extends MainNewsBaseViewHolder<FamilyNewsBean> {
        private final TextView tv_name;
        private final TextView tv_action;
        private final TextView tv_date;

        FamilyNewsViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_action = itemView.findViewById(R.id.tv_action);
            tv_date = itemView.findViewById(R.id.tv_date);
        }

        @Override
        public void onBindViewHolder(FamilyNewsBean info) {
            // Null fields are shown as empty text. For example, a news item with a null action
            // gets a blank middle line while its name and date still show.
            tv_name.setText(info.memberName == null ? "" : info.memberName);
            tv_action.setText(info.action == null ? "" : info.action);
            tv_date.setText(info.date == null ? "" : info.date);
        }
    }
}

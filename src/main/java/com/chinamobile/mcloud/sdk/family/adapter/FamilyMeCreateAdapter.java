/*
 * Lists the family groups the user created as FamilyCloud rows. The row whose cloudID equals the
 * id given to setCloudId gets a blue check and the selected background. Every other row gets the
 * grey icon and the unselected background.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.family.R;

/**
 * Describe:我的群-我创建的
 */
public class FamilyMeCreateAdapter extends RecyclerBaseAdapter<FamilyCloud, FamilyMeCreateAdapter.ViewHolder> {
    private String cloudId;

    /**
     * Stores the id to highlight. It affects only rows bound afterwards, since the setter itself
     * triggers no rebind. A null id leaves every row unselected.
     */
    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        FamilyCloud item = getItem(position);
        // A null group name is shown as an empty string rather than passed to setText.
        holder.tvName.setText(item.cloudName == null ? "" : item.cloudName);
        boolean chosen = item.cloudID.equals(cloudId);
        // Icon and background are both set in either branch, so a recycled row never keeps a
        // previous row's selection.
        holder.imgSelect.setImageResource(chosen ? R.mipmap.icon_selected_blue_1 : R.mipmap.icon_unselected_gray);
        holder.itemView.setBackgroundResource(chosen ? R.drawable.icon_family_bg_selected : R.drawable.icon_family_bg_unselected);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_family_me_create_or_join, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView imgSelect;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            imgSelect = itemView.findViewById(R.id.imgSelect);
        }
    }
}

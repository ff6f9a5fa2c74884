package com.chinamobile.mcloud.sdk.common.file.filelist;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.common.R;

/**
 * One row of a cloud file list (layouts item_file_list, item_cloud_family_file_list): icon or
 * thumbnail (iv_icon), name (tv_name), time and size (tv_info) and the selection mark (iv_select).
 */
public class CloudSdkFileListViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivIcon;
    public TextView tvName;
    public TextView tvInfo;
    public ImageView ivSelect;

    public CloudSdkFileListViewHolder(@NonNull View itemView) {
        super(itemView);
        ivIcon = itemView.findViewById(R.id.iv_icon);
        tvName = itemView.findViewById(R.id.tv_name);
        tvInfo = itemView.findViewById(R.id.tv_info);
        ivSelect = itemView.findViewById(R.id.iv_select);
    }
}

/*
 * Family file list adapter that takes all selection and binding behaviour from its multiple-choice
 * superclass and only supplies its own row layout.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkFileListViewHolder;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommMultipleChoiceFamilyFileListAdapter;
import com.chinamobile.mcloud.sdk.common.widget.btm.BottomMenu;
import com.chinamobile.mcloud.sdk.family.R;

public class CloudSdkFamilyFileListAdapter extends CloudSdkCommMultipleChoiceFamilyFileListAdapter<CloudSdkFamilyFileListAdapter.ViewHolder> {
    public CloudSdkFamilyFileListAdapter(Context context) {
        super(context);
    }

    public CloudSdkFamilyFileListAdapter(Context context, BottomMenu menu) {
        super(context, menu);
    }

    @Override
    @NonNull
    public CloudSdkFamilyFileListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context held by the superclass rather than the parent's.
        return new CloudSdkFamilyFileListAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cloud_family_file_list, parent, false));
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Adds nothing to the superclass binding.
        super.onBindViewHolder(holder, position);
    }

    /**
     * Gives the generic type a concrete holder; adds no fields or behaviour to
     * CloudSdkFileListViewHolder.
     */
    class ViewHolder extends CloudSdkFileListViewHolder{

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}

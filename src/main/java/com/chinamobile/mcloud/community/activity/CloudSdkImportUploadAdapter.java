/*
 * Supplies the multi-choice file list with its row views. The shared base adapter keeps the data
 * and the selection, and this subclass only builds each row holder from the item_file_list layout.
 */
package com.chinamobile.mcloud.community.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkFileListViewHolder;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommMultipleChoiceFileListAdapter;

public class CloudSdkImportUploadAdapter extends CloudSdkCommMultipleChoiceFileListAdapter<CloudSdkFileInfoModel, CloudSdkFileListViewHolder> {
    public CloudSdkImportUploadAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public CloudSdkFileListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params but
        // leaves attaching it to the list itself.
        return new CloudSdkFileListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file_list, parent, false));
    }
}

package com.chinamobile.mcloud.sdk.common.file.multiple;

import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFileListActivity;

/**
 * A personal-cloud file list for choosing files (e.g. to save them elsewhere): a tap on a file
 * chooses it, the selection title bar and the bottom bar of the layout serve the choice. Back
 * first leaves selection mode.
 */
public abstract class CloudSdkCommFileMultipleChoiceActivity extends CloudSdkCommFileListActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_sdk_comm_file_multiple_choice;
    }

    @Override
    protected abstract CloudSdkCommMultipleChoiceFileListAdapter<CloudSdkFileInfoModel, ?> getFileListAdapter();

    @Override
    protected void onContentClick(int position, McsContentInfo info) {
        getFileListAdapter().onItemLongClick(position);
    }

    @Override
    public void onBackPressed() {
        if (getFileListAdapter().getShowState() != CloudSdkMultipleChoiceBaseAdapter.SHOW_STATE_NORMAL) {
            getFileListAdapter().cancel(true);
            return;
        }
        super.onBackPressed();
    }
}

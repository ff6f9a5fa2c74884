package com.chinamobile.mcloud.sdk.common.file.multiple;

import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFamilyFileListActivity;

/**
 * A family-cloud file list with multiple choice (long press or the item's mark starts it). Back
 * first leaves selection mode.
 */
public abstract class CloudSdkCommFamilyFileMultipleChoiceActivity extends CloudSdkCommFamilyFileListActivity {

    @Override
    protected abstract CloudSdkCommMultipleChoiceFamilyFileListAdapter<?> getFileListAdapter();

    @Override
    public void onBackPressed() {
        if (getFileListAdapter().getShowState() != CloudSdkMultipleChoiceBaseAdapter.SHOW_STATE_NORMAL) {
            getFileListAdapter().cancel(true);
            return;
        }
        super.onBackPressed();
    }
}

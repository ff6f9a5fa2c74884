package com.chinamobile.mcloud.sdk.trans.uploadui;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * The photo backup's manual backup (ImageBackupActivity's 手动备份): the phone's pictures to choose and upload,
 * into the phone pictures catalog.
 */
@Route(path = "/trans/cloudSdk/CloudSdkUploadLocPictureActivity")
public class CloudSdkUploadLocPictureActivity extends CloudSdkUploadLocFileActivity {

    private static final String[] SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".heic"};

    @Override
    protected String getTitleText() {
        return "选择图片";
    }

    @Override
    protected String[] suffixes() {
        return SUFFIXES;
    }
}

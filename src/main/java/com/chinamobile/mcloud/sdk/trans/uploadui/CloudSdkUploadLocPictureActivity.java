/*
 * Reuses the file activity's media-store scan with image endings and its own title. On upload it
 * does not send the files itself: it turns the chosen paths into PictureInfoBeans, hands them to
 * DataCacheCenter, returns RESULT_OK and closes. The Route annotation lets ARouter open it by its
 * path.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.common.util.DataCacheCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo backup's manual backup (ImageBackupActivity's 手动备份): the phone's pictures to choose; the choice goes
 * back to the photo backup (DataCacheCenter, RESULT_OK), which backs them up.
 */
@Route(path = "/trans/cloudSdk/CloudSdkUploadLocPictureActivity")
public class CloudSdkUploadLocPictureActivity extends CloudSdkUploadLocFileActivity {

    /**
     * Hides the parent's SUFFIXES; it only takes effect because suffixes() below returns it.
     */
    private static final String[] SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".heic"};

    @Override
    protected String getTitleText() {
        return "选择图片";
    }

    @Override
    protected String[] suffixes() {
        return SUFFIXES;
    }

    @Override
    protected void doUpload() {
        List<PictureInfoBean> pictures = new ArrayList<>();
        for (String path : selectedPaths()) {
            PictureInfoBean picture = new PictureInfoBean();
            picture.path = path;
            picture.name = new File(path).getName();
            // Size is read from disk now, not taken from the scan; File.length gives 0 for a
            // missing file.
            picture.size = new File(path).length();
            pictures.add(picture);
        }
        // With nothing chosen the screen stays open and no result is set.
        if (pictures.isEmpty()) {
            return;
        }
        DataCacheCenter.addUploadPictureToPhotoDesc(pictures);
        setResult(RESULT_OK);
        finish();
    }
}

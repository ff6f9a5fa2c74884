package com.chinamobile.mcloud.sdk.common.util;

import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures and videos chosen on one screen for the upload description screen that follows. Each
 * add replaces the earlier choice of its kind.
 */
public class DataCacheCenter {

    private static final List<PictureInfoBean> PICTURES = new ArrayList<>();
    private static final List<VideoInfoBean> VIDEOS = new ArrayList<>();

    private DataCacheCenter() {
    }

    public static synchronized void addUploadPictureToPhotoDesc(List<PictureInfoBean> pictures) {
        PICTURES.clear();
        if (pictures != null) {
            PICTURES.addAll(pictures);
        }
    }

    public static synchronized void addUploadVideoToPhotoDesc(List<VideoInfoBean> videos) {
        VIDEOS.clear();
        if (videos != null) {
            VIDEOS.addAll(videos);
        }
    }

    public static synchronized List<PictureInfoBean> getPictureInfoBeanList() {
        return new ArrayList<>(PICTURES);
    }
}
